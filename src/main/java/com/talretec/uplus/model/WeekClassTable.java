package com.talretec.uplus.model;

/**
 * 本周课表
 *
 */
public class WeekClassTable {
	/**
	 * 课程名
	 */
	private String courseName;
	
	/**
	 * 上课地点
	 */
	private String address;
	
	/**
	 * 上课日期
	 */
	private String courseDate;
	
	/**
	 * 上课时间
	 */
	private String courseTime;
	
	/**
	 * 课程ID
	 */
	private int courseId;
	
	/**
	 * 老师名字
	 */
	private String teacherName;
	
	/**
	 * 状态
	 */
	private int status;
}
