/*
 * Keeps one note string per entry or paragraph in a static map, mirrored as one JSON object under
 * a single preferences key whose names come from StoredItems.getKey. init must run before anything
 * else: it binds the preferences, rebuilds the map from storage and drops every listener. Each
 * setNote that changes something rewrites the whole stored object from the map and then calls
 * every registered listener.
 */
package de.fensavia.daisyapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import de.fensavia.daisyapp.model.NoteItem;

/**
 * The notes of entries and paragraphs, in the order they were first written, kept in the
 * preferences.
 */
public final class NoteManager {

    public interface OnNotesChangedListener {
        void onNotesChanged();
    }

    private static final String NOTES_KEY = "notes";

    private static SharedPreferences preferences;
    /**
     * Insertion-ordered, so a note that is replaced keeps its place; only removing and setting it
     * again moves the item to the end.
     */
    private static final Map<NoteItem, String> notes = new LinkedHashMap<>();
    private static final List<OnNotesChangedListener> listeners = new ArrayList<>();

    private NoteManager() {
    }

    /**
     * Reads the stored notes; the data must be loaded. Notes of items the data no longer has are
     * left out.
     */
    public static void init(@NonNull Context context) {
        preferences = StoredItems.getPreferences(context);
        notes.clear();
        // Registrations made before this call are lost, so listeners must register after init.
        listeners.clear();

        try {
            final JSONObject storedNotes = new JSONObject(preferences.getString(NOTES_KEY, "{}"));
            for (Iterator<String> it = storedNotes.keys(); it.hasNext(); ) {
                final String key = it.next();
                final Object item = StoredItems.getItem(key);
                // Keys that no longer resolve are skipped here; they stay in storage only until
                // the next change, since setNote writes back just what the map holds.
                if (item != null) {
                    notes.put((NoteItem) item, storedNotes.getString(key));
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The items that have a note.
     */
    public static @NonNull List<NoteItem> getEntries() {
        return new ArrayList<>(notes.keySet());
    }

    public static @Nullable String getNote(@NonNull NoteItem item) {
        return notes.get(item);
    }

    /**
     * A null note removes the item's note.
     */
    public static void setNote(@NonNull NoteItem item, @Nullable String note) {
        // put and remove both return the previous note, so one expression applies the change and
        // yields what it replaced. For example, removing a note that never existed gives null,
        // which equals the null argument, so nothing is written or announced.
        final String oldNote = note == null ? notes.remove(item) : notes.put(item, note);
        if (Objects.equals(oldNote, note)) {
            return;
        }

        final JSONObject storedNotes = new JSONObject();
        try {
            for (Map.Entry<NoteItem, String> entry : notes.entrySet()) {
                storedNotes.put(StoredItems.getKey(entry.getKey()), entry.getValue());
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        preferences.edit().putString(NOTES_KEY, storedNotes.toString()).apply();

        // Iterates over a copy so that a listener may unregister itself inside its callback.
        for (OnNotesChangedListener listener : new ArrayList<>(listeners)) {
            listener.onNotesChanged();
        }
    }

    public static void registerOnNotesChangedListener(@NonNull OnNotesChangedListener listener) {
        listeners.add(listener);
    }

    public static void removeOnNotesChangedListener(@NonNull OnNotesChangedListener listener) {
        listeners.remove(listener);
    }
}
