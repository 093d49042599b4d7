/*
 * Keeps the browsing history as a static list, newest first. The list is mirrored to the shared
 * preferences as a JSON array of objects, each holding a page's path and its time in milliseconds.
 * init must run first: it sets the preferences, reloads the list and drops all listeners. Each add
 * or delete rewrites the whole stored array and then notifies every registered listener.
 */
package de.fensavia.daisyapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.fensavia.daisyapp.model.BrowsingItem;
import de.fensavia.daisyapp.model.FeeSchedule;
import de.fensavia.daisyapp.model.FilterType;
import de.fensavia.daisyapp.model.HistoryItem;

/**
 * The pages shown, newest first, kept in the preferences.
 */
public final class HistoryManager {

    public interface OnHistoryChangedListener {
        void onHistoryChanged();
    }

    private static final String HISTORY_KEY = "history";
    private static final String PATH_KEY = "path";
    private static final String DATE_KEY = "date";

    private static SharedPreferences preferences;
    private static final List<HistoryItem> history = new ArrayList<>();
    private static final List<OnHistoryChangedListener> listeners = new ArrayList<>();

    private HistoryManager() {
    }

    /**
     * Reads the stored history; the data must be loaded. Pages the data no longer has are left out.
     */
    public static void init(@NonNull Context context) {
        preferences = StoredItems.getPreferences(context);
        history.clear();
        // Listeners registered before init are dropped.
        listeners.clear();

        try {
            final JSONArray storedHistory = new JSONArray(preferences.getString(HISTORY_KEY, "[]"));
            for (int i = 0; i < storedHistory.length(); i++) {
                final JSONObject storedItem = storedHistory.getJSONObject(i);
                // Paths that StoredItems no longer resolves come back as null and are skipped. The
                // stored array keeps them until the next save.
                final BrowsingItem browsingItem = StoredItems.getBrowsingItem(storedItem.getString(PATH_KEY));
                if (browsingItem != null) {
                    // The stored order is kept, so the list stays newest first.
                    history.add(new HistoryItem(browsingItem, new Date(storedItem.getLong(DATE_KEY))));
                }
            }
        } catch (JSONException e) {
            // If the stored text is not an array of objects with these keys, init fails with an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Newest first.
     */
    public static @NonNull List<HistoryItem> getHistory() {
        // A copy, so callers may keep or change it without touching the stored history.
        return new ArrayList<>(history);
    }

    /**
     * Records a page shown now.
     */
    public static void addToHistory(@NonNull BrowsingItem browsingItem) {
        // Every call adds an item, even when the same page was recorded just before.
        history.add(0, new HistoryItem(browsingItem, new Date()));
        saveAndNotify();
    }

    /**
     * Deletes the items that the filter shows: all of them for ALL.
     */
    public static void deleteHistory(@NonNull FilterType filterType) {
        final List<HistoryItem> deleted = new ArrayList<>();
        for (HistoryItem item : history) {
            final BrowsingItem browsingItem = item.getBrowsingItem();
            // An item with neither an entry nor a paragraph passes a null schedule, and the filter
            // alone decides whether it goes.
            final FeeSchedule feeSchedule = browsingItem.getEntry() != null ? browsingItem.getEntry().getFeeSchedule()
                : browsingItem.getParagraph() != null ? browsingItem.getParagraph().getFeeSchedule() : null;
            if (filterType.shows(feeSchedule)) {
                deleted.add(item);
            }
        }

        // Removed after the loop, because removing from history while iterating over it would
        // throw ConcurrentModificationException.
        history.removeAll(deleted);
        // Saves and notifies even when no item matched.
        saveAndNotify();
    }

    public static void registerOnHistoryChangedListener(@NonNull OnHistoryChangedListener listener) {
        listeners.add(listener);
    }

    public static void removeOnHistoryChangedListener(@NonNull OnHistoryChangedListener listener) {
        listeners.remove(listener);
    }

    private static void saveAndNotify() {
        final JSONArray storedHistory = new JSONArray();
        try {
            for (HistoryItem item : history) {
                storedHistory.put(new JSONObject()
                    .put(PATH_KEY, item.getBrowsingItem().getPath())
                    .put(DATE_KEY, item.getDate().getTime()));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        preferences.edit().putString(HISTORY_KEY, storedHistory.toString()).apply();

        // Listeners are called on a copy, so a callback may unregister itself.
        for (OnHistoryChangedListener listener : new ArrayList<>(listeners)) {
            listener.onHistoryChanged();
        }
    }
}
