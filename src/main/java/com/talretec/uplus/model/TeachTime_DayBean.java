/*
 * Marks one time slot, identified by a string key, as free or not and as checked or not.
 */
package com.talretec.uplus.model;

public class TeachTime_DayBean {

	private String timeKey;
	/**
	 * Leaves timeKey null and both flags false. The two-argument constructor sets free and timeKey
	 * but also leaves checkStatus false.
	 */
	public TeachTime_DayBean(){
		
	}
	public TeachTime_DayBean(boolean _free,String _timeKey){
		free=_free;
		timeKey=_timeKey;
	}
	
	public String getTimeKey() {
		return timeKey;
	}
	public void setTimeKey(String timeKey) {
		this.timeKey = timeKey;
	}
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}
	public boolean isCheckStatus() {
		return checkStatus;
	}
	public void setCheckStatus(boolean checkStatus) {
		this.checkStatus = checkStatus;
	}

	private boolean free;
	private boolean checkStatus;
}
