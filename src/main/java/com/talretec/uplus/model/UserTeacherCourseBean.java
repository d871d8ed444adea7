/*
 * Holds the id, type, status, lesson count and reorder flag of a lesson record, all as strings
 * that default to null. Callers must parse them before doing arithmetic or comparing them.
 */
package com.talretec.uplus.model;

public class UserTeacherCourseBean
{
	private String ocdid;
	private String type;
	private String lessonStatus;
	private String lessonCount;
	private String isReorder;
	public String getIsReorder() {
		return isReorder;
	}
	public void setIsReorder(String isReorder) {
		this.isReorder = isReorder;
	}
	public String getOcdid() {
		return ocdid;
	}
	public void setOcdid(String ocdid) {
		this.ocdid = ocdid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLessonStatus() {
		return lessonStatus;
	}
	public void setLessonStatus(String lessonStatus) {
		this.lessonStatus = lessonStatus;
	}
	public String getLessonCount() {
		return lessonCount;
	}
	public void setLessonCount(String lessonCount) {
		this.lessonCount = lessonCount;
	}
}
