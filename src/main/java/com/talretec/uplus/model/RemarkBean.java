/*
 * Holds one review entry, all as strings: the review state, teacher and lesson details, and the
 * question, chosen answer, offered answers, impression and score. A nested UserCourse holds the
 * course name and time.
 */
package com.talretec.uplus.model;

/**
 * 我的评价：status 0 待评价，1 已评价，2 时间已过（不能再编辑）
 */
public class RemarkBean {
	/**
	 * status is a string, so checks against the codes need string equality rather than int
	 * comparison.
	 */
	private String status;	//0/1/2
	private String cid;	//课程id
	private String qid;	//问题id
	private String tname;	//老师名
	private String tavatar;	//老师头像
	private String courseNum;	//节数
	/**
	 * Starts null until set, so callers must check it before reading its fields.
	 */
	private UserCourse userCourse;	//课程
	private String question;	//问题
	private String answer;	//回答
	/**
	 * Options are one comma-separated string; splitting "A,B,C" on commas gives three choices.
	 */
	private String answers;	//可选回答，逗号分隔
	private String impression;	//印象
	private String ratio;	//评分

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getQid() {
		return qid;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	public String getTname() {
		return tname;
	}
	public void setTname(String tname) {
		this.tname = tname;
	}
	public String getTavatar() {
		return tavatar;
	}
	public void setTavatar(String tavatar) {
		this.tavatar = tavatar;
	}
	public String getCourseNum() {
		return courseNum;
	}
	public void setCourseNum(String courseNum) {
		this.courseNum = courseNum;
	}
	public UserCourse getUserCourse() {
		return userCourse;
	}
	public void setUserCourse(UserCourse userCourse) {
		this.userCourse = userCourse;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getAnswers() {
		return answers;
	}
	public void setAnswers(String answers) {
		this.answers = answers;
	}
	public String getImpression() {
		return impression;
	}
	public void setImpression(String impression) {
		this.impression = impression;
	}
	public String getRatio() {
		return ratio;
	}
	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	/**
	 * 评价对应的课程
	 */
	public static class UserCourse {
		private String courseName;	//课程名
		private String courseTime;	//上课时间

		public String getCourseName() {
			return courseName;
		}
		public void setCourseName(String courseName) {
			this.courseName = courseName;
		}
		public String getCourseTime() {
			return courseTime;
		}
		public void setCourseTime(String courseTime) {
			this.courseTime = courseTime;
		}
	}
}
