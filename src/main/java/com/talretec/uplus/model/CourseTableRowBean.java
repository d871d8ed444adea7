/*
 * Describes one day in a timetable: its date text, weekday name, whether it is today, and the list
 * of lessons held that day.
 */
package com.talretec.uplus.model;

import java.util.ArrayList;

public class CourseTableRowBean
{
    //是否为今天
    private boolean isToday;
    public boolean isToday() {
		return isToday;
	}
	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	//当前日期
    private String rowDate;
    //星期几
    private String rowWeekName;
    //当天安排的课程
    private ArrayList<CourseTableBean> rowClassList;

    /**
     * Sets only the date and week name. isToday starts false and rowClassList starts null, so
     * setRowClassList must be called before iterating getRowClassList.
     */
    public CourseTableRowBean(String _date, String _week) {
    	rowDate=_date;
    	rowWeekName=_week;
    }
    public String getRowDate()
    {
        return rowDate;
    }

    public void setRowDate(String rowDate)
    {
        this.rowDate = rowDate;
    }

    public String getRowWeekName() {
        return rowWeekName;
    }

    public void setRowWeekName(String rowWeekName) {
        this.rowWeekName = rowWeekName;
    }

    public ArrayList<CourseTableBean> getRowClassList() {
        return rowClassList;
    }

    /**
     * Keeps the caller's list object itself, so later additions to that list are visible here.
     */
    public void setRowClassList(ArrayList<CourseTableBean> rowClassList) {
        this.rowClassList = rowClassList;
    }
}
