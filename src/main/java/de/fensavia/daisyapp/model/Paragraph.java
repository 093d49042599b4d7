package de.fensavia.daisyapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of a fee schedule's paragraph tree: a group with children, or a leaf whose text is the
 * asset page at its path.
 */
public final class Paragraph implements Parcelable, FavoriteItem, NoteItem {

    /**
     * Links in the pages to a paragraph are this prefix followed by its path.
     */
    private static final String IDENTIFIER_PREFIX = "daisy://paragraph/";

    private final FeeSchedule feeSchedule;
    private final Paragraph parent;
    private final int index;
    private final String name;
    private final String path;
    private final List<Paragraph> content;

    Paragraph(@NonNull FeeSchedule feeSchedule, @Nullable Paragraph parent, @NonNull JSONObject json) throws JSONException {
        this.feeSchedule = feeSchedule;
        this.parent = parent;
        index = json.getInt("index");
        name = json.getString("name");
        path = json.has("path") ? json.getString("path") : null;

        final JSONArray contentJSONArray = json.optJSONArray("content");
        if (contentJSONArray != null) {
            content = new ArrayList<>(contentJSONArray.length());
            for (int i = 0; i < contentJSONArray.length(); i++) {
                content.add(new Paragraph(feeSchedule, this, contentJSONArray.getJSONObject(i)));
            }
        } else {
            content = null;
        }
    }

    public static @NonNull String getIdentifierPrefix() {
        return IDENTIFIER_PREFIX;
    }

    public @NonNull FeeSchedule getFeeSchedule() {
        return feeSchedule;
    }

    public @Nullable Paragraph getParent() {
        return parent;
    }

    /**
     * Unique across the whole data.
     */
    public int getIndex() {
        return index;
    }

    public @NonNull String getName() {
        return name;
    }

    /**
     * The asset path ("data/...") of a leaf.
     */
    public @Nullable String getPath() {
        return path;
    }

    /**
     * The children, or null for a leaf.
     */
    public @Nullable List<Paragraph> getContent() {
        return content != null ? Collections.unmodifiableList(content) : null;
    }

    // Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the index is written, so unparcelling gives back the instance DataManager holds.
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final static Creator<Paragraph> CREATOR = new Creator<Paragraph>() {
        public Paragraph createFromParcel(Parcel source) {
            return DataManager.getParagraph(source.readInt());
        }

        public Paragraph[] newArray(int size) {
            return new Paragraph[size];
        }
    };
}
