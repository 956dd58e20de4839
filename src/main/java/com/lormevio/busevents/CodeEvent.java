/*
 * Carries one int code, which is -1 when the no-argument constructor is used.
 */
package com.lormevio.busevents;

public class CodeEvent {
  private int value = -1;

  public CodeEvent() {}

  public CodeEvent(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
