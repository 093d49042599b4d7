/*
 * Pairs a shown page with the Date it was shown; both are set once in the constructor and only
 * read back afterwards.
 */
package de.fensavia.daisyapp.model;

import androidx.annotation.NonNull;

import java.util.Date;

/**
 * One page shown, with the time it was shown.
 */
public final class HistoryItem {

    private final BrowsingItem browsingItem;
    /**
     * The Date object is kept as passed in, not copied, so changing that object later changes this
     * item's time too.
     */
    private final Date date;

    public HistoryItem(@NonNull BrowsingItem browsingItem, @NonNull Date date) {
        this.browsingItem = browsingItem;
        this.date = date;
    }

    public @NonNull BrowsingItem getBrowsingItem() {
        return browsingItem;
    }

    public @NonNull Date getDate() {
        return date;
    }
}
