/*
 * Implements Serializable with a fixed serialVersionUID, so instances can be written and read back
 * as long as the field set stays the same. Both name and value are strings.
 */
package com.talretec.uplus.model;

import java.io.Serializable;

/**
 * 上课方式（由上一页经Intent传入）
 */
public class MethodBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;	//方式名
	private String value;	//方式值：0 面授

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
