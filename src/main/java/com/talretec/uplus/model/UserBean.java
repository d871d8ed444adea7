/*
 * Holds the signed-in user's session id, numeric id, login details, profile fields and home
 * location. Every field except uid is a string, including gender and the coordinates, so callers
 * that need numbers must parse them. uid reads 0 until set.
 */
package com.talretec.uplus.model;

/**
 * 用户信息（登录返回的user，保存在SharedPreferences中）
 */
public class UserBean {
	/**
	 * rid is a string session value kept apart from the int uid, so the session and the account
	 * are identified in different forms.
	 */
	private String rid;	//用户会话id
	private int uid;	//用户id
	private String loginName;	//登录名（手机号）
	private String password;	//登录密码（明文）
	private String realName;	//真实姓名
	private String nickname;	//昵称
	/**
	 * Gender is the string "0" or "1", not an int, so comparisons need string equality.
	 */
	private String gender;	//性别 0/1
	private String userSchool;	//学校
	private String userGrade;	//年级
	private String userClass;	//班级
	private String addFamily;	//家庭地址
	/**
	 * Coordinates are kept as strings, so a value such as "31.23" must go through
	 * Double.parseDouble before any arithmetic.
	 */
	private String familyLat;	//家庭地址纬度
	private String familyLng;	//家庭地址经度

	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getUserSchool() {
		return userSchool;
	}
	public void setUserSchool(String userSchool) {
		this.userSchool = userSchool;
	}
	public String getUserGrade() {
		return userGrade;
	}
	public void setUserGrade(String userGrade) {
		this.userGrade = userGrade;
	}
	public String getUserClass() {
		return userClass;
	}
	public void setUserClass(String userClass) {
		this.userClass = userClass;
	}
	public String getAddFamily() {
		return addFamily;
	}
	public void setAddFamily(String addFamily) {
		this.addFamily = addFamily;
	}
	public String getFamilyLat() {
		return familyLat;
	}
	public void setFamilyLat(String familyLat) {
		this.familyLat = familyLat;
	}
	public String getFamilyLng() {
		return familyLng;
	}
	public void setFamilyLng(String familyLng) {
		this.familyLng = familyLng;
	}
}
