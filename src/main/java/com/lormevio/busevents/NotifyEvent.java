/*
 * Holds one int value; the push receiver posts it with 1 after showing a message notification.
 */
package com.lormevio.busevents;

public class NotifyEvent {
  private int value;

  public NotifyEvent(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
