/*
 * Groups cities by province. Each province entry holds its name and its list of cities, and each
 * city item carries its own id, name and province. Only the city item is Serializable, so it alone
 * can be put into an Intent as a Serializable extra.
 */
package com.lormevio.data;

import java.io.Serializable;
import java.util.List;

/**
 * 代缴城市：provinceName 省份，city 该省的城市
 */
public class PaymentCityData {
    private String provinceName;
    private List<PaymentCityItem> city;

    public String getProvinceName() {
        return provinceName;
    }

    public List<PaymentCityItem> getCity() {
        return city;
    }

    /**
     * 城市：cityId 编号，cityName 名称，provinceName 所属省份
     */
    public static class PaymentCityItem implements Serializable {
        private String cityId;
        private String cityName;
        private String provinceName;

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public String getProvinceName() {
            return provinceName;
        }

        /**
         * The only setter, so a city's province can be filled in after the item is built.
         */
        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }
    }
}
