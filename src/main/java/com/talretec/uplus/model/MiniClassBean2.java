/*
 * Holds one row of the mixed teacher and class list, and type decides which fields matter.
 * TeachListAdp fills its one-to-one block from the teacher fields only when type is 0. All fields
 * are plain values with getters and setters.
 */
package com.talretec.uplus.model;

/**
 * 老师/班级列表的一行：type 0 老师，1 班级
 */
public class MiniClassBean2 {
	/**
	 * An unset type reads as 0, the teacher value, because int fields start at zero.
	 */
	private int type;	//0 老师，1 班级
	/**
	 * tid is an int while cid is a string, so the two ids are compared and passed in different
	 * forms.
	 */
	private int tid;	//老师id
	private String cid;	//班级id
	private String avatar;	//头像/图片
	private String className;	//班级名
	private String teacherName;	//老师名
	private String time;	//上课时间
	private boolean full;	//是否满员
	private String ctags;	//标签
	private String level;	//老师级别
	/**
	 * studentCount, remarkPer, distance and price are strings joined into row text without
	 * parsing. TeachListAdp prefixes price with a currency sign, so a price of "80" shows as ￥80.
	 */
	private String studentCount;	//学过的学生数
	private String remarkPer;	//好评率
	private String distance;	//距离
	private String price;	//价格

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public boolean isFull() {
		return full;
	}
	public void setFull(boolean full) {
		this.full = full;
	}
	public String getCtags() {
		return ctags;
	}
	public void setCtags(String ctags) {
		this.ctags = ctags;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getStudentCount() {
		return studentCount;
	}
	public void setStudentCount(String studentCount) {
		this.studentCount = studentCount;
	}
	public String getRemarkPer() {
		return remarkPer;
	}
	public void setRemarkPer(String remarkPer) {
		this.remarkPer = remarkPer;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
