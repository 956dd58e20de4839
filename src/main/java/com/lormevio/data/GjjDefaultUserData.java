/*
 * Models one user record as a three-level tree. There is a single UserInfoEntity and a list of
 * AccountInfoEntity items, and each account may carry its own list of UserBalanceEntity items.
 * Every class is a field bag marked @JsonObject with plain getters and setters, and none
 * implements Serializable or overrides toString. Lists and nested objects are stored and returned
 * by reference, and each stays null until its setter runs.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

@JsonObject
public class GjjDefaultUserData {

    private UserInfoEntity userInfo;

    /**
     * May be null or empty, so callers that iterate it must check first.
     */
    private List<AccountInfoEntity> accountList;

    public UserInfoEntity getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoEntity userInfo) {
        this.userInfo = userInfo;
    }

    public List<AccountInfoEntity> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<AccountInfoEntity> accountList) {
        this.accountList = accountList;
    }

    /**
     * Three string fields with no checks; a value that is never set stays null.
     */
    @JsonObject
    public static class UserInfoEntity {

        private String icon;
        private String cmobileNo;
        private String ugcCnickId;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getCmobileNo() {
            return cmobileNo;
        }

        public void setCmobileNo(String cmobileNo) {
            this.cmobileNo = cmobileNo;
        }

        public String getUgcCnickId() {
            return ugcCnickId;
        }

        public void setUgcCnickId(String ugcCnickId) {
            this.ugcCnickId = ugcCnickId;
        }
    }

    /**
     * Mixes String and int fields. cbalance and updatedate are kept as text, so any arithmetic or
     * date handling must parse them first. businessType, type and updateddays default to 0 when
     * never set.
     */
    @JsonObject
    public static class AccountInfoEntity {

        private String caddressCode;
        private String cbalance;
        private int businessType;
        private String updatedate;
        private String caddressName;
        private int type;
        private String crealName;
        private String caccount;
        /**
         * Nested per-account balances. Each item repeats the cbalance and type pair held on the
         * account itself, and nothing here keeps the two in step.
         */
        private List<UserBalanceEntity> balList;
        private int updateddays;

        public int getUpdateddays() {
            return updateddays;
        }

        public void setUpdateddays(int updateddays) {
            this.updateddays = updateddays;
        }

        public String getCrealName() {
            return crealName;
        }

        public void setCrealName(String crealName) {
            this.crealName = crealName;
        }

        public String getCaddressName() {
            return caddressName;
        }

        public void setCaddressName(String caddressName) {
            this.caddressName = caddressName;
        }

        public String getUpdatedate() {
            return updatedate;
        }

        public void setUpdatedate(String updatedate) {
            this.updatedate = updatedate;
        }

        public int getBusinessType() {
            return businessType;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public String getCaccount() {
            return caccount;
        }

        public void setCaccount(String caccount) {
            this.caccount = caccount;
        }

        public String getCaddressCode() {
            return caddressCode;
        }

        public void setCaddressCode(String caddressCode) {
            this.caddressCode = caddressCode;
        }

        public List<UserBalanceEntity> getBalList() {
            return balList;
        }

        public void setBalList(List<UserBalanceEntity> balList) {
            this.balList = balList;
        }

        public String getCbalance() {
            return cbalance;
        }

        public void setCbalance(String cbalance) {
            this.cbalance = cbalance;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

    }

    /**
     * Has the same layout as the account's own pair: cbalance as a string and an int type that is
     * 0 when unset.
     */
    @JsonObject
    public static class UserBalanceEntity {

        private String cbalance;
        private int type;

        public String getCbalance() {
            return cbalance;
        }

        public void setCbalance(String cbalance) {
            this.cbalance = cbalance;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
