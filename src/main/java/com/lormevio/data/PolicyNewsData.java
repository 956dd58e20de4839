/*
 * Getters only. Dates and paths stay as raw strings, so callers format the date and resolve the
 * paths themselves.
 */
package com.lormevio.data;

/**
 * 首页政策资讯：img 图片路径，ntitle 标题，ndate 日期，arcurl 文章路径
 */
public class PolicyNewsData {
    private String img;
    private String ntitle;
    private String ndate;
    private String arcurl;

    public String getImg() {
        return img;
    }

    public String getNtitle() {
        return ntitle;
    }

    public String getNdate() {
        return ndate;
    }

    public String getArcurl() {
        return arcurl;
    }
}
