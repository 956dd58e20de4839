/*
 * Plain holder for a guide entry's name and link, with getters and setters. Nothing is validated,
 * so either value may be null.
 */
package com.lormevio.data;

/**
 * 指南条目：lname 名称，llink 链接
 */
public class CalcGuideItemData {
    private String lname;
    private String llink;

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getLlink() {
        return llink;
    }

    public void setLlink(String llink) {
        this.llink = llink;
    }
}
