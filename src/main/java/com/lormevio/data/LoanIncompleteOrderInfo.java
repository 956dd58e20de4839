/*
 * Public holder of three strings for an application under review.
 */
package com.lormevio.data;

public class LoanIncompleteOrderInfo {
    public String capplyId;// 审核id
    public String istate;// 审核状态
    public String ccallCid;// 外呼状态
}
