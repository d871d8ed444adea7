/*
 * Holds one discount ticket: fee as a double, name, numeric status and type, a separate status
 * name, id, reason, rule text, expiry string and a checked flag. Nothing ties status to statusName
 * or limits any range, and each setter stores its argument unchanged.
 */
package com.talretec.uplus.model;

public class DiscountTicketBean {
	private double ticketFee;
	private String ticketName;
	/**
	 * status and ticketType read 0 until set.
	 */
	private int status;
	private int ticketType;
	private String ticketId;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	private String reason;



	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	private String rule;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Defaults to false and is independent of status, so a ticket can be checked whatever its
	 * status value.
	 */
	private boolean checked;

	public void setExpireTime(String time) {
		expireTime = time;
	}

	/**
	 * Kept as a raw string; nothing here parses it or compares it with the current time.
	 */
	private String expireTime;
	private String statusName;

	public String getExpireTime() {
		return expireTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setTicketType(int ticketType) {
		this.ticketType = ticketType;
	}

	public int getTicketType() {
		return ticketType;
	}

	public void setStatusName(String name) {
		statusName = name;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setTicketName(String name) {
		ticketName = name;
	}

	public String getTicketName() {
		return ticketName;
	}

	public void setTicketFee(double fee) {
		ticketFee = fee;
	}

	public double getTicketFee() {
		return ticketFee;
	}

}
