/*
 * Holds one withdrawal record as two strings; WalletCrashLogListAdp shows both unchanged.
 */
package com.talretec.uplus.model;

/**
 * 提现记录
 */
public class CrashLogBean {
	private String crtTime;	//提现时间
	private String amount;	//提现金额

	public String getCrtTime() {
		return crtTime;
	}
	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
