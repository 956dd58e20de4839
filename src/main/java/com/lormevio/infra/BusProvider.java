package com.lormevio.infra;

import com.events.core.EventHub;

public class BusProvider {
  private static class Holder {
    private static final EventHub instance = new EventHub();
  }

  public static EventHub getInstance() {
    return Holder.instance;
  }
}
