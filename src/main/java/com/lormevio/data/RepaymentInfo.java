package com.lormevio.data;

/**
 * Public fields with no accessors. Dates and amounts are strings, so ordering or summing needs
 * parsing first.
 */
public class RepaymentInfo {

    /**
     * 交易组描述信息
     * 期次
     */
    public int period;

    /**
     * 交易组描述信息
     * 计划还款日
     */
    public String planRepayDate;

    /**
     * 交易组描述信息
     * 交易组的标记
     */
    public int status;

    /**
     * 交易组描述信息
     * 计划还款金额
     */
    public String planTotalPay;

    /**
     * 交易组描述信息
     * 实际还款日
     */
    public String realRepayDate;

    /**
     * 交易组描述信息
     * 实际还款金额
     */
    public String realTotalPay;
}
