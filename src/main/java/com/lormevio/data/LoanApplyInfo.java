package com.lormevio.data;

import java.io.Serializable;

/**
 * A Serializable bag of public fields. The two amounts are float and the rest are strings.
 */
public class LoanApplyInfo implements Serializable {

    public String crealname;
    public String caccount;
    public float loanMaxAmount;
    public float loanMinAmount;
    public String addressCode;
    public String caddressname;
    public String cloanproid;

}
