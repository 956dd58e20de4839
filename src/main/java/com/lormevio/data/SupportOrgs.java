/*
 * Mirrors SupportCity for organizations: nearbyOrgList is a flat list and list is a list of
 * GroupEntity sections, each holding a sectiontitle and its own ListEntity entries. Every field is
 * a plain mutable reference, and only the nested classes implement Serializable. This ListEntity
 * is a separate type from SupportCity.ListEntity despite the shared name, so the two cannot be
 * mixed in one list.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

@JsonObject
public class SupportOrgs {
    private List<ListEntity> nearbyOrgList;
    /**
     * Named list but holds GroupEntity sections, not ListEntity entries; getList returns the
     * stored reference.
     */
    private List<GroupEntity> list;

    public List<ListEntity> getNearbyOrgList() {
        return nearbyOrgList;
    }

    public void setNearbyOrgList(List<ListEntity> nearbyOrgList) {
        this.nearbyOrgList = nearbyOrgList;
    }

    public List<GroupEntity> getList() {
        return list;
    }

    public void setList(List<GroupEntity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "SupportOrgs{" +
                "nearbyOrgList=" + nearbyOrgList +
                ", list=" + list +
                '}';
    }

    @JsonObject
    public static class ListEntity implements Serializable {
        private String ccitycode;
        private String corgname;
        private String csortletter;

        /**
         * The parameters run code, sort letter, name, not the field order; since all three are
         * Strings, swapping the last two compiles silently and stores the name as the sort letter.
         */
        public ListEntity(String ccitycode, String csortletter, String corgname) {
            this.ccitycode = ccitycode;
            this.csortletter = csortletter;
            this.corgname = corgname;
        }

        /**
         * Leaves csortletter null, which toString prints as 'null'.
         */
        public ListEntity(String ccitycode, String corgname) {
            this.ccitycode = ccitycode;
            this.corgname = corgname;
        }

        public String getCcitycode() {
            return ccitycode;
        }

        public void setCcitycode(String ccitycode) {
            this.ccitycode = ccitycode;
        }

        public String getCorgname() {
            return corgname;
        }

        public void setCorgname(String corgname) {
            this.corgname = corgname;
        }

        public String getCsortletter() {
            return csortletter;
        }

        public void setCsortletter(String csortletter) {
            this.csortletter = csortletter;
        }

        @Override
        public String toString() {
            return "ListEntity{" +
                    "ccitycode='" + ccitycode + '\'' +
                    ", corgname='" + corgname + '\'' +
                    ", csortletter='" + csortletter + '\'' +
                    '}';
        }
    }

    /**
     * Each section pairs a title with its organizations; nothing here sorts them or checks that
     * their sort letters match the title.
     */
    @JsonObject
    public static class GroupEntity implements Serializable {
        private String sectiontitle;
        private List<ListEntity> sectionorgs;

        public String getSectiontitle() {
            return sectiontitle;
        }

        public void setSectiontitle(String sectiontitle) {
            this.sectiontitle = sectiontitle;
        }

        public List<ListEntity> getSectionorgs() {
            return sectionorgs;
        }

        public void setSectionorgs(List<ListEntity> sectionorgs) {
            this.sectionorgs = sectionorgs;
        }

        @Override
        public String toString() {
            return "GroupEntity{" +
                    "sectiontitle='" + sectiontitle + '\'' +
                    ", sectionorgs=" + sectionorgs +
                    '}';
        }
    }
}
