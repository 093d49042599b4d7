/*
 * Keeps the favorites as a static ordered list, mirrored to the shared preferences as a JSON array
 * of StoredItems keys. init must run first: it sets the preferences, reloads the list and drops
 * every registered listener. Adding and removing save the list and then notify listeners, while
 * moving only saves.
 */
package de.fensavia.daisyapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import de.fensavia.daisyapp.model.FavoriteItem;

/**
 * The favorites in the user's order, kept in the preferences.
 */
public final class FavoriteManager {

    public interface OnFavoritesChangedListener {
        void onFavoritesChanged();
    }

    private static final String FAVORITES_KEY = "favorites";

    private static SharedPreferences preferences;
    private static final List<FavoriteItem> favorites = new ArrayList<>();
    private static final List<OnFavoritesChangedListener> listeners = new ArrayList<>();

    private FavoriteManager() {
    }

    /**
     * Reads the stored favorites; the data must be loaded. Favorites the data no longer has are
     * left out.
     */
    public static void init(@NonNull Context context) {
        preferences = StoredItems.getPreferences(context);
        favorites.clear();
        // Listeners registered earlier are dropped, so screens have to register again after init.
        listeners.clear();

        try {
            final JSONArray keys = new JSONArray(preferences.getString(FAVORITES_KEY, "[]"));
            for (int i = 0; i < keys.length(); i++) {
                // StoredItems.getItem gives null for a key the data lacks. Such keys are skipped
                // here but stay stored until the next save rewrites the array.
                final Object item = StoredItems.getItem(keys.getString(i));
                if (item != null) {
                    favorites.add((FavoriteItem) item);
                }
            }
        } catch (JSONException e) {
            // If the stored string is not a JSON array of strings, init fails with an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    public static @NonNull List<FavoriteItem> getFavorites() {
        // A read-only view rather than a snapshot, so it reflects later changes.
        return Collections.unmodifiableList(favorites);
    }

    public static boolean isFavorite(@NonNull FavoriteItem item) {
        return favorites.contains(item);
    }

    /**
     * A new favorite goes to the end of the list.
     */
    public static void setFavorite(@NonNull FavoriteItem item, boolean favorite) {
        // The contains check keeps each item at most once. Adding an item that is already present
        // does nothing and notifies no one.
        if (favorite && !favorites.contains(item)) {
            favorites.add(item);
            saveAndNotify();
        } else if (!favorite) {
            removeEntry(item);
        }
    }

    public static void removeEntry(@NonNull FavoriteItem item) {
        if (favorites.remove(item)) {
            saveAndNotify();
        }
    }

    /**
     * Called while the user drags the row, so the list on screen is not refreshed.
     */
    public static void moveEntry(@NonNull FavoriteItem item, int toPosition) {
        if (favorites.remove(item)) {
            // toPosition counts in the list without the item. Moving A to 2 in [A, B, C] gives [B,
            // C, A].
            favorites.add(toPosition, item);
            save();
        }
    }

    public static void registerOnFavoritesChangedListener(@NonNull OnFavoritesChangedListener listener) {
        listeners.add(listener);
    }

    public static void removeOnFavoritesChangedListener(@NonNull OnFavoritesChangedListener listener) {
        listeners.remove(listener);
    }

    private static void save() {
        final JSONArray keys = new JSONArray();
        for (FavoriteItem item : favorites) {
            keys.put(StoredItems.getKey(item));
        }

        // apply writes in the background. preferences is null until init has run.
        preferences.edit().putString(FAVORITES_KEY, keys.toString()).apply();
    }

    private static void saveAndNotify() {
        save();
        // Listeners are called on a copy, so one may unregister itself during its callback.
        for (OnFavoritesChangedListener listener : new ArrayList<>(listeners)) {
            listener.onFavoritesChanged();
        }
    }
}
