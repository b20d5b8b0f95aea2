package com.evdenor.xnapppresales.forms;

import android.os.Bundle;


/**
 * The beat list of the second beat-selection mode. It keeps the beat list open while customers
 * are visited: back from the customer list returns to the review (when reviews are on) instead of
 * closing, and the list is reloaded when the customer list or the sync asked for it.
 */
public class BeatSelectionV2 extends BeatSelection {

    /** Set by the customer list on back, so the beat list reloads when it shows again. */
    public static boolean refreshRequired = false;

    /** Reload request for the beat list; the sync clears it when it closes. */
    public static boolean refreshBeatList = false;

    /**
     * True while a V2 beat list is open: returning from the customer list goes back to the review
     * instead of closing the beat list.
     */
    public static boolean isReviewEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isReviewEnabled = true;
        refreshRequired = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshRequired || refreshBeatList) {
            refreshRequired = false;
            refreshBeatList = false;
            reloadBeats();
        }
    }

    public final void reloadBeats() {
        if (beatItems == null || beatListView == null) return;
        beatItems.clear();
        beatCount = 0;
        selectedIndex = -1;
        loadBeats();
        updateFooter();
    }

    @Override
    public void onDestroy() {
        isReviewEnabled = false;
        super.onDestroy();
    }
}
