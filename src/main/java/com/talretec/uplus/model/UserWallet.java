/*
 * Holds only the balance, kept as a string so it is shown without numeric formatting.
 */
package com.talretec.uplus.model;

/**
 * 用户钱包
 */
public class UserWallet {
	private String accountBalance;	//余额

	public String getAccountBalance() {
		return accountBalance;
	}
	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}
}
