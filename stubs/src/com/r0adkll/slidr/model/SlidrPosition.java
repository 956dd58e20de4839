/* Stand-in for the Slidr library (not served by any registry): the edge a swipe-back starts from. */
package com.r0adkll.slidr.model;

public enum SlidrPosition {
    LEFT, RIGHT, TOP, BOTTOM, VERTICAL, HORIZONTAL
}
