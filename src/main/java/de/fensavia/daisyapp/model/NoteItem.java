package de.fensavia.daisyapp.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * Something that can carry a note: a fee schedule entry or a paragraph. It is handed to the notes
 * screen in an intent, so it is Parcelable.
 */
public interface NoteItem extends Parcelable {

    @Nullable String getNote();

    /**
     * A null note removes it.
     */
    void setNote(@Nullable String note);
}
