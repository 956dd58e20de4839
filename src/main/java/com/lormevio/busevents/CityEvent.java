/*
 * Wraps one city entry, set once in the constructor and held privately.
 */
package com.lormevio.busevents;

import com.lormevio.data.SupportCity;

public class CityEvent {
  private SupportCity.ListEntity city;

  public CityEvent(SupportCity.ListEntity city) {
    this.city = city;
  }
}
