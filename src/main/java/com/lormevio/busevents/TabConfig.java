/*
 * Holds one tab's settings: version, status, title, two icon addresses, page address and position.
 * fromJson fills only version, title, icons and page address. Status and position keep their
 * default of 1 unless the setters change them.
 */
package com.lormevio.busevents;

import org.json.JSONObject;

public class TabConfig {
  private int tabVersion = 1;
  private int status = 1;
  private String title;
  private String iconSelected;
  private String iconUnselected;
  private String pageUrl;
  //贷款 tab 的位置
  private int position = 1;

  /**
   * A null json leaves every field unchanged. Missing keys follow org.json's opt rules: optInt
   * gives 0 and optString gives "". So a JSON without "tabVersion" overwrites the default 1 with
   * 0.
   */
  public void fromJson(JSONObject json) {
    if (json != null) {
      this.setTabVersion(json.optInt("tabVersion"));
      this.setTitle(json.optString("title"));
      this.setIconSelected(json.optString("iconSelected"));
      this.setIconUnselected(json.optString("iconUnselected"));
      this.setPageUrl(json.optString("pageUrl"));
    }
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int getTabVersion() {
    return tabVersion;
  }

  public void setTabVersion(int tabVersion) {
    this.tabVersion = tabVersion;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getIconSelected() {
    return iconSelected;
  }

  public void setIconSelected(String iconSelected) {
    this.iconSelected = iconSelected;
  }

  public String getIconUnselected() {
    return iconUnselected;
  }

  public void setIconUnselected(String iconUnselected) {
    this.iconUnselected = iconUnselected;
  }

  public String getPageUrl() {
    return pageUrl;
  }

  public void setPageUrl(String pageUrl) {
    this.pageUrl = pageUrl;
  }
}
