/*
 * Holds one wallet change: a type description, time, amount and the resulting balance, all as
 * strings, so sums and formatting are left to the caller.
 */
package com.talretec.uplus.model;

/**
 * 钱包明细
 */
public class WalletChangeLogBean {
	private String typeDesc;	//变动类型
	private String crtTime;	//时间
	private String amount;	//变动金额
	private String balance;	//变动后余额

	public String getTypeDesc() {
		return typeDesc;
	}
	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}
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
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
}
