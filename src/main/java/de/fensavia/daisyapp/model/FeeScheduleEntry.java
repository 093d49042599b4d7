package de.fensavia.daisyapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One numbered entry of a fee schedule. It has a regular page, and a comment page and a fee
 * calculator only where the data gives a comment page and points.
 */
public final class FeeScheduleEntry implements Parcelable, FavoriteItem, NoteItem {

    /**
     * Links in the pages to an entry are this prefix followed by "shortName/number/pageType".
     */
    private static final String IDENTIFIER_PREFIX = "daisy://eintrag/";
    private static final String URL_PREFIX = "file:///android_asset/";
    private static final String CALCULATOR_URL_PREFIX = URL_PREFIX + "rechner/";

    private final FeeSchedule feeSchedule;
    private final String number;
    private final String displayNumber;
    private final String name;
    private final String page;
    private final String commentPage;
    private final BigDecimal points;
    private final FeeSchedule.PointValueCategory pointValueCategory;

    FeeScheduleEntry(@NonNull FeeSchedule feeSchedule, @NonNull JSONObject json) throws JSONException {
        this.feeSchedule = feeSchedule;
        number = json.getString("number");
        displayNumber = json.optString("displayNumber", number);
        name = json.getString("name");
        page = json.getString("page");
        commentPage = json.has("commentPage") ? json.getString("commentPage") : null;
        points = json.has("points") ? new BigDecimal(json.getString("points")) : null;
        pointValueCategory = json.has("category") ? FeeSchedule.PointValueCategory.valueOf(json.getString("category")) : null;
    }

    public static @NonNull String getIdentifierPrefix() {
        return IDENTIFIER_PREFIX;
    }

    /**
     * "shortName/number", the form DataManager.getFeeScheduleEntry reads.
     */
    public @NonNull String getIdentifier() {
        return feeSchedule.getShortName() + "/" + number;
    }

    public @NonNull FeeSchedule getFeeSchedule() {
        return feeSchedule;
    }

    public @NonNull String getNumber() {
        return number;
    }

    public @NonNull String getDisplayNumber() {
        return displayNumber;
    }

    public @NonNull String getName() {
        return name;
    }

    public @NonNull String getURL() {
        return URL_PREFIX + page;
    }

    public @Nullable String getCommentURL() {
        return commentPage != null ? URL_PREFIX + commentPage : null;
    }

    /**
     * The calculator page is made by the app from the points, so its URL only names it.
     */
    public @Nullable String getCalculatorURL() {
        return points != null ? CALCULATOR_URL_PREFIX + getIdentifier() : null;
    }

    public @Nullable BigDecimal getPoints() {
        return points;
    }

    public @Nullable FeeSchedule.PointValueCategory getPointValueCategory() {
        return pointValueCategory;
    }

    /**
     * Points times the point value of the entry's category, rounded half up to cents.
     */
    public @NonNull BigDecimal getFee() {
        return points.multiply(feeSchedule.getPointValueForCategory(pointValueCategory)).setScale(2, RoundingMode.HALF_UP);
    }

    // Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the identifier is written, so unparcelling gives back the instance DataManager holds.
        dest.writeString(getIdentifier());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final static Creator<FeeScheduleEntry> CREATOR = new Creator<FeeScheduleEntry>() {
        public FeeScheduleEntry createFromParcel(Parcel source) {
            try {
                return DataManager.getFeeScheduleEntry(source.readString());
            } catch (DataManager.InvalidEntryIdentifierException e) {
                throw new RuntimeException(e);
            }
        }

        public FeeScheduleEntry[] newArray(int size) {
            return new FeeScheduleEntry[size];
        }
    };
}
