/*
 * Models city choices as a flat hotcity list plus allcitys, a list of GroupEntity sections each
 * holding a sectiontitle and its own ListEntity cities, so one ListEntity type serves both views.
 * All fields are plain mutable references with no ordering, lookup or de-duplication, and only the
 * nested classes implement Serializable.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonObject
public class SupportCity {
    private List<ListEntity> hotcity;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList; a List from
     * another source has to be copied into one first.
     */
    private ArrayList<GroupEntity> allcitys;

    public List<ListEntity> getHotcity() {
        return hotcity;
    }

    public void setHotcity(List<ListEntity> hotcity) {
        this.hotcity = hotcity;
    }

    public ArrayList<GroupEntity> getAllcitys() {
        return allcitys;
    }

    public void setAllcitys(ArrayList<GroupEntity> allcitys) {
        this.allcitys = allcitys;
    }

    @Override
    public String toString() {
        return "SupportCity{" +
                "hotcity=" + hotcity +
                ", allcitys=" + allcitys +
                '}';
    }


    /**
     * Each section pairs a title with its cities; nothing here keeps the cities sorted or checks
     * them against the title.
     */
    @JsonObject
    public static class GroupEntity implements Serializable {
        private String sectiontitle;
        private List<ListEntity> sectioncitys;

        public String getSectiontitle() {
            return sectiontitle;
        }

        public void setSectiontitle(String sectiontitle) {
            this.sectiontitle = sectiontitle;
        }

        public List<ListEntity> getSectioncitys() {
            return sectioncitys;
        }

        public void setSectioncitys(List<ListEntity> sectioncitys) {
            this.sectioncitys = sectioncitys;
        }

        @Override
        public String toString() {
            return "GroupEntity{" +
                    "sectiontitle='" + sectiontitle + '\'' +
                    ", sectioncitys=" + sectioncitys +
                    '}';
        }
    }

    @JsonObject
    public static class ListEntity implements Serializable {
        private String csortletter;
        private String ccitycode;
        private String ccityname;
        private int icityid;

        /**
         * The only constructor takes code, name and id, so there is no no-argument constructor,
         * and csortletter stays null until setCsortletter is called.
         */
        public ListEntity(String ccitycode, String ccityname, int icityid) {
            this.ccitycode = ccitycode;
            this.ccityname = ccityname;
            this.icityid = icityid;
        }

        public void setCcitycode(String ccitycode) {
            this.ccitycode = ccitycode;
        }

        public void setCcityname(String ccityname) {
            this.ccityname = ccityname;
        }

        public void setIcityid(int icityid) {
            this.icityid = icityid;
        }

        public void setCsortletter(String csortletter) {
            this.csortletter = csortletter;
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

        public String getCsortletter() {
            return csortletter;
        }

        @Override
        public String toString() {
            // Leaves csortletter out, so two entities differing only in sort letter print the same
            // text.
            return "ListEntity{" +
                    "ccitycode='" + ccitycode + '\'' +
                    ", ccityname='" + ccityname + '\'' +
                    ", icityid=" + icityid +
                    '}';
        }
    }
}
