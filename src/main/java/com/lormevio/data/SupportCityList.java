/*
 * Wraps one flat list of SupportCity.ListEntity cities, the same entity type SupportCity uses for
 * its hot and grouped lists, with no grouping or sorting.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

@JsonObject
public class SupportCityList {
    private List<SupportCity.ListEntity> list;

    public List<SupportCity.ListEntity> getList() {
        return list;
    }

    public void setList(List<SupportCity.ListEntity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "SupportCityList{" +
                "list=" + list +
                '}';
    }
}
