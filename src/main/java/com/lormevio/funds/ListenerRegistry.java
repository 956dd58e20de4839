/*
 * Contract for objects that accept a PageController to register as a listener.
 */
package com.lormevio.funds;

public interface ListenerRegistry {
    void registerListener(PageController controller);
}
