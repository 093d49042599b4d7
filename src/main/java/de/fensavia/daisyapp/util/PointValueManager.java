package de.fensavia.daisyapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;

import de.fensavia.daisyapp.model.DataManager;
import de.fensavia.daisyapp.model.FeeSchedule;

/**
 * The custom point values of the user and the version of the data for which the start-up alert
 * about changed default point values was last handled, kept in the preferences.
 */
public final class PointValueManager {

    private static final String UPDATE_ALERT_SHOWN_KEY = "pointValueUpdateAlertShownForVersion";
    private static final String POINT_VALUE_KEY_PREFIX = "pointValue.";

    private static SharedPreferences preferences;

    private PointValueManager() {
    }

    public static void init(@NonNull Context context) {
        preferences = StoredItems.getPreferences(context);
    }

    public static @Nullable String getUpdateAlertShownForVersion() {
        return preferences.getString(UPDATE_ALERT_SHOWN_KEY, null);
    }

    public static void setUpdateAlertShownForVersion(@Nullable String version) {
        preferences.edit().putString(UPDATE_ALERT_SHOWN_KEY, version).apply();
    }

    /**
     * The data version in which the default point values last changed.
     */
    public static @NonNull String getDefaultPointValuesUpdatedInVersion() {
        return DataManager.getPointValuesUpdated();
    }

    public static @Nullable BigDecimal getPointValue(@NonNull FeeSchedule feeSchedule, @NonNull FeeSchedule.PointValueCategory category) {
        final String pointValue = preferences.getString(getPointValueKey(feeSchedule, category), null);
        return pointValue != null ? new BigDecimal(pointValue) : null;
    }

    /**
     * A null value removes the custom one.
     */
    public static void setPointValue(@NonNull FeeSchedule feeSchedule, @NonNull FeeSchedule.PointValueCategory category, @Nullable BigDecimal pointValue) {
        preferences.edit().putString(getPointValueKey(feeSchedule, category), pointValue != null ? pointValue.toPlainString() : null).apply();
    }

    private static String getPointValueKey(FeeSchedule feeSchedule, FeeSchedule.PointValueCategory category) {
        return POINT_VALUE_KEY_PREFIX + feeSchedule.getShortName() + "." + category.name();
    }
}
