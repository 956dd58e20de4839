/*
 * Stores a code and desc string plus a list of nested ListEntity rows, each a flat set of String
 * and int fields reached through getters and setters. Both classes carry the JsonObject annotation
 * and hold no logic beyond storage. Nothing here validates, copies or parses values, so
 * numeric-looking fields such as cbalance and cpay stay Strings and callers must convert them. The
 * outer list is kept by reference, so edits made through getList after setList are seen by
 * everyone holding this object.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

@JsonObject
public class AccountListData {

    private String code;
    private String desc;
    /**
     * Null until setList is called; getList returns this same list object, not a copy.
     */
    private List<ListEntity> list;

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public List<ListEntity> getList() {
        return list;
    }

    @JsonObject
    public static class ListEntity {
        private int businessType;
        private String crealname;
        private String caddressname;
        /**
         * Kept as an int rather than a boolean; no code here gives meaning to any particular
         * value.
         */
        private int isdefault;
        private String caddresscode;
        private String caccount;
        private String cworkunitname;
        private String updatedate;
        private String cpay;
        private String cbalance;
        private String cstate;

        public int getBusinessType() {
            return businessType;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public void setCrealname(String crealname) {
            this.crealname = crealname;
        }

        public void setCaddressname(String caddressname) {
            this.caddressname = caddressname;
        }

        public void setIsdefault(int isdefault) {
            this.isdefault = isdefault;
        }

        public void setCaddresscode(String caddresscode) {
            this.caddresscode = caddresscode;
        }

        public void setCaccount(String caccount) {
            this.caccount = caccount;
        }

        public String getCrealname() {
            return crealname;
        }

        public String getCaddressname() {
            return caddressname;
        }

        public int getIsdefault() {
            return isdefault;
        }

        public String getCaddresscode() {
            return caddresscode;
        }

        public String getCaccount() {
            return caccount;
        }

        public String getCworkunitname() {
            return cworkunitname;
        }

        public void setCworkunitname(String cworkunitname) {
            this.cworkunitname = cworkunitname;
        }

        public String getUpdatedate() {
            return updatedate;
        }

        public void setUpdatedate(String updatedate) {
            this.updatedate = updatedate;
        }

        public String getCpay() {
            return cpay;
        }

        public void setCpay(String cpay) {
            this.cpay = cpay;
        }

        public String getCbalance() {
            return cbalance;
        }

        public void setCbalance(String cbalance) {
            this.cbalance = cbalance;
        }

        public String getCstate() {
            return cstate;
        }

        public void setCstate(String cstate) {
            this.cstate = cstate;
        }

        @Override
        public String toString() {
            // Prints all eleven fields, with String values wrapped in single quotes; a String
            // field that was never set prints as crealname='null'. businessType comes last here
            // although it is declared first.
            return "ListEntity{" +
                    "crealname='" + crealname + '\'' +
                    ", caddressname='" + caddressname + '\'' +
                    ", isdefault=" + isdefault +
                    ", caddresscode='" + caddresscode + '\'' +
                    ", caccount='" + caccount + '\'' +
                    ", cworkunitname='" + cworkunitname + '\'' +
                    ", updatedate='" + updatedate + '\'' +
                    ", cpay='" + cpay + '\'' +
                    ", cbalance='" + cbalance + '\'' +
                    ", cstate='" + cstate + '\'' +
                    ", businessType=" + businessType +
                    '}';
        }
    }

}
