/*
 * Wraps a code, a desc and one ResultsEntity that describes a single step: addressCode,
 * businessType, title, lparam and a viewConfig list. The list reuses GjjLoginConfig's InputEntity
 * type, so the fields shown in a step have the same shape as those in the login config. Both
 * levels implement Serializable, and all data is set and read through plain accessors with no
 * checks.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

@JsonObject
public class GjjLoginStepConfig implements Serializable{

    private int code;
    private String desc;
    private ResultsEntity results;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ResultsEntity getResults() {
        return results;
    }

    public void setResults(ResultsEntity results) {
        this.results = results;
    }

    @JsonObject
    public static class ResultsEntity implements Serializable{

        private String addressCode;
        /**
         * Defaults to 0 when never set.
         */
        private int businessType;
        private String title;
        private String lparam;
        /**
         * The element type is Serializable, but whether the whole list serializes depends on the
         * concrete List implementation stored here.
         */
        private List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> viewConfig;

        public String getLparam() {
            return lparam;
        }

        public void setLparam(String lparam) {
            this.lparam = lparam;
        }

        public String getAddressCode() {
            return addressCode;
        }

        public void setAddressCode(String addressCode) {
            this.addressCode = addressCode;
        }

        public int getBusinessType() {
            return businessType;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> getViewConfig() {
            return viewConfig;
        }

        public void setViewConfig(List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> viewConfig) {
            this.viewConfig = viewConfig;
        }

    }

}
