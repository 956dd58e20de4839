/*
 * Serializable holder of one loan order: ids, product name and amounts as strings, with period
 * count and state as ints, all public fields.
 */
package com.lormevio.data;

import java.io.Serializable;

public class LoanOrderInfo implements Serializable{
    public String capplyid;
    public String iperiodmoney;
    public String cloanProName;
    public String imoney;
    public int iperiod;//期数
    public int istate;//状态
    public String ishenhe;//审核进度
    public String cuid;
    public String loanid;
    public String loanorderid;//开户时用的orderid

    @Override
    public String toString() {
        // Prints every field; iperiod and istate appear unquoted, strings in single quotes, and an
        // unset string as 'null'.
        return "LoanOrderInfo{" +
                "capplyid='" + capplyid + '\'' +
                ", iperiodmoney='" + iperiodmoney + '\'' +
                ", cloanProName='" + cloanProName + '\'' +
                ", imoney='" + imoney + '\'' +
                ", iperiod=" + iperiod +
                ", istate=" + istate +
                ", ishenhe='" + ishenhe + '\'' +
                ", cuid='" + cuid + '\'' +
                ", loanid='" + loanid + '\'' +
                ", loanorderid='" + loanorderid + '\'' +
                '}';
    }
}
