/*
 * Carries a nested tree of mutable payment values with no logic beyond accessors and toString: the
 * outer object holds two int flags, a min/max pair and an allowed start-month list for each of the
 * SI and AF groups, and one PaymentUserInfo, which holds user strings and two lists of
 * PaymentPeriodItem. Setters store the given references and getters return them unchanged, so a
 * list read through a getter is the live list held here. toString descends the whole tree, each
 * level calling the next level's toString. All three classes implement Serializable, while only
 * the outer class carries @JsonObject.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or in the nested classes, so Java derives the stream
 * version from each class's shape, and adding, removing or retyping a field makes earlier
 * serialized instances fail to load.
 */
@JsonObject
public class PaymentBasicInfoData implements Serializable {
    /**
     * Kept as an int, not a boolean; it is 0 until set, and nothing here restricts it to
     * particular values, so callers decide which ints mean available.
     */
    private int isSIAvailable;
    private int isAFAvailable;

    /**
     * The min and max are independent doubles defaulting to 0.0; nothing checks that min is not
     * above max, so a pair such as min 500.0 and max 100.0 is stored as given.
     */
    private double siMinNumber;
    private double siMaxNumber;
    /**
     * Null until set; serializing this object needs the List implementation passed in to be
     * serializable itself, or writeObject throws NotSerializableException.
     */
    private List<String> siAllowStartMonth;

    /**
     * Same rules as the SI limits: both default to 0.0 and no ordering check is made between min
     * and max.
     */
    private double afMinNumber;
    private double afMaxNumber;
    private List<String> afAllowStartMonth;

    /**
     * Null until set; toString then prints userInfo=null instead of calling into PaymentUserInfo.
     */
    private PaymentUserInfo userInfo;

    public int getIsSIAvailable() {
        return isSIAvailable;
    }

    public void setIsSIAvailable(int isSIAvailable) {
        this.isSIAvailable = isSIAvailable;
    }

    public int getIsAFAvailable() {
        return isAFAvailable;
    }

    public void setIsAFAvailable(int isAFAvailable) {
        this.isAFAvailable = isAFAvailable;
    }

    public double getSiMinNumber() {
        return siMinNumber;
    }

    public void setSiMinNumber(double siMinNumber) {
        this.siMinNumber = siMinNumber;
    }

    public double getSiMaxNumber() {
        return siMaxNumber;
    }

    public void setSiMaxNumber(double siMaxNumber) {
        this.siMaxNumber = siMaxNumber;
    }

    /**
     * Returns the stored reference, so adding to or clearing the returned list changes this
     * object's month list too.
     */
    public List<String> getSiAllowStartMonth() {
        return siAllowStartMonth;
    }

    public void setSiAllowStartMonth(List<String> siAllowStartMonth) {
        this.siAllowStartMonth = siAllowStartMonth;
    }

    public double getAfMinNumber() {
        return afMinNumber;
    }

    public void setAfMinNumber(double afMinNumber) {
        this.afMinNumber = afMinNumber;
    }

    public double getAfMaxNumber() {
        return afMaxNumber;
    }

    public void setAfMaxNumber(double afMaxNumber) {
        this.afMaxNumber = afMaxNumber;
    }

    public List<String> getAfAllowStartMonth() {
        return afAllowStartMonth;
    }

    public void setAfAllowStartMonth(List<String> afAllowStartMonth) {
        this.afAllowStartMonth = afAllowStartMonth;
    }

    public PaymentUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(PaymentUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        // Doubles print in Java's default form, so an siMinNumber of 1000 appears as 1000.0, and
        // each list prints through List.toString, bracketed and comma separated.
        return "PaymentBasicInfoData{" +
                "isSIAvailable=" + isSIAvailable +
                ", isAFAvailable=" + isAFAvailable +
                ", siMinNumber=" + siMinNumber +
                ", siMaxNumber=" + siMaxNumber +
                ", siAllowStartMonth=" + siAllowStartMonth +
                ", afMinNumber=" + afMinNumber +
                ", afMaxNumber=" + afMaxNumber +
                ", afAllowStartMonth=" + afAllowStartMonth +
                ", userInfo=" + userInfo +
                '}';
    }

