/*
 * Carries three strings for one carousel entry, with plain getters and setters and no checks.
 */
package com.talretec.uplus.model;

/**
 * 首页轮播广告
 */
public class AdbanBean {
	private String name;	//标题
	private String logo;	//图片地址
	private String url;	//点击打开的链接

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
