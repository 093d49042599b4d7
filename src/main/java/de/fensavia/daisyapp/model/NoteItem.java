package de.fensavia.daisyapp.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import de.fensavia.daisyapp.util.NoteManager;

/**
 * Something that can carry a note: a fee schedule entry or a paragraph. It is handed to the notes
 * screen in an intent, so it is Parcelable.
 */
public interface NoteItem extends Parcelable {

    default @Nullable String getNote() {
        return NoteManager.getNote(this);
    }

    /**
     * A null note removes it.
     */
    default void setNote(@Nullable String note) {
        NoteManager.setNote(this, note);
    }
}