    /**
     * Static, so it holds no reference to an enclosing PaymentBasicInfoData and can be created and
     * serialized on its own.
     */
    public static class PaymentUserInfo implements Serializable{
        private String paymentCityName;
        private String paymentCityId;

        private String userName;
        private String userIdCard;
        private String userPhone;

        private String userCompanyName;
        private String userCensusName;
        private String userCensusArea;
        private String userCensusType;

        /**
         * Both lists share the PaymentPeriodItem type but are independent: setting one never
         * touches the other, and either may be null.
         */
        private List<PaymentPeriodItem> paymentPeriodList;
        private List<PaymentPeriodItem> ssPaymentPeriodList;

        public String getPaymentCityName() {
            return paymentCityName;
        }

        public void setPaymentCityName(String paymentCityName) {
            this.paymentCityName = paymentCityName;
        }

        public String getPaymentCityId() {
            return paymentCityId;
        }

        public void setPaymentCityId(String paymentCityId) {
            this.paymentCityId = paymentCityId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserIdCard() {
            return userIdCard;
        }

        public void setUserIdCard(String userIdCard) {
            this.userIdCard = userIdCard;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getUserCompanyName() {
            return userCompanyName;
        }

        public void setUserCompanyName(String userCompanyName) {
            this.userCompanyName = userCompanyName;
        }

        public String getUserCensusName() {
            return userCensusName;
        }

        public void setUserCensusName(String userCensusName) {
            this.userCensusName = userCensusName;
        }

        public String getUserCensusArea() {
            return userCensusArea;
        }

        public void setUserCensusArea(String userCensusArea) {
            this.userCensusArea = userCensusArea;
        }

        public String getUserCensusType() {
            return userCensusType;
        }

        public void setUserCensusType(String userCensusType) {
            this.userCensusType = userCensusType;
        }

        public List<PaymentPeriodItem> getPaymentPeriodList() {
            return paymentPeriodList;
        }

        public void setPaymentPeriodList(List<PaymentPeriodItem> paymentPeriodList) {
            this.paymentPeriodList = paymentPeriodList;
        }

        public List<PaymentPeriodItem> getSsPaymentPeriodList() {
            return ssPaymentPeriodList;
        }

        public void setSsPaymentPeriodList(List<PaymentPeriodItem> ssPaymentPeriodList) {
            this.ssPaymentPeriodList = ssPaymentPeriodList;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes while the lists are not; a null string
            // prints as 'null', which looks the same as the four-character text "null".
            return "PaymentUserInfo{" +
                    "paymentCityName='" + paymentCityName + '\'' +
                    ", paymentCityId='" + paymentCityId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", userIdCard='" + userIdCard + '\'' +
                    ", userPhone='" + userPhone + '\'' +
                    ", userCompanyName='" + userCompanyName + '\'' +
                    ", userCensusName='" + userCensusName + '\'' +
                    ", userCensusArea='" + userCensusArea + '\'' +
                    ", userCensusType='" + userCensusType + '\'' +
                    ", paymentPeriodList=" + paymentPeriodList +
                    ", ssPaymentPeriodList=" + ssPaymentPeriodList +
                    '}';
        }

        /**
         * Pairs an int duration with an int serviceFee; both default to 0 and no sign or range
         * check is applied.
         */
        public static class PaymentPeriodItem implements Serializable{
            private int duration;
            private int serviceFee;

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public int getServiceFee() {
                return serviceFee;
            }

            public void setServiceFee(int serviceFee) {
                this.serviceFee = serviceFee;
            }

            @Override
            public String toString() {
                return "PaymentPeriodItem{" +
                        "duration=" + duration +
                        ", serviceFee=" + serviceFee +
                        '}';
            }
        }
    }
}
