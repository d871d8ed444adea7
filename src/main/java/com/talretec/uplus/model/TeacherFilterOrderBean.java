/*
 * Turns filter and sort choices into query strings of name:value pairs joined by &. getFilters
 * uses gender, address, time and type, and getOrderBys uses distance and price. Each constructor
 * fills only one of these groups, so the other method returns an empty string unless setters fill
 * it in.
 */
package com.talretec.uplus.model;

import com.talretec.uplus.util.LogUtil;

public class TeacherFilterOrderBean {
	String gender;
	String address;
	String time;
	String type;
	String distance;
	String price;
	public String getFilters()
	{
		// For example, gender "1", a null address, time "am" and an empty type give
		// "gender:1&time:am". Values are appended without escaping, so a value that contains & or
		// : appears as is.
		String ret="";
		if(gender!=null && !gender.equals(""))
		{
			ret+="gender:"+gender;
		}
		if(address!=null && !address.equals(""))
		{
			// The & is added only when ret already has text, so no leading or doubled separator
			// appears, whichever fields are empty.
			if(!ret.equals(""))
			{
				ret+="&";
			}
			ret+="address:"+address;
		}
		if(time!=null && !time.equals(""))
		{
			if(!ret.equals(""))
			{
				ret+="&";
			}
			ret+="time:"+time;
		}
		if(type!=null && !type.equals(""))
		{
			if(!ret.equals(""))
			{
				ret+="&";
			}
			ret+="type:"+type;
		}
		// Logs the built string before returning it, including when it is empty.
		LogUtil.i("Query Condition", "ret="+ret);
		return ret;
	}
	/**
	 * Sets only the sort values. gender, address, time and type stay null, so getFilters returns
	 * "".
	 */
	public TeacherFilterOrderBean(String _distance, String _price){
		distance=_distance;
		price=_price;
	}
	/**
	 * Sets only the filter values. distance and price stay null, so getOrderBys returns "".
	 */
	public TeacherFilterOrderBean(String _gender, String _addr, String _time,String _type){
		gender=_gender;
		address=_addr;
		time=_time;
		type=_type;
	}
	
	public String getOrderBys()
	{
		String ret="";
		// With distance "asc" and price "desc" the result is "distance:asc&price:desc". With only
		// price set it is "price:desc".
		if(distance!=null && !distance.equals(""))
		{
			ret+="distance:"+distance;
		}
		if(price!=null && !price.equals(""))
		{
			if(!ret.equals(""))
			{
				ret+="&";
			}
			ret+="price:"+price;
		}
		LogUtil.i("Query Condition", "ret="+ret);
		return ret;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}

}
