/*
 * Holds a teaching schedule as a list of maps, each keyed by Integer and giving a
 * TeachTime_DayBean, plus a type number and two flags.
 */
package com.talretec.uplus.model;

import java.util.List;
import java.util.Map;

public class TeachTimeBean {
	
	/**
	 * Null until set. A lookup needs a list index and then an Integer key, and Map.get returns
	 * null for a key that is absent.
	 */
	private List<Map<Integer,TeachTime_DayBean>> timeList;
	private int teachType;
	private boolean support;
	private boolean show;
	
	public List<Map<Integer, TeachTime_DayBean>> getTimeList() {
		return timeList;
	}
	public void setTimeList(List<Map<Integer, TeachTime_DayBean>> timeList) {
		this.timeList = timeList;
	}
	public int getTeachType() {
		return teachType;
	}
	public void setTeachType(int teachType) {
		this.teachType = teachType;
	}
	public boolean isSupport() {
		return support;
	}
	public void setSupport(boolean support) {
		this.support = support;
	}
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
}
