/*
 * Holds a query result: account-level strings, a head list of strings, and records grouped by
 * year. Each GjjQueryGroupData carries a year string and an ArrayList of GjjHisData items. Getters
 * and setters pass references straight through and nothing is parsed, so balance and pay values
 * stay as text. toString prints every private field and nests the group toString, which in turn
 * prints each GjjHisData through its own toString.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class GjjQueryData {

    /**
     * 卡主姓名
     */
    private String crealname;
    private String cstate;
    /**
     * 卡余额
     */
    private String cbalance;
    private String cusername;

    /**
     * A public field with no accessor. toString leaves it out, so log output never shows it.
     */
    public String balUpdateDate;//余额变动时间
    /**
     * Kept as a String, not a boolean, so callers compare the text themselves. toString also
     * leaves it out.
     */
    public String balanceChanged;//余额是否有变动

    private String cpay;
    private String caccount;
    private String cworkunitname;
    private String title;
    /**
     * Nothing ties the size of head to records, since the two lists are set independently.
     */
    private List<String> head;
    /**
     * Each group's year is a string, so sorting or comparing years is done on text unless a caller
     * parses it.
     */
    private List<GjjQueryGroupData> records;

    public String getCrealname() {
        return crealname;
    }

    public void setCrealname(String crealname) {
        this.crealname = crealname;
    }

    public String getCstate() {
        return cstate;
    }

    public void setCstate(String cstate) {
        this.cstate = cstate;
    }

    public String getCbalance() {
        return cbalance;
    }

    public void setCbalance(String cbalance) {
        this.cbalance = cbalance;
    }

    public String getCusername() {
        return cusername;
    }

    public void setCusername(String cusername) {
        this.cusername = cusername;
    }

    public String getCpay() {
        return cpay;
    }

    public void setCpay(String cpay) {
        this.cpay = cpay;
    }

    public String getCaccount() {
        return caccount;
    }

    public void setCaccount(String caccount) {
        this.caccount = caccount;
    }

    public String getCworkunitname() {
        return cworkunitname;
    }

    public void setCworkunitname(String cworkunitname) {
        this.cworkunitname = cworkunitname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getHead() {
        return head;
    }

    public void setHead(List<String> head) {
        this.head = head;
    }

    public List<GjjQueryGroupData> getRecords() {
        return records;
    }

    public void setRecords(List<GjjQueryGroupData> records) {
        this.records = records;
    }

    @Override
    public String toString() {
        return "GjjQueryData{" +
                "crealname='" + crealname + '\'' +
                ", cstate='" + cstate + '\'' +
                ", cbalance='" + cbalance + '\'' +
                ", cusername='" + cusername + '\'' +
                ", cpay='" + cpay + '\'' +
                ", caccount='" + caccount + '\'' +
                ", cworkunitname='" + cworkunitname + '\'' +
                ", title='" + title + '\'' +
                ", head=" + head +
                ", records=" + records +
                '}';
    }

    @JsonObject
    public static class GjjQueryGroupData {

        private String year;
        /**
         * Declared as ArrayList rather than List, so setRecord accepts only an ArrayList and
         * getRecord returns that concrete type.
         */
        private ArrayList<GjjHisData> record;

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public ArrayList<GjjHisData> getRecord() {
            return record;
        }

        public void setRecord(ArrayList<GjjHisData> record) {
            this.record = record;
        }

        @Override
        public String toString() {
            return "GjjQueryGroupData{" +
                    "year='" + year + '\'' +
                    ", record=" + record +
                    '}';
        }

    }
}
