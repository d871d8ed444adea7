/*
 * Holds three strings: a first time, a lesson time and a value. Nothing parses or relates them, so
 * each getter returns what its setter last stored, or null.
 */
package com.talretec.uplus.model;

public class OrderCourse_ChgTimeBean
{
	private String firstTime;
	private String lessonTime;
	private String value;
	public String getFirstTime() {
		return firstTime;
	}
	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}
	public String getLessonTime() {
		return lessonTime;
	}
	public void setLessonTime(String lessonTime) {
		this.lessonTime = lessonTime;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
