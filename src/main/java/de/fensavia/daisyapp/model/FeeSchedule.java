/*
 * Builds one fee schedule from a JSON object of the bundled data and answers point value questions
 * for its entries. The constructor reads the plain fields first, then the default point values,
 * then each entry (given a reference to this schedule and indexed by its number), and last the
 * paragraph tree if there is one. Reading or writing a point value goes through PointValueManager,
 * keyed by this schedule and a category, with the data's default as fallback. Parcelling writes
 * only the short name and looks it up again in DataManager, so the schedule must already be loaded
 * there.
 */
package de.fensavia.daisyapp.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.fensavia.daisyapp.util.PointValueManager;

/**
 * One fee schedule of the bundled data, with its entries and its optional paragraph tree. The
 * default point values come from the data; a custom value set by the user is kept by
 * PointValueManager and wins over the default.
 */
public final class FeeSchedule implements Parcelable {

    /**
     * FilterType.shows compares these constant names with its own, so GKV and PKV must be spelled
     * the same in both enums.
     */
    public enum FeeScheduleType {
        GKV,
        PKV
    }

    /**
     * The point value categories that the data's "pointValues" and the entries' "category" name.
     */
    public enum PointValueCategory {
        KCH,
        ZE,
        PKV
    }

    private final FeeScheduleType type;
    private final String shortName;
    private final String name;
    private final int lightColor;
    private final String commentButtonTitle;
    /**
     * An EnumMap holds only the categories the data lists, so a category missing from
     * "pointValues" has no default and is skipped by hasCustomPointValues.
     */
    private final Map<PointValueCategory, BigDecimal> defaultPointValues = new EnumMap<>(PointValueCategory.class);
    private final List<FeeScheduleEntry> entries = new ArrayList<>();
    /**
     * If the data repeats a number, both entries stay in the list but the map keeps only the later
     * one.
     */
    private final Map<String, FeeScheduleEntry> entriesByNumber = new HashMap<>();
    private final Paragraph paragraphs;

    public FeeSchedule(@NonNull JSONObject json) throws JSONException {
        // An unknown type name makes valueOf throw IllegalArgumentException, not JSONException.
        type = FeeScheduleType.valueOf(json.getString("type"));
        shortName = json.getString("shortName");
        name = json.getString("name");
        // Color.parseColor takes "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for
        // other text.
        lightColor = Color.parseColor(json.getString("lightColor"));
        commentButtonTitle = json.getString("commentButtonTitle");

        final JSONObject pointValuesJSONObject = json.getJSONObject("pointValues");
        for (Iterator<String> it = pointValuesJSONObject.keys(); it.hasNext(); ) {
            final String category = it.next();
            // Reading the value as a string and building a BigDecimal from it keeps the digits
            // exactly as written, which a double would not.
            defaultPointValues.put(PointValueCategory.valueOf(category), new BigDecimal(pointValuesJSONObject.getString(category)));
        }

        final JSONArray entriesJSONArray = json.getJSONArray("entries");
        for (int i = 0; i < entriesJSONArray.length(); i++) {
            // The entry gets this schedule before the constructor finishes; the entry's
            // constructor only stores it.
            final FeeScheduleEntry entry = new FeeScheduleEntry(this, entriesJSONArray.getJSONObject(i));
            entries.add(entry);
            entriesByNumber.put(entry.getNumber(), entry);
        }

        // The root paragraph is built with a null parent; its children get the root as parent as
        // the tree is built.
        paragraphs = json.has("paragraphs") ? new Paragraph(this, null, json.getJSONObject("paragraphs")) : null;
    }

    public @NonNull FeeScheduleType getType() {
        return type;
    }

    public @NonNull String getShortName() {
        return shortName;
    }

    public @NonNull String getName() {
        return name;
    }

    public @NonNull List<FeeScheduleEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public @NonNull Map<String, FeeScheduleEntry> getEntriesByNumber() {
        return Collections.unmodifiableMap(entriesByNumber);
    }

    /**
     * The root of the paragraph tree, or null when the schedule has no paragraphs.
     */
    public @Nullable Paragraph getParagraphs() {
        return paragraphs;
    }

    public int getLightColor() {
        return lightColor;
    }

    public @NonNull String getCommentButtonTitle() {
        return commentButtonTitle;
    }

    public @Nullable BigDecimal getDefaultPointValueForCategory(@NonNull PointValueCategory category) {
        return defaultPointValues.get(category);
    }

    public @Nullable BigDecimal getPointValueForCategory(@NonNull PointValueCategory category) {
        // A custom value wins; with neither a custom value nor a default, the result is null.
        final BigDecimal customPointValue = PointValueManager.getPointValue(this, category);
        return customPointValue != null ? customPointValue : getDefaultPointValueForCategory(category);
    }

    /**
     * A value equal to the default removes the custom one, so the schedule counts as not
     * customised again.
     */
    public void setPointValue(@NonNull BigDecimal pointValue, @NonNull PointValueCategory category) {
        final BigDecimal defaultPointValue = getDefaultPointValueForCategory(category);
        // compareTo ignores scale, so "0.90" entered against a default of "0.9" counts as the
        // default and removes the custom value.
        final boolean isDefault = defaultPointValue != null && defaultPointValue.compareTo(pointValue) == 0;
        PointValueManager.setPointValue(this, category, isDefault ? null : pointValue);
    }

    public boolean hasCustomPointValues() {
        // Only categories with a default are checked, so a custom value stored for any other
        // category does not count here.
        for (PointValueCategory category : defaultPointValues.keySet()) {
            if (PointValueManager.getPointValue(this, category) != null) {
                return true;
            }
        }

        return false;
    }

    // Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the short name is written, so unparcelling gives back the instance DataManager holds.
        dest.writeString(shortName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final static Creator<FeeSchedule> CREATOR = new Creator<FeeSchedule>() {
        public FeeSchedule createFromParcel(Parcel source) {
            // The short name read here is the one writeToParcel wrote; the result is the instance
            // DataManager holds for it.
            return DataManager.getFeeSchedule(source.readString());
        }

        public FeeSchedule[] newArray(int size) {
            return new FeeSchedule[size];
        }
    };
}
