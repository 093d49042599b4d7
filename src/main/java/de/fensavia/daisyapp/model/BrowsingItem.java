/*
 * Identifies one page the app can show: either a page of a fee schedule entry (regular, comment or
 * calculator view) or a paragraph of the bundled asset data. It also turns that page into a URL
 * that can be loaded. It can be built from an entry and a page type, from a Paragraph, or from a
 * string path. A string path is resolved through DataManager's lookup maps, so the data must be
 * loaded before that constructor runs. The path is the form the item travels in: writeToParcel
 * stores only the path, and CREATOR rebuilds the item from it. Equality rests on the entry, the
 * page type and the internal URL.
 */
package de.fensavia.daisyapp.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class BrowsingItem implements Parcelable {

    /**
     * Each page type maps to a short code, which is the last segment of an entry path; fromString
     * and toString convert between the two.
     */
    public enum PageType {
        REGULAR,
        COMMENT,
        CALCULATOR,
        DATA;

        private static final String REGULAR_STRING = "l";
        private static final String COMMENT_STRING = "h";
        private static final String COMMENT_ALTERNATIVE_STRING = "k";
        private static final String CALCULATOR_STRING = "r";
        private static final String DATA_STRING = "data";

        /**
         * Returns null for null or for any unknown code. Both "h" and "k" map to COMMENT, so
         * parsing "k" and printing the result gives back "h".
         */
        public
        @Nullable
        static PageType fromString(@Nullable String pageTypeString) {
            if (REGULAR_STRING.equals(pageTypeString)) {
                return REGULAR;
            } else if (COMMENT_STRING.equals(pageTypeString)) {
                return COMMENT;
            } else if (COMMENT_ALTERNATIVE_STRING.equals(pageTypeString)) {
                return COMMENT;
            } else if (CALCULATOR_STRING.equals(pageTypeString)) {
                return CALCULATOR;
            } else if (DATA_STRING.equals(pageTypeString)) {
                return DATA;

            }

            return null;
        }

        @Override
        public
        @Nullable
        String toString() {
            switch (this) {
                case REGULAR:
                    return REGULAR_STRING;
                case COMMENT:
                    return COMMENT_STRING;
                case CALCULATOR:
                    return CALCULATOR_STRING;
                case DATA:
                    return DATA_STRING;
                default:
                    return null;
            }
        }
    }

    /**
     * Prefix that turns a data path into a URL for a file in the app's assets folder; only data
     * items use it.
     */
    final private static String URL_PREFIX = "file:///android_asset/";

    final private FeeScheduleEntry entry;

    final private PageType pageType;
    final private Paragraph paragraph;

    /**
     * Always set: for entry items it is built by createPath, and for data items it is the
     * paragraph's path or the given path.
     */
    final private String path;
    /**
     * Set only for DATA items built from a paragraph or a data path; entry items get their URL
     * from the entry in getURL instead.
     */
    final private String internalURL;

    public BrowsingItem(@NonNull FeeScheduleEntry entry, @NonNull PageType pageType) {
        this.entry = entry;
        this.pageType = pageType;
        this.paragraph = null;
        this.path = createPath(entry, pageType);
        this.internalURL = null;
    }

    public BrowsingItem(@NonNull Paragraph paragraph) {
        this.entry = null;
        this.pageType = PageType.DATA;
        this.paragraph = paragraph;
        this.path = paragraph.getPath();
        this.internalURL = (URL_PREFIX + getPath());
    }

    /**
     * Constructs a new BrowsingItem from the given path by extracting the requested information from
     * the data managed by DataManager. The path is either a data path starting with "data" or
     * has the form "scheduleShortName/entryNumber/pageType".
     *
     * @param path a path, optionally starting with an entry or paragraph identifier prefix,
     *             which will be removed.
     * @throws InvalidPathException if schedule, entry or page type at path cannot be found
     */
    public BrowsingItem(@NonNull String path) throws InvalidPathException {
        if (path.startsWith(FeeScheduleEntry.getIdentifierPrefix())) {
            path = path.replace(FeeScheduleEntry.getIdentifierPrefix(), "");
        } else if (path.startsWith(Paragraph.getIdentifierPrefix())) {
            path = path.replace(Paragraph.getIdentifierPrefix(), "");
        }
        // A data path may carry a query or fragment. Uri.getPath strips it for the paragraph
        // lookup, while path and internalURL keep the full string. The paragraph is null if no
        // leaf paragraph has that path.
        if (path.startsWith("data")) {
            this.entry = null;
            this.pageType = PageType.DATA;
            this.path = path;
            this.internalURL = URL_PREFIX + path;
            this.paragraph = DataManager.getParagraph(Uri.parse(path).getPath());
        } else {
            // Example: "S/12/r" splits into schedule "S", entry number "12" and page type
            // CALCULATOR.
            final String parts[] = path.split("/");

            if (parts.length != 3) {
                throw new RuntimeException("Invalid path for BrowsingItem: \"" + path + "\".");
            }

            final String scheduleShortName = parts[0];
            final FeeSchedule schedule = DataManager.getFeeSchedulesByShortName().get(scheduleShortName);
            final String entryNumber = parts[1];
            final String pageTypeString = parts[2];
            // A missing schedule leaves entry null, so every failed lookup ends in the same
            // InvalidPathException below.
            final FeeScheduleEntry entry = schedule != null ? schedule.getEntriesByNumber().get(entryNumber) : null;
            final PageType pageType = PageType.fromString(pageTypeString);

            if (entry == null || pageType == null) {
                throw new InvalidPathException("Could not find schedule, entry and/or page type for path \"" + path + "\".");
            }

            this.entry = entry;
            this.pageType = pageType;
            this.paragraph = null;
            // The stored path is rebuilt from the entry instead of being kept as given, so the
            // page type segment is normalized, e.g. "k" becomes "h".
            this.path = createPath(entry, pageType);
            this.internalURL = null;
        }
    }

    public @Nullable FeeScheduleEntry getEntry() {
        return entry;
    }

    public @NonNull PageType getPageType() {
        return pageType;
    }

    public @Nullable Paragraph getParagraph() {
        return paragraph;
    }

    public @NonNull String getPath() {
        return path;
    }

    /**
     * Entry items take the URL for their page type from the entry, and an entry item with page
     * type DATA returns null. Items without an entry return internalURL.
     */
    public @Nullable String getURL() {
        if (entry != null) {
            switch (pageType) {
                case REGULAR:
                    return entry.getURL();
                case COMMENT:
                    return entry.getCommentURL();
                case CALCULATOR:
                    return entry.getCalculatorURL();
                default:
                    return null;
            }
        } else {
            return internalURL;
        }
    }

    // Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the path is written. createFromParcel resolves it again through DataManager, so
        // unparcelling needs the data loaded and the entry or paragraph still present.
        dest.writeString(getPath());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public final static Creator<BrowsingItem> CREATOR = new Creator<BrowsingItem>() {
        public BrowsingItem createFromParcel(Parcel source) {
            final String path = source.readString();
            try {
                return new BrowsingItem(path);
            } catch (InvalidPathException e) {
                // A Parcelable creator cannot throw checked exceptions, so an unresolvable path
                // becomes an unchecked failure.
                throw new RuntimeException(e);
            }
        }

        public BrowsingItem[] newArray(int size) {
            return new BrowsingItem[size];
        }
    };

    // equals

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final BrowsingItem that = (BrowsingItem) o;

        // Equality compares entry, page type and internalURL, as hashCode does.
        if (entry != null ? !entry.equals(that.entry) : that.entry != null) return false;
        if (pageType != that.pageType) return false;
        return internalURL != null ? internalURL.equals(that.internalURL) : that.internalURL == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using the usual multiplier 31, so
        // equal items get equal hashes.
        int result = entry != null ? entry.hashCode() : 0;
        result = 31 * result + (pageType != null ? pageType.hashCode() : 0);
        result = 31 * result + (internalURL != null ? internalURL.hashCode() : 0);
        return result;
    }

    // INTERNAL

    private String createPath(FeeScheduleEntry entry, PageType pageType) {
        return entry.getIdentifier() + "/" + pageType.toString();
    }

    // Exceptions

    final public static class InvalidPathException extends Exception {
        public InvalidPathException(String detailMessage) {
            super(detailMessage);
        }
    }
}
