/* Stand-in for the Slidr library (not served by any registry): the swipe-back settings the app builds. */
package com.r0adkll.slidr.model;

public class SlidrConfig {
    private SlidrPosition position = SlidrPosition.LEFT;
    private float distanceThreshold = 0.25f;
    private boolean edgeOnly;
    private float edgeSize;

    public SlidrPosition getPosition() {
        return position;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    public boolean isEdgeOnly() {
        return edgeOnly;
    }

    public float getEdgeSize() {
        return edgeSize;
    }

    public static class Builder {
        private final SlidrConfig config = new SlidrConfig();

        public Builder primaryColor(int color) {
            return this;
        }

        public Builder secondaryColor(int color) {
            return this;
        }

        public Builder position(SlidrPosition position) {
            config.position = position;
            return this;
        }

        /**
         * Ignored in this stub, so only the distance threshold decides a swipe; Slidr also
         * finishes the activity on a fling faster than this.
         */
        public Builder velocityThreshold(float threshold) {
            return this;
        }

        public Builder distanceThreshold(float threshold) {
            config.distanceThreshold = threshold;
            return this;
        }

        public Builder edge(boolean edgeOnly) {
            config.edgeOnly = edgeOnly;
            return this;
        }

        public Builder edgeSize(float size) {
            config.edgeSize = size;
            return this;
        }

        public SlidrConfig build() {
            return config;
        }
    }
}
