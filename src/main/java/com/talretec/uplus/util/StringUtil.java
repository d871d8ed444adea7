/*
 * Null-tolerant static string helpers for emptiness and blankness checks, length, boolean parsing,
 * and joining a set's elements with a separator.
 */
package com.talretec.uplus.util;

import java.util.Set;

/**
 *字符串工具处理类
 *
 */
public class StringUtil {

	/**
	 * 判断一个字符串或对象中是否为Null，如果为null，或者为“”，返回True。反之则返回False
	 * @param obj 可以将一个对象也可以传入（内部已做自动转成字符串处理）。
	 * @return 是否为null或empty，都返回True。反之返回False 
	 */
	public static boolean isNull(Object obj) {
		// The test uses toString, so an object whose toString is "" also counts as null.
		if (obj == null || obj.toString().equals("")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 把传入的一个字符串转成boolean型，不管字符串是何内容。都不会报错。
	 */
	public static boolean toBool(String str) {
		boolean res = false;
		
		try {
			// Only "true" in any letter case gives true; null and all other text give false.
			res = Boolean.parseBoolean(str);
		} catch (Exception e) {
		}
		
		return res;
	}
	
	
	/**
	 * 把set当中的数据连成一个字符串，并用分割标识着分割，分割标识可以为null。
	 * 内部会对数据进行判断，set为null或为空时返回null
	 */
	public static <T> T composeStrWithFlag(Set<T> set, String splitFlag) {
		// A null or empty separator falls back to a comma.
		if (splitFlag == null || splitFlag.equals("")) {
			splitFlag = ",";
		}
		T result = null;
		if (set == null || set.size() == 0) {
			return null;
		}
		for (T t : set) {
			// Null and empty elements are skipped. If every element is skipped, the result is
			// null.
			if (t == null || t.toString().equals("")) {
				continue;
			}
			if (result == null) {
				result = t;
			} else {
				// Elements join in the set's iteration order. For example, the strings "a" and "b"
				// with "-" give "a-b" or "b-a".
				result = (T) (result.toString() + splitFlag + t.toString());
			}
		}
		return result;
	}
	
	/**
	 * 验证输入的字符串中是否只存在空格，或者里面并无任何内容，都返回true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
	
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
	
	public static int length(CharSequence str) {
		return str == null ? 0 : str.length();
	}
}
