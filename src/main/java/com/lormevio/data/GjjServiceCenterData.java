/*
 * Pairs a firsttitle string with a content list of GjjHomeEntryItemData items, both passed through
 * plain accessors.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

@JsonObject
public class GjjServiceCenterData {

    private String firsttitle;
    private List<GjjHomeEntryItemData> content;

    public String getFirsttitle() {
        return firsttitle;
    }

    public void setFirsttitle(String firsttitle) {
        this.firsttitle = firsttitle;
    }

    public List<GjjHomeEntryItemData> getContent() {
        return content;
    }

    public void setContent(List<GjjHomeEntryItemData> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // The output is labelled ServiceCenterData, not the class name, so log searches must use
        // that prefix.
        return "ServiceCenterData{" +
                "firsttitle='" + firsttitle + '\'' +
                ", content=" + content +
                '}';
    }
}
