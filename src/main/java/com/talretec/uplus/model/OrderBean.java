/*
 * Carries an order's id, total and payment deadline, all as strings, so amounts and times reach
 * the screen without parsing or formatting.
 */
package com.talretec.uplus.model;

/**
 * 订单：支付页用到的订单号、金额、支付截止时间
 */
public class OrderBean {
	private String oid;	//订单号
	private String totalFee;	//订单金额
	private String deadLineTime;	//支付截止时间

	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public String getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
	public String getDeadLineTime() {
		return deadLineTime;
	}
	public void setDeadLineTime(String deadLineTime) {
		this.deadLineTime = deadLineTime;
	}
}
