package de.fensavia.daisyapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fensavia.daisyapp.DaisyApplication;
import de.fensavia.daisyapp.model.BrowsingItem;
import de.fensavia.daisyapp.model.FeeScheduleEntry;
import de.fensavia.daisyapp.model.Paragraph;

/**
 * How the managers store an entry or a paragraph: by the path of its BrowsingItem, which resolves
 * back to the instance DataManager holds.
 */
final class StoredItems {

    private StoredItems() {
    }

    static @NonNull SharedPreferences getPreferences(@NonNull Context context) {
        return context.getSharedPreferences(DaisyApplication.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static @NonNull String getKey(@NonNull Object item) {
        if (item instanceof Paragraph) {
            return new BrowsingItem((Paragraph) item).getPath();
        }

        return new BrowsingItem((FeeScheduleEntry) item, BrowsingItem.PageType.REGULAR).getPath();
    }

    /**
     * The entry or paragraph stored under the key, or null where the data no longer has it.
     */
    static @Nullable Object getItem(@NonNull String key) {
        final BrowsingItem browsingItem = getBrowsingItem(key);
        if (browsingItem == null) {
            return null;
        }

        return browsingItem.getEntry() != null ? browsingItem.getEntry() : browsingItem.getParagraph();
    }

    static @Nullable BrowsingItem getBrowsingItem(@NonNull String path) {
        try {
            return new BrowsingItem(path);
        } catch (BrowsingItem.InvalidPathException | RuntimeException e) {
            return null;
        }
    }
}
