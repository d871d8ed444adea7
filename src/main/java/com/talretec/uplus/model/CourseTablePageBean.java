/*
 * Groups an array of row beans under a page id. The setter stores the caller's array reference, so
 * later edits to that array show through getRows.
 */
package com.talretec.uplus.model;

public class CourseTablePageBean
{
    private int pageId;
    private CourseTableRowBean[] rows;

    public int getPageId()
    {
        return pageId;
    }

    public void setPageId(int pageId)
    {
        this.pageId = pageId;
    }

    public CourseTableRowBean[] getRows() {

        return rows;
    }

    public void setRows(CourseTableRowBean[] rows) {

        this.rows = rows;
    }
}
