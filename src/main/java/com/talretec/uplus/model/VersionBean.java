/*
 * Describes an available update with its version name, package address and change notes as
 * strings. Nothing here compares versions, so callers decide whether it is newer.
 */
package com.talretec.uplus.model;

/**
 * 新版本信息
 */
public class VersionBean {
	private String versionName;	//版本名
	private String url;	//安装包下载地址
	private String updateContent;	//更新内容

	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUpdateContent() {
		return updateContent;
	}
	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
}
