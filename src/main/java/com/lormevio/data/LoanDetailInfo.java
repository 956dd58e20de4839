package com.lormevio.data;

import java.io.Serializable;

/**
 * Public fields with no accessors. Amounts are double, while rate and interest are kept as String.
 */
public class LoanDetailInfo implements Serializable{
    public int loanDeadLine;//借款期限 贷款期数
    public String bankName;//开户银行
    public String bankNumber;//银行卡号
    public String repaymentWay;//还款方式
    public String loanRate;//贷款利率
    public String totalInterest;//预计总利息
    public double loanAmount;//贷款总额
    public double monthlyPayment;//本月应还
    public String phoneCall;//电话号码
    public String personName;//姓名
}
