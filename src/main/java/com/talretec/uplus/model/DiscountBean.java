/*
 * One discount line with a name and a double amount that reads 0.0 when unset.
 */
package com.talretec.uplus.model;

/**
 * 支付页的优惠项
 */
public class DiscountBean {
	private String name;	//优惠名
	private double fee;	//优惠金额

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getFee() {
		return fee;
	}
	public void setFee(double fee) {
		this.fee = fee;
	}
}
