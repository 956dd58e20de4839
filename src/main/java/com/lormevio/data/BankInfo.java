/*
 * Serializable holder for three public String fields, with no methods or checks.
 */
package com.lormevio.data;

import java.io.Serializable;

public class BankInfo implements Serializable{
    public String cbankCode;
    public String cbankName;
    public String cbankMob;
}
