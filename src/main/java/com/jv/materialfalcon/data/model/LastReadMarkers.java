/*
 * Holds the last-read marker for the timeline; toString prints it for logging.
 */
package com.jv.materialfalcon.data.model;

public class LastReadMarkers {
    private Marker timeline;

    public Marker getTimeline() {
        return timeline;
    }

    public void setTimeline(Marker timeline) {
        this.timeline = timeline;
    }

    @Override
    public String toString() {
        return "LastReadMarkers{" +
                "timeline=" + timeline +
                '}';
    }
}
