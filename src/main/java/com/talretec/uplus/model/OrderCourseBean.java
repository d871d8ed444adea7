/*
 * Carries one ordered course: lesson counts, schedule, teacher, prices, and payment and lesson
 * status. It is Serializable with a fixed serialVersionUID, so it can be written as a Java object
 * stream. Every money value is kept as an unparsed String, and no value is derived from another.
 */
package com.talretec.uplus.model;

import java.io.Serializable;

public class OrderCourseBean implements Serializable
{
	/**
	 * Because the UID is fixed, Java serialization does not reject a changed class by UID alone.
	 * Adding fields keeps old streams readable, but changing a field's type breaks reading them.
	 */
	private static final long serialVersionUID = -5850163613110963311L;
	private int reorder;
	/**
	 * Like method, lessonType, payStatus, lessonStatus and auditionType, type is explicitly
	 * initialised to 0, matching the int default.
	 */
	private int type=0;
	/**
	 * These four counts have package-private access, so classes in this package can change them
	 * without going through the setters.
	 */
	int totalLesson;
	int usedLesson;
	int remainLesson;
	int leaveLesson;
	private int method=0;
	private int lessonType=0;
	/**
	 * lessonTimeId is the only numeric field here that starts at 1 rather than 0.
	 */
	private int lessonTimeId=1;
	private String grade;
	/**
	 * lessionTimeCode, lessonTime, address and message are package-private and can also be read or
	 * written directly within the package.
	 */
	String lessionTimeCode;
	String lessonTime;
	String address;
	String message;
	private int tid;
	private int cid;
	private String teacherName;
	private String sname;
	private String teacherAvatar;
	/**
	 * The four fee and price values are strings. Callers must parse them before doing arithmetic,
	 * and nothing checks that they are numeric.
	 */
	private String totalFee;
	private String servicePrice;
	private String lessonPrice;
	private String discountedFee;
	private String courseName;
	private String crtTime;
	private String firstLesson;
	private String lessonLength;
	private String calcString;
	private int payStatus=0;
	private int lessonStatus=0;
	/**
	 * This flag is independent of payStatus and lessonStatus. It starts false and changes only
	 * through setChecked.
	 */
	private boolean checked=false;
	private int auditionType=0;
	public int getAuditionType() {
		return auditionType;
	}
	public void setAuditionType(int auditionType) {
		this.auditionType = auditionType;
	}

	public String getLessonLength() {
		return lessonLength;
	}

	public void setLessonLength(String lessonLength) {
		this.lessonLength = lessonLength;
	}
	public String getCalcString() {
		return calcString;
	}
	public void setCalcString(String calcString) {
		this.calcString = calcString;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	/**
	 * ocdid is an int here, while UserTeacherCourseBean holds a field of the same name as a
	 * String. Moving a value between the two classes needs a parse or a format step.
	 */
	private int ocdid;
	public int getReorder() {
		return reorder;
	}
	public void setReorder(int reorder) {
		this.reorder = reorder;
	}

	public int getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public String getTeacherAvatar() {
		return teacherAvatar;
	}
	public void setTeacherAvatar(String teacherAvatar) {
		this.teacherAvatar = teacherAvatar;
	}
	/**
	 * oid is a String, unlike the int ids tid, cid and ocdid.
	 */
	private String oid; 
	public String getLessionTimeCode() {
		return lessionTimeCode;
	}
	public void setLessionTimeCode(String lessionTimeCode) {
		this.lessionTimeCode = lessionTimeCode;
	}
	public int getOcdid() {
		return ocdid;
	}
	public void setOcdid(int ocdid) {
		this.ocdid = ocdid;
	}

	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getTotalLesson() {
		return totalLesson;
	}
	public void setTotalLesson(int totalLesson) {
		this.totalLesson = totalLesson;
	}
	public int getUsedLesson() {
		return usedLesson;
	}
	public void setUsedLesson(int usedLesson) {
		this.usedLesson = usedLesson;
	}
	public int getRemainLesson() {
		return remainLesson;
	}
	/**
	 * remainLesson is stored as given and is not computed from totalLesson and usedLesson. For
	 * example, setting total 10 and used 3 leaves remain at 0 until setRemainLesson(7) is called.
	 */
	public void setRemainLesson(int remainLesson) {
		this.remainLesson = remainLesson;
	}
	public int getLeaveLesson() {
		return leaveLesson;
	}
	public void setLeaveLesson(int leaveLesson) {
		this.leaveLesson = leaveLesson;
	}
	public int getMethod() {
		return method;
	}
	public void setMethod(int method) {
		this.method = method;
	}
	public int getLessonType() {
		return lessonType;
	}
	public void setLessonType(int lessonType) {
		this.lessonType = lessonType;
	}
	public int getLessonTimeId() {
		return lessonTimeId;
	}
	public void setLessonTimeId(int lessonTimeId) {
		this.lessonTimeId = lessonTimeId;
	}
	public String getLessonTime() {
		return lessonTime;
	}
	public void setLessonTime(String lessonTime) {
		this.lessonTime = lessonTime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
	public String getServicePrice() {
		return servicePrice;
	}
	public void setServicePrice(String servicePrice) {
		this.servicePrice = servicePrice;
	}
	public String getLessonPrice() {
		return lessonPrice;
	}
	public void setLessonPrice(String lessonPrice) {
		this.lessonPrice = lessonPrice;
	}
	public String getFirstLesson() {
		return firstLesson;
	}
	public void setFirstLesson(String firstLesson) {
		this.firstLesson = firstLesson;
	}
	public String getCrtTime() {
		return crtTime;
	}
	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}
	public int getLessonStatus() {
		return lessonStatus;
	}
	public void setLessonStatus(int lessonStatus) {
		this.lessonStatus = lessonStatus;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getDiscountedFee() {
		return discountedFee;
	}

	public void setDiscountedFee(String discountedFee) {
		this.discountedFee = discountedFee;
	}
}
