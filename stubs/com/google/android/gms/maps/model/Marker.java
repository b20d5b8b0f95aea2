/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), not served in its pre-AndroidX
 * shape: a marker on the map. remove() takes it off the map that made it.
 */
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Runnable onRemove;
    private Object tag;

    /** Made by the map stand-in (GoogleMap.addMarker); onRemove takes the marker off that map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.onRemove = onRemove;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onRemove.run();
    }

    @Override
    public String toString() {
        return "Marker " + position + (title == null ? "" : " \"" + title + "\"")
                + (snippet == null ? "" : " - " + snippet);
    }
}
