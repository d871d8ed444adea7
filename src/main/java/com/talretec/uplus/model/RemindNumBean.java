/*
 * Holds reminder counters for notices, in-class orders, waiting orders and comments, plus a user
 * id and a long named last. Every field starts at 0, and the setters accept any value, including
 * negatives.
 */
package com.talretec.uplus.model;

public class RemindNumBean {
	private int noticeCnt;
	private int orderInclassCnt;
	private int orderWaitingCnt;
	private int commentCnt;
	private int uid;
	/**
	 * last is a long while the other numbers are ints, so it can hold values beyond the int range.
	 */
	private long last;	
	public int getNoticeCnt() {
		return noticeCnt;
	}
	public void setNoticeCnt(int noticeCnt) {
		this.noticeCnt = noticeCnt;
	}
	public int getOrderInclassCnt() {
		return orderInclassCnt;
	}
	public void setOrderInclassCnt(int orderInclassCnt) {
		this.orderInclassCnt = orderInclassCnt;
	}
	public int getOrderWaitingCnt() {
		return orderWaitingCnt;
	}
	public void setOrderWaitingCnt(int orderWaitingCnt) {
		this.orderWaitingCnt = orderWaitingCnt;
	}
	public int getCommentCnt() {
		return commentCnt;
	}
	public void setCommentCnt(int commentCnt) {
		this.commentCnt = commentCnt;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public long getLast() {
		return last;
	}
	public void setLast(long last) {
		this.last = last;
	}


}
