/*
 * One row of three untyped string columns. The amount stays as text, so callers parse it before
 * doing any math.
 */
package com.lormevio.data;

/**
 * 公积金流水的一条记录：item1 日期，item2 摘要，item3 金额
 */
public class GjjHisData {
    private String item1;
    private String item2;
    private String item3;

    public String getItem1() {
        return item1;
    }

    public String getItem2() {
        return item2;
    }

    public String getItem3() {
        return item3;
    }
}
