/*
 * Holds one process-wide Otto Bus, created lazily on the first getInstance call.
 */
package com.lormevio.infra;

import com.squareup.otto.Bus;

public class BusProvider {
  private static class Holder {
    private static final Bus instance = new Bus();
  }

  public static Bus getInstance() {
    return Holder.instance;
  }
}
