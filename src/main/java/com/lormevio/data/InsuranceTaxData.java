/*
 * Serializable holder for a city string and an InsuranceWrap of six rate objects, each a pair of
 * ratecompany and ratepersonal strings. All fields are public with no accessors, so readers and
 * writers touch them directly, and any of them may be null.
 */
package com.lormevio.data;

import java.io.Serializable;

public class InsuranceTaxData implements Serializable {
    public String city;
    public InsuranceWrap cityCSIPFDepositRatio;
    public static class InsuranceWrap implements Serializable{
        public FundRate providentfund;
        public Medical medicalinsurance;
        public Maternity maternityinsurance;
        public Endowment endowmentinsurance;
        public Employment employmentinjuryinsurance;
        public Unemployment unemploymentinsurance;

    }


    /**
     * The rates in this and the sibling classes are stored as text, so any calculation must parse
     * them and handle null or non-numeric values.
     */
    public static class Employment  implements Serializable{
        public String ratecompany;
        public String ratepersonal;
    }

    public static class Unemployment  implements Serializable{
        public String ratecompany;
        public String ratepersonal;
    }

    public static class Medical  implements Serializable{
        public String ratecompany;
        public String ratepersonal;
    }

    public static class Maternity  implements Serializable{
        public String ratecompany;
        public String ratepersonal;
    }

    public static class Endowment  implements Serializable{
        public String ratecompany;
        public String ratepersonal;
    }

    public static class FundRate  implements Serializable {
        public String ratecompany;
        public String ratepersonal;
    }
}
