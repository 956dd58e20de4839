/*
 * Holds a list of ListEntity entries, each with two String fields and an int id, reached only
 * through setters and getters. Only the nested entry class implements Serializable; the outer
 * wrapper does not. Both toString methods exist for readable debug output.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

@JsonObject
public class CityListData {

    private List<ListEntity> list;

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public List<ListEntity> getList() {
        return list;
    }

    @Override
    public String toString() {
        // Delegates to the list's own toString, which for standard lists prints each entry through
        // ListEntity.toString; a list that was never set prints as list=null.
        return "CityListData{" +
                "list=" + list +
                '}';
    }

    @JsonObject
    public static class ListEntity implements Serializable{
        private String ccitycode;
        private String ccityname;
        /**
         * Primitive int, so an entry whose setIcityid was never called reports 0 rather than null.
         */
        private int icityid;

        public void setCcitycode(String ccitycode) {
            this.ccitycode = ccitycode;
        }

        public void setCcityname(String ccityname) {
            this.ccityname = ccityname;
        }

        public void setIcityid(int icityid) {
            this.icityid = icityid;
        }

        public String getCcitycode() {
            return ccitycode;
        }

        public String getCcityname() {
            return ccityname;
        }

        public int getIcityid() {
            return icityid;
        }

        @Override
        public String toString() {
            return "ListEntity{" +
                    "ccitycode='" + ccitycode + '\'' +
                    ", ccityname='" + ccityname + '\'' +
                    ", icityid=" + icityid +
                    '}';
        }
    }
}
