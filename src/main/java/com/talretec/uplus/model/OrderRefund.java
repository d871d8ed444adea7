/*
 * Records one refund as strings for the id, total fee, refund date and finish time, plus an int
 * audit status. The dates and fee are kept unparsed.
 */
package com.talretec.uplus.model;

public class OrderRefund {
	private String orid;
	private String totalFee;
	private String refundDate;
	private String finishTime;
	/**
	 * Reads 0 until set, and no range is enforced, so getAuditStatus returns whatever int the
	 * caller supplied.
	 */
	private int auditStatus;

	public String getOrid() {
		return orid;
	}

	public void setOrid(String orid) {
		this.orid = orid;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getRefundDate() {
		return refundDate;
	}

	public void setRefundDate(String refundDate) {
		this.refundDate = refundDate;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public int getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

}
