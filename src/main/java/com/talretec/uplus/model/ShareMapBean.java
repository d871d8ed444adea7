/*
 * Holds the four strings of one share: title, description, image address and target link. It has
 * plain getters and setters and no checks on the addresses.
 */
package com.talretec.uplus.model;

/**
 * 分享内容
 */
public class ShareMapBean {
	private String title;	//标题
	private String description;	//描述
	private String imageUrl;	//图片地址
	private String shareUrl;	//分享链接

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
