/*
 * Holds one system message. bizType and bizId together point at the related business object, and
 * bizType reads 0 when unset because it is a plain int.
 */
package com.talretec.uplus.model;

/**
 * 系统消息
 */
public class MessageBean {
	private String title;	//标题
	private String crtTime;	//时间
	private String content;	//内容
	private int bizType;	//业务类型：1 订单
	/**
	 * Kept as a string, so it is passed on without numeric parsing.
	 */
	private String bizId;	//业务id

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCrtTime() {
		return crtTime;
	}
	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getBizType() {
		return bizType;
	}
	public void setBizType(int bizType) {
		this.bizType = bizType;
	}
	public String getBizId() {
		return bizId;
	}
	public void setBizId(String bizId) {
		this.bizId = bizId;
	}
}
