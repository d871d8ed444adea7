/*
 * Static logging entry points, each taking a tag and a message or parameter. Callers in this
 * package pass request URLs, results and timings to them.
 */
package com.talretec.uplus.util;

/**
 *提供日志输出工具类
 */
public class LogUtil {
	
	
	public static void webLog(String className, String logParam, Object param) {


	}
	
	public static void i(String className, String data) {

	}
	public static void d(String className, String data) {

	}

	public static void e(String className, String data) {

	}


	public static void v(String className, String data) {

	}
}
