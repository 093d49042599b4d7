/*
 * Holds the app's bundled catalogue in static fields. loadDataIfNeeded reads data/index.json from
 * the assets once, stores its version strings and links, and builds the FeeSchedule list. Every
 * getter throws until that load has run. The filtered lists and the lookup maps by short name,
 * paragraph path and paragraph index are built from the schedule list on first request and then
 * cached. Entry identifiers and paragraph paths are resolved here, and BrowsingItem relies on that
 * to rebuild items from paths.
 */
package de.fensavia.daisyapp.model;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataManager {

    private static final String TAG = DataManager.class.getName();

    /**
     * Null until loadDataIfNeeded has built it; its non-null value is the loaded marker checked by
     * the loader and by getFeeSchedules.
     */
    private static List<FeeSchedule> feeSchedules;
    /**
     * This field and the caches below stay null until first requested and are never cleared
     * afterwards.
     */
    private static List<FeeSchedule> gkvFeeSchedules;
    private static List<FeeSchedule> pkvFeeSchedules;
    private static Map<String, FeeSchedule> feeSchedulesByShortName;
    private static Map<String, Paragraph> paragraphsByPath;
    private static Map<Integer, Paragraph> paragraphsByIndex;
    private static String daisyVersion;
    private static String daisyVersionLong;
    private static String pointValuesUpdated;
    private static Uri daisyWebsiteURL;
    private static Uri termsURL;
    private static Uri privacyURL;

    private static final String DAISY_VERSION_KEY = "version";
    private static final String DAISY_VERSION_LONG_KEY = "versionLong";
    private static final String POINT_VALUES_UPDATED_KEY = "pointValuesUpdated";
    private static final String DAISY_WEBSITE_URL_KEY = "daisyWebsiteURL";
    private static final String TERMS_URL_KEY = "termsURL";
    private static final String PRIVACY_URL_KEY = "privacyURL";
    private static final String FEE_SCHEDULES_KEY = "feeSchedules";

    /**
     * Does nothing once the schedule list exists, so calls from several places parse the file only
     * once.
     */
    public static void loadDataIfNeeded(@NonNull Context context) {
        if (feeSchedules != null) {
            return;
        }

        Log.v(TAG, "Loading JSON");

        final InputStream inputStream;

        try {
            // A missing or unreadable asset is rethrown unchecked, so the failure surfaces at the
            // first call.
            inputStream = context.getAssets().open("data/index.json");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        final StringBuilder sb = new StringBuilder();
        try {
            final Reader r = new InputStreamReader(inputStream, "UTF-8");
            // Reads the whole file into memory in chunks of 4096 chars; read returns -1 at the end
            // of the stream.
            final char buf[] = new char[4 * 1024];
            int count;
            while ((count = r.read(buf)) != -1) {
                sb.append(buf, 0, count);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The stream is closed even when reading fails, and an error while closing is ignored.
            try {
                inputStream.close();
            } catch (IOException e) { } // ignore
        }

        final String jsonData = sb.toString();

        Log.v(TAG, "JSON loaded");

        try {
            final JSONObject indexJSONObject = new JSONObject(jsonData);

            // getString throws JSONException when a key is missing, so every key read below is
            // required and ends up rethrown unchecked.
            daisyVersion = indexJSONObject.getString(DAISY_VERSION_KEY);
            daisyVersionLong = indexJSONObject.getString(DAISY_VERSION_LONG_KEY);
            pointValuesUpdated = indexJSONObject.getString(POINT_VALUES_UPDATED_KEY);

            daisyWebsiteURL = Uri.parse(indexJSONObject.getString(DAISY_WEBSITE_URL_KEY));
            termsURL = Uri.parse(indexJSONObject.getString(TERMS_URL_KEY));
            privacyURL = Uri.parse(indexJSONObject.getString(PRIVACY_URL_KEY));

            final JSONArray feeSchedulesJSONArray = indexJSONObject.getJSONArray(FEE_SCHEDULES_KEY);
            // Schedules keep the order of the JSON array, and the filtered lists keep that order
            // too.
            feeSchedules = new ArrayList<>(feeSchedulesJSONArray.length());

            for (int i = 0; i < feeSchedulesJSONArray.length(); i++) {
                final JSONObject scheduleJSONObject = feeSchedulesJSONArray.getJSONObject(i);

                final FeeSchedule feeSchedule = new FeeSchedule(scheduleJSONObject);
                feeSchedules.add(feeSchedule);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Like the other metadata getters, this fails at once instead of returning null when called
     * before loading.
     */
    public static @NonNull String getDaisyVersion() {
        if (daisyVersion == null) {
            throw new RuntimeException("You need to load the data first!");
        }

        return daisyVersion;
    }

    public static @NonNull String getDaisyVersionLong() {
        if (daisyVersionLong == null) {
            throw new RuntimeException("You need to load the data first!");
        }

        return daisyVersionLong;
    }

    public static @NonNull String getPointValuesUpdated() {
        if (pointValuesUpdated == null) {
            throw new RuntimeException("You need to load the data first!");
        }

        return pointValuesUpdated;
    }

    public static @NonNull Uri getDaisyWebsiteURL() {
        if (daisyWebsiteURL == null) {
            throw new RuntimeException("You need to load the data first!");
        }

        return daisyWebsiteURL;
    }

    public static @NonNull Uri getTermsURL() {
        if (termsURL == null) {
            throw new RuntimeException("You need to load the data first!");
        }

        return termsURL;
    }

    public static @NonNull Uri getPrivacyURL() {
        if (privacyURL == null) {
            throw new RuntimeException("You need to load the data first!");
        }

        return privacyURL;
    }

    public static @NonNull List<FeeSchedule> getFeeSchedules() {
        if (feeSchedules == null) {
            throw new RuntimeException("You need to load the data first!");
        }

        // Returns a read-only view, so callers cannot change the shared list.
        return Collections.unmodifiableList(feeSchedules);
    }

    public static @NonNull List<FeeSchedule> getGkvFeeSchedules() {
        if (gkvFeeSchedules == null) {
            // Computed once from the full list and then cached; it goes through getFeeSchedules,
            // so it also throws before loading.
            gkvFeeSchedules = getFeeSchedules(FeeSchedule.FeeScheduleType.GKV);
        }

        return Collections.unmodifiableList(gkvFeeSchedules);
    }

    public static @NonNull List<FeeSchedule> getPkvFeeSchedules() {
        if (pkvFeeSchedules == null) {
            pkvFeeSchedules = getFeeSchedules(FeeSchedule.FeeScheduleType.PKV);
        }

        return Collections.unmodifiableList(pkvFeeSchedules);
    }

    /**
     * Collects the schedules of one type in load order; the result is an empty list if none match.
     */
    private static @NonNull
    List<FeeSchedule> getFeeSchedules(FeeSchedule.FeeScheduleType feeScheduleType) {
        final List<FeeSchedule> schedules = new ArrayList<>();

        for (FeeSchedule schedule : getFeeSchedules()) {
            if (schedule.getType() == feeScheduleType) {
                schedules.add(schedule);
            }
        }

        return Collections.unmodifiableList(schedules);
    }

    public static @NonNull
    Map<String, FeeSchedule> getFeeSchedulesByShortName() {
        // If two schedules share a short name, the later one in the list replaces the earlier one.
        if (feeSchedulesByShortName == null) {
            final List<FeeSchedule> feeSchedules = getFeeSchedules();

            feeSchedulesByShortName = new HashMap<>(feeSchedules.size());

            for (FeeSchedule feeSchedule : feeSchedules) {
                feeSchedulesByShortName.put(feeSchedule.getShortName(), feeSchedule);
            }
        }

        return Collections.unmodifiableMap(feeSchedulesByShortName);
    }

    public static @Nullable
    FeeSchedule getFeeSchedule(@NonNull String shortName) {
        return getFeeSchedulesByShortName().get(shortName);
    }

    public static @NonNull FeeScheduleEntry getFeeScheduleEntry(@NonNull String entryIdentifier) throws InvalidEntryIdentifierException {
        // Removes the prefix wherever it occurs, then expects exactly "shortName/number". Example:
        // "ABC/12" resolves schedule "ABC" and then its entry "12". split drops trailing empty
        // parts, so "ABC/" yields one part and fails the length check.
        final String entryIdentifierWithoutPrefix = entryIdentifier.replace(FeeScheduleEntry.getIdentifierPrefix(), "");
        final String entryIdentifierSplit[] = entryIdentifierWithoutPrefix.split("/");

        if (entryIdentifierSplit.length != 2) {
            throw new InvalidEntryIdentifierException("Entry identifier '" + entryIdentifierWithoutPrefix + "' has invalid format");
        }

        final FeeSchedule schedule = getFeeSchedule(entryIdentifierSplit[0]);
        if (schedule == null) {
            throw new InvalidEntryIdentifierException("Could not find schedule with shortname '" + entryIdentifierSplit[0] + "' for entry identifier '" + entryIdentifierWithoutPrefix + "'");
        }

        final FeeScheduleEntry entry = schedule.getEntriesByNumber().get(entryIdentifierSplit[1]);
        if (entry == null) {
            throw new InvalidEntryIdentifierException("Could not find entry in fee schedule '" + schedule.getShortName() + "' for entry identifier '" + entryIdentifierWithoutPrefix + "'");
        }

        return entry;
    }

    public static @NonNull
    Map<String, Paragraph> getParagraphsByPath() {
        if (paragraphsByPath == null) {
            paragraphsByPath = new HashMap<>();

            for (FeeSchedule schedule : getFeeSchedules()) {
                // Schedules without paragraphs add nothing to the map.
                final Paragraph rootParagraph = schedule.getParagraphs();
                if (rootParagraph == null) {
                    continue;
                }

                // On equal paths, a later schedule's paragraph overwrites the earlier one.
                paragraphsByPath.putAll(getParagraphsByPath(rootParagraph));
            }
        }

        return Collections.unmodifiableMap(paragraphsByPath);
    }

    public static @NonNull
    Map<Integer, Paragraph> getParagraphsByIndex() {
        if (paragraphsByIndex == null) {
            paragraphsByIndex = new HashMap<>();

            for (FeeSchedule schedule : getFeeSchedules()) {
                final Paragraph rootParagraph = schedule.getParagraphs();
                if (rootParagraph == null) {
                    continue;
                }

                paragraphsByIndex.putAll(getParagraphsByIndex(rootParagraph));
            }
        }

        return Collections.unmodifiableMap(paragraphsByIndex);
    }

    public static @Nullable
    Paragraph getParagraph(@NonNull String path) {
        // Only leaf paragraphs that have a path can be found; group paragraphs give null.
        return getParagraphsByPath().get(path);
    }

    public static @Nullable
    Paragraph getParagraph(int index) {
        // The int is boxed to an Integer for the map lookup; an unknown index gives null.
        return getParagraphsByIndex().get(index);
    }

    /**
     * Walks the paragraph tree below rootParagraph. A node with content is a group whose children
     * are searched; a node without content is a leaf, stored under its path if it has one.
     * Example: a root with leaf A (path p) and group B holding leaf C (path q) gives {p: A, q: C}.
     */
    private static @NonNull
    Map<String, Paragraph> getParagraphsByPath(@NonNull Paragraph rootParagraph) {
        final Map<String, Paragraph> paragraphs = new HashMap<>();

        // only leaf paragraphs are mapped by their path
        if (rootParagraph.getContent() != null) {
            for (Paragraph childParagraph : rootParagraph.getContent()) {
                paragraphs.putAll(getParagraphsByPath(childParagraph));
            }
        } else if (rootParagraph.getPath() != null) {
            paragraphs.put(rootParagraph.getPath(), rootParagraph);
        }

        return paragraphs;
    }

    /**
     * Unlike the path map, this stores every node under its index, groups and the root included.
     * The parent goes in first, so a descendant with the same index replaces it.
     */
    private static Map<Integer, Paragraph> getParagraphsByIndex(Paragraph rootParagraph) {
        final Map<Integer, Paragraph> paragraphs = new HashMap<>();

        paragraphs.put(rootParagraph.getIndex(), rootParagraph);

        if (rootParagraph.getContent() != null) {
            for (Paragraph childParagraph : rootParagraph.getContent()) {
                paragraphs.putAll(getParagraphsByIndex(childParagraph));
            }
        }

        return paragraphs;
    }

    public final static class InvalidEntryIdentifierException extends Exception {
        public InvalidEntryIdentifierException(String detailMessage) {
            super(detailMessage);
        }
    }
}
