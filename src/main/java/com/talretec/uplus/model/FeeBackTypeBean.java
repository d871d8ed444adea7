/*
 * Describes one refund option as a numeric type, a display name and a description. The int reads 0
 * and the strings read null until their setters run.
 */
package com.talretec.uplus.model;

public class FeeBackTypeBean {
	private int refundType;
	private String refundTypeName;
	private String descr;
	public void setRefundType(int type){
		refundType=type;
	}
	public int getRefundType(){
		return refundType;
	}
	public void setRefundTypeName(String name){
		refundTypeName=name;
	}
	public String getRefundTypeName(){
		return refundTypeName;
	}
	public void setDescr(String descr){
		this.descr=descr;
	}
	public String getDescr(){
		return descr;
	}
}
