package com.talretec.uplus.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期辅助类
 * 
 *
 */
public class DateUtil {

	/**
	 * 日期加法
	 * @param basDate 基准日期
	 * @param payDays 需要增加的天数
	 * @param datePartten 输出的日期格式
	 * @return 加减后的日期
	 */
	public static String addBase(Date basDate, int payDays, String datePartten){
		// On any failure the fixed default string set here is returned, never null.
		String rsDate = "2015-01-01";
		try{
			Date _ndate = dateAdd(basDate, payDays);   // 按天数加减日期
			SimpleDateFormat sdf = new SimpleDateFormat(datePartten);
			rsDate = sdf.format(_ndate);   // 获取输出的日期
		}catch(Exception e){
			e.printStackTrace();
		}
		return rsDate;
	}
	
	/**
	 * 日期加法
	 * @param d1 待加法日期
	 * @param days 加法天数
	 * @return  相应天数后的日期
	 */
	public static Date dateAdd(Date d1, int days){
		Calendar rightNow = Calendar.getInstance(); 
	    rightNow.setTime(d1);
	    // Adding to DAY_OF_YEAR rolls over month and year ends, so Dec 31 plus 1 gives Jan 1 of
	    // the next year.
	    rightNow.add(Calendar.DAY_OF_YEAR, days);
	    return rightNow.getTime();
	}
	
	/**
	 * 判断一个日期是否在2个日期之间
	 * @param compareDate  比较日期
	 * @param begin  基准日期1
	 * @param end    基准日期2
	 * @return true 在两个日期之间，false 不在
	 */
	public static boolean in2Dates( String compareDate, String begin, String end ){
		// begin is inclusive and end is exclusive. A parse failure in compare2Date counts as
		// equal.
		if( compare2Date(compareDate,begin) >= 0 
		    && compare2Date(compareDate,end) < 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 得到的两个日期的大小
	 * @param d1  对比日期1
	 * @param d2  对比日期2
	 * @return d1>d2  1, d1=d2 0, d1 < d2 -1
	 */
	public static int compare2Date( String d1, String d2 ){
		// If either string fails to parse, 0 is returned, the same as equal dates.
		int r = 0;
		try{
			Date dd1 = new SimpleDateFormat("yyyy-MM-dd").parse(d1);
			Date dd2 = new SimpleDateFormat("yyyy-MM-dd").parse(d2);
			if( dd1.getTime() > dd2.getTime() ){
				r = 1;
			}else if(dd1.getTime() == dd2.getTime()){
				r = 0;
			}else{
				r = -1;
			}
		}catch(ParseException pe){
			pe.printStackTrace();
		}
		return r;
	}
	
	/**
	 * 比较日期与今天的大小
	 * @param d1  对比日期
	 * @return d1>today  1, d1=today 0, d1 < today -1
	 */
	public static int compare2Today(String d1){
		int r = 0;
		try{
			Date dd1 = new SimpleDateFormat("yyyy-MM-dd").parse(d1);
			Date dd2 = new Date();
			// Today is formatted and parsed back to drop the time of day, so that today's date
			// compares as 0.
			dd2 = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format( dd2 ));
			if( dd1.getTime() > dd2.getTime() ){
				r = 1;
			}else if(dd1.getTime() == dd2.getTime()){
				r = 0;
			}else{
				r = -1;
			}
		}catch(ParseException pe){
			pe.printStackTrace();
		}
		return r;
	}
	
	/**
	 * 获取 天+小时+分钟
	 * @param endDate 截止日期
	 */
	public static String getLeftDayandHHMM( String endDate ){
		if( endDate == null || endDate.equals("") ){
			return "已到期";
		}
		String sDate = "";
		try{
			Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDate);
			long reduce = end.getTime()-System.currentTimeMillis();   //得到相差的毫秒数
	        if ( reduce <= 0 ) {
	        	sDate = "已到期";
	        } else {
		        long second = reduce/1000;  //秒
		        // Example: 90,061 s gives 1 day and shows "1天". 3,720 s gives 1 hour and 2
		        // minutes. Hours and minutes are shown only when less than a day is left.
		        long dd = second/(60 * 60 * 24);
		        long hour = (second%(60 * 60 * 24))/(60 * 60);
		        long minute = ((second%(60 * 60 * 24))%(60 * 60))/60;
		        long  _left = dd;
		        if( _left >= 1 ){
		        	 sDate = String.valueOf(_left) + "天";
		        }else{
		        	sDate = String.valueOf(hour) + "小时" + String.valueOf(minute) + "分钟";
		        }
	        }
		} catch (ParseException e) {
			e.printStackTrace();
			sDate = "已到期";
		}
        return sDate;
	}
	
	/**
	 * 从日期获取周一
	 * @param date 日期
	 * @return 该日期的周一的日期
	 */
	public static Date getMondayFromDate1( Date date ){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// With a Sunday-first week, as in Locale.US, stepping back one day makes a Sunday resolve
		// to the Monday before it instead of the one after. The result depends on the default
		// locale's first day of the week.
		cal.add(Calendar.DATE, -1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return cal.getTime();
	}
	
	/**
	 * 从日期获取周一
	 * @param d 日期
	 * @return 该日期的周一的日期  yyyy-MM-dd 格式
	 */
	public static String getMondayFromDate2( Date d ){
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.add(Calendar.DATE, -1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		return sdf.format( date );
	}
	
	/**
	 * 获取一个日期(yyyy-mm-dd)的是周几
	 * @param date 日期
	 * @return 周
	 */
	public static String getDayOfWeek( String date ){
		// A null, empty or unparsable date gives "一".
		String day = "一";
		if( date == null || date.equals("") ){
			return day;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d2 = null;
		try {
			d2 = sdf.parse(date);
			Calendar cal=Calendar.getInstance();
		    cal.setTime(d2);
		    int _day = cal.get(Calendar.DAY_OF_WEEK);
		    switch( _day ){
		    case Calendar.SUNDAY:
		    	day = "日";
		    	break;
		    case Calendar.MONDAY:
		    	day = "一";
		    	break;
		    case Calendar.TUESDAY:
		    	day = "二";
		    	break;
		    case Calendar.WEDNESDAY:
		    	day = "三";
		    	break;
		    case Calendar.THURSDAY:
		    	day = "四";
		    	break;
		    case Calendar.FRIDAY:
		    	day = "五";
		    	break;
		    case Calendar.SATURDAY:
		    	day = "六";
		    	break;
		    }
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}
	
	/**
	 * 获取一个日期(yyyy-mm-dd)的是周几
	 * @param date 日期
	 * @return 周一
	 */
	public static String getDayOfWeek2( String date ){
		return "周"+getDayOfWeek(date);
	}
	
	/**
	 * 计算两个日期的天数
	 * @param date1  日期1
	 * @param date2  日期2
	 * @return 大于0, date1 < date2 , 小于0 date1 > date2 ，-1 表示错误
	 */
	public static int getPeriodDays(String date1, String date2){
		int day = -1;
		try{
			if( date1 == null || date2 == null ){
				return day;
			}
			Date d1 = new SimpleDateFormat("yyyy-MM-dd").parse(date1);
			Date d2 = new SimpleDateFormat("yyyy-MM-dd").parse(date2);
			// Integer division truncates toward zero, so only whole 24-hour spans between the two
			// parsed midnights are counted.
			day = (int)( (d2.getTime()-d1.getTime())/(3600*24*1000) );  // 一天的毫秒数
		}catch(ParseException pe){
			pe.printStackTrace();
		}
		return day;
	}
	
}
