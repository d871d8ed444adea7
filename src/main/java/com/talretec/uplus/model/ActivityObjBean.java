/*
 * Holds an order discount rule as two parallel comma-separated strings, thresholds and per-lesson
 * discounts, matched by index, plus an image address.
 */
package com.talretec.uplus.model;

/**
 * 下单优惠活动：满ruleKey节每节减ruleValue
 */
public class ActivityObjBean {
	private String ruleKey;	//课时数门槛，逗号分隔，升序
	private String ruleValue;	//对应的每节优惠，逗号分隔
	private String image;	//活动图片地址

	public String getRuleKey() {
		return ruleKey;
	}
	public void setRuleKey(String ruleKey) {
		this.ruleKey = ruleKey;
	}
	public String getRuleValue() {
		return ruleValue;
	}
	public void setRuleValue(String ruleValue) {
		this.ruleValue = ruleValue;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}
