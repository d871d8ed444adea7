/*
 * Carries one past lesson as display strings plus an int status, with plain getters and setters.
 */
package com.talretec.uplus.model;

/**
 * 上课记录
 */
public class CourseHistoryBean {
	private String teacherName;	//老师
	private String courseName;	//课程
	/**
	 * Date and time are separate strings with no parsing, so their format is whatever was set.
	 */
	private String courseDate;	//日期
	private String courseTime;	//时间
	private String courseAddress;	//地址
	private String teacherAvatar;	//老师头像
	/**
	 * Reads 0 when never set, since int fields start at zero.
	 */
	private int status;	//状态，见CommTools.getCourseState

	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public String getCourseDate() {
		return courseDate;
	}
	public void setCourseDate(String courseDate) {
		this.courseDate = courseDate;
	}
	public String getCourseTime() {
		return courseTime;
	}
	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}
	public String getCourseAddress() {
		return courseAddress;
	}
	public void setCourseAddress(String courseAddress) {
		this.courseAddress = courseAddress;
	}
	public String getTeacherAvatar() {
		return teacherAvatar;
	}
	public void setTeacherAvatar(String teacherAvatar) {
		this.teacherAvatar = teacherAvatar;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
