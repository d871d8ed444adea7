/*
 * Holds one subject. sub keeps the child subjects as an unparsed JSON array string that callers
 * must parse themselves. bigType is a plain int that reads 0 when unset.
 */
package com.talretec.uplus.model;

/**
 * 学科：文化课（小学/初中/高中）或兴趣课，sub为子学科列表的json串
 */
public class Subject {
	private String sname;	//学科名
	private String icon;	//图标地址
	private String grade;	//年级
	private String province;	//省份
	private int bigType;	//大类：1 文化课
	/**
	 * Once parsed, an empty JSON array "[]" means no child subjects.
	 */
	private String sub;	//子学科json数组串

	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public int getBigType() {
		return bigType;
	}
	public void setBigType(int bigType) {
		this.bigType = bigType;
	}
	public String getSub() {
		return sub;
	}
	public void setSub(String sub) {
		this.sub = sub;
	}
}
