/*
 * A checked exception type adding nothing to Exception's own members.
 */
package com.lormevio.nets;

public class NetsException extends Exception {
}
