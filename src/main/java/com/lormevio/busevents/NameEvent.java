/*
 * Holds one text value that is fixed at construction.
 */
package com.lormevio.busevents;

public class NameEvent {
  private String text;

  public NameEvent(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
