/*
 * Holds one scheduled lesson: the room, course name, weekday, time text with a numeric time id,
 * teacher name and two further name strings. It is a plain mutable holder with no validation, so
 * each String stays null until its setter runs.
 */
package com.talretec.uplus.model;

public class CourseTableBean
{
    //教室
    private String address;
    //课程名称
    private String courseName;
    //星期几
    private String day;
    //上课时间
    private String lessonTime;
    //时间ID
    private int lessonTimeId;
    //老师姓名
    private String teacherName;

    /**
     * sname and shortSname are set and read separately, and nothing here derives one from the
     * other.
     */
    private String sname;

    private String shortSname;

    public String getShortSname() {
        return shortSname;
    }

    public void setShortSname(String shortSname) {
        this.shortSname = shortSname;
    }

    /**
     * lessonTimeId is an int and reads 0 until setLessonTimeId is called.
     */
    public int getLessonTimeId() {
        return lessonTimeId;
    }

    public void setLessonTimeId(int lessonTimeId) {
        this.lessonTimeId = lessonTimeId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getLessonTime() {
        return lessonTime;
    }

    /**
     * The parameter name is spelled differently from the field, but the method still assigns
     * lessonTime, the value that getLessonTime returns.
     */
    public void setLessonTime(String lessionTime) {
        this.lessonTime = lessionTime;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }
}
