/*
 * Plain holder of a city's strings. SortCityAdapter reads the first character of firstPinyin as
 * the section key, so that field must be non-empty for listed cities.
 */
package com.talretec.uplus.model;

/**
 * 城市：名称、所在省、默认年级、拼音首字母
 */
public class City {
	private String title;		//城市名
	private String province;	//省份
	private String grade;		//年级
	private String firstPinyin;	//拼音首字母

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getFirstPinyin() {
		return firstPinyin;
	}
	public void setFirstPinyin(String firstPinyin) {
		this.firstPinyin = firstPinyin;
	}
}
