/*
 * Holds one text value that is fixed at construction.
 */
package com.lormevio.busevents;

public class TextEvent {
  private String text;

  public TextEvent(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
