/*
 * Mutable paging counters with getters and setters. No rule here links them, so keeping the page
 * number within the page total is up to the caller.
 */
package com.lormevio.data;

/**
 * 分页信息：tr 总条数，tp 总页数，pn 当前页
 */
public class RecordCount {
    private int tr;
    private int tp;
    private int pn;

    public int getTr() {
        return tr;
    }

    public void setTr(int tr) {
        this.tr = tr;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getPn() {
        return pn;
    }

    public void setPn(int pn) {
        this.pn = pn;
    }
}
