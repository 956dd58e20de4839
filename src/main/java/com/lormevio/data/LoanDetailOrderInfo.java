/*
 * Plain holder of a loan order's status, period count, amounts, product name, repayment plan list
 * and repayment summary, all public fields with money values kept as strings.
 */
package com.lormevio.data;

import java.util.List;

public class LoanDetailOrderInfo {
    /**
     * 状态
     */
    public int istate;
    public int iperiod;//期数
    public String imoney;
    public String iperiodmoney;
    public String cloanProName;
    public List<RepaymentInfo> repayPlanItems;

    public String repayDate;//下一次还款日
    public String repayedPrincipal;//已还本金
    public String repayedInterest;//已还利息
    public String totalPayInterest;//总利息
    public String repayTypeDes;//还款方式描述
    public String borrowerLoanRate;//借款年利率
}
