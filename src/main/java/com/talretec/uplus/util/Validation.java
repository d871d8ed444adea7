package com.talretec.uplus.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class Validation {
	/**
	 * The second digit must be 3 to 9, so 11-digit numbers starting "12" are rejected.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Two to ten characters from the range U+4E00 to U+9FA5. Any space, dot or letter fails the
	 * match.
	 */
	private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]{2,10}$");

	//是否为手机号：1开头的11位数字
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	//是否为中文姓名：2到10个汉字
	public static boolean isChineseName(String name) {
		return name != null && CHINESE_NAME.matcher(name).matches();
	}
}
