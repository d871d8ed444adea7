/*
 * Bundles a wallet balance as a double with a ticket count and a list of DiscountTicketBean.
 * ticketCount is stored separately and is not kept equal to the list's size.
 */
package com.talretec.uplus.model;

import java.util.List;

public class PayMapBean {

	public double getUserWallet() {
		return userWallet;
	}

	public void setUserWallet(double userWallet) {
		this.userWallet = userWallet;
	}

	private double userWallet;
	public int getTicketCount() {
		return ticketCount;
	}
	public void setTicketCount(int ticketCount) {
		this.ticketCount = ticketCount;
	}
	private int ticketCount;
	public List<DiscountTicketBean> getTicketList() {
		return ticketList;
	}
	/**
	 * Keeps the caller's list reference, so changes made to that list later are visible through
	 * getTicketList.
	 */
	public void setTicketList(List<DiscountTicketBean> ticketList) {
		this.ticketList = ticketList;
	}
	private List<DiscountTicketBean> ticketList;
}
