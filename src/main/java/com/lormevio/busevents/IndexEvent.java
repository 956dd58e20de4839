/*
 * Carries one public int index that holders can still reassign after construction.
 */
package com.lormevio.busevents;

public class IndexEvent {
  public int value;

  public IndexEvent(int value) {
    this.value = value;
  }
}
