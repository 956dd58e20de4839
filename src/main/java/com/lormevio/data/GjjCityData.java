/*
 * Holds a list of city entries. Each entry is a Serializable bean of eight fields, with plain
 * setters and getters and a toString on both levels for readable output. The outer class is marked
 * @JsonObject but is not Serializable, so Java serialization can carry single ListEntity items but
 * not the wrapper. Nothing is checked or copied: each setter stores the reference it gets, and
 * each getter hands the same one back.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

@JsonObject
public class GjjCityData {

    /**
     * Stays null until setList is called. getList returns the stored list itself, so a caller that
     * changes it changes this object, and readers must handle null.
     */
    private List<ListEntity> list;

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public List<ListEntity> getList() {
        return list;
    }

    @JsonObject
    public static class ListEntity implements Serializable {
        private String ccityname;
        /**
         * The two int fields default to 0 when never set, so an entry that lacks them looks the
         * same as one set to 0.
         */
        private int iopentype;
        private String curl;
        private String corgname;
        private String icityid;
        private String ccitycode;
        private int iorgid;
        private String cquestionurl;

        public void setCcityname(String ccityname) {
            this.ccityname = ccityname;
        }

        public void setIopentype(int iopentype) {
            this.iopentype = iopentype;
        }

        public void setCurl(String curl) {
            this.curl = curl;
        }

        public void setCorgname(String corgname) {
            this.corgname = corgname;
        }

        public void setIcityid(String icityid) {
            this.icityid = icityid;
        }

        public void setCcitycode(String ccitycode) {
            this.ccitycode = ccitycode;
        }

        public void setIorgid(int iorgid) {
            this.iorgid = iorgid;
        }

        public void setCquestionurl(String cquestionurl) {
            this.cquestionurl = cquestionurl;
        }

        public String getCcityname() {
            return ccityname;
        }

        public int getIopentype() {
            return iopentype;
        }

        public String getCurl() {
            return curl;
        }

        public String getCorgname() {
            return corgname;
        }

        public String getIcityid() {
            return icityid;
        }

        public String getCcitycode() {
            return ccitycode;
        }

        public int getIorgid() {
            return iorgid;
        }

        public String getCquestionurl() {
            return cquestionurl;
        }

        @Override
        public String toString() {
            // Strings are quoted and ints are not. A null string prints as the text null inside
            // the quotes, for example ccityname='null'.
            return "ListEntity{" +
                    "ccityname='" + ccityname + '\'' +
                    ", iopentype=" + iopentype +
                    ", curl='" + curl + '\'' +
                    ", corgname='" + corgname + '\'' +
                    ", icityid='" + icityid + '\'' +
                    ", ccitycode='" + ccitycode + '\'' +
                    ", iorgid=" + iorgid +
                    ", cquestionurl='" + cquestionurl + '\'' +
                    '}';
        }

    }

    @Override
    public String toString() {
        // Appends the list through its own toString, which calls ListEntity.toString on each item.
        // A null list prints as list=null.
        return "GjjCityData{" +
                "list=" + list +
                '}';
    }
}
