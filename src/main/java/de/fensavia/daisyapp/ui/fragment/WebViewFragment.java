package de.fensavia.daisyapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.fensavia.daisyapp.model.BrowsingItem;
import de.fensavia.daisyapp.model.FeeSchedule;
import de.fensavia.daisyapp.model.FeeScheduleEntry;
import de.fensavia.daisyapp.model.Paragraph;
import de.fensavia.daisyapp.ui.activity.CalculatorSettingActivity;
import de.fensavia.daisyapp.ui.activity.TextSizeSettingActivity;
import de.fensavia.daisyapp.ui.activity.WebViewActivity;
import de.fensavia.daisyapp.util.HistoryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows entry, paragraph and info pages in a WebView, starting with the "browsingItem" argument.
 * Links in the pages to entries and paragraphs open them here; back and forward move through what
 * this screen has shown. Pages are recorded in the history and set the host's title, except on
 * info pages ("isInfoPage").
 */
public class WebViewFragment extends Fragment {

    public interface OnBrowsingItemChangedListener {
        void onBrowsingItemChanged();
    }

    private static final String TAG = WebViewFragment.class.getName();

    /**
     * The calculator page's link to the point value setting.
     */
    private static final String POINT_VALUE_LINK = "daisy://punktwert";

    private final List<BrowsingItem> mShownItems = new ArrayList<>();
    private int mShownIndex = -1;
    private boolean mIsInfoPage;
    private WebView mWebView;
    private OnBrowsingItemChangedListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(requireContext());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openLink(url);
            }
        });

        if (mShownIndex >= 0) {
            display(false);
        } else if (getArguments() != null) {
            mIsInfoPage = getArguments().getBoolean("isInfoPage", false);
            final BrowsingItem startItem = getArguments().getParcelable("browsingItem");
            if (startItem != null) {
                show(startItem);
            }
        }

        return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.getSettings().setTextZoom(TextSizeSettingActivity.getTextZoom(requireContext()));
    }

    public @Nullable BrowsingItem getCurrentBrowsingItem() {
        return mShownIndex >= 0 ? mShownItems.get(mShownIndex) : null;
    }

    public void setOnBrowsingItemChangedListener(OnBrowsingItemChangedListener listener) {
        mListener = listener;
    }

    /**
     * Shows the current entry as another page type.
     */
    public void switchToPageType(BrowsingItem.PageType pageType) {
        final BrowsingItem currentItem = getCurrentBrowsingItem();
        if (currentItem != null && currentItem.getEntry() != null && currentItem.getPageType() != pageType) {
            show(new BrowsingItem(currentItem.getEntry(), pageType));
        }
    }

    public boolean hasNextItem() {
        return getNeighbourItem(1) != null;
    }

    public boolean hasPreviousItem() {
        return getNeighbourItem(-1) != null;
    }

    public void showNextItem() {
        showNeighbourItem(1);
    }

    public void showPreviousItem() {
        showNeighbourItem(-1);
    }

    public boolean hasPreviousItemInHistory() {
        return mShownIndex > 0;
    }

    public boolean hasNextItemInHistory() {
        return mShownIndex < mShownItems.size() - 1;
    }

    public void goBackInHistory() {
        if (hasPreviousItemInHistory()) {
            mShownIndex--;
            display(true);
        }
    }

    public void goForwardInHistory() {
        if (hasNextItemInHistory()) {
            mShownIndex++;
            display(true);
        }
    }

    /**
     * Shows the current item again, e.g. after its point value changed.
     */
    public void refresh() {
        if (getCurrentBrowsingItem() != null) {
            display(false);
        }
    }

    /**
     * Shows a new item after the current one; items shown after the current one are dropped, as
     * in a browser.
     */
    private void show(BrowsingItem item) {
        mShownItems.subList(mShownIndex + 1, mShownItems.size()).clear();
        mShownItems.add(item);
        mShownIndex++;
        display(true);
    }

    private void display(boolean record) {
        final BrowsingItem item = getCurrentBrowsingItem();

        if (item.getPageType() == BrowsingItem.PageType.CALCULATOR) {
            mWebView.loadDataWithBaseURL(item.getURL(), getCalculatorPage(item.getEntry()), "text/html", "UTF-8", null);
        } else {
            mWebView.loadUrl(item.getURL());
        }

        if (!mIsInfoPage) {
            if (record) {
                HistoryManager.addToHistory(item);
            }
            if (item.getEntry() != null) {
                requireActivity().setTitle(item.getEntry().getDisplayNumber() + " " + item.getEntry().getFeeSchedule().getShortName());
            } else if (item.getParagraph() != null) {
                requireActivity().setTitle(item.getParagraph().getName());
            }
        }

        if (mListener != null) {
            mListener.onBrowsingItemChanged();
        }
        requireActivity().invalidateOptionsMenu();
    }

    private void showNeighbourItem(int step) {
        final BrowsingItem neighbour = getNeighbourItem(step);
        if (neighbour != null) {
            show(neighbour);
        }
    }

    /**
     * The neighbouring entry of the schedule (as the same page type where it has one), or the
     * neighbouring leaf paragraph; null at the ends.
     */
    private @Nullable BrowsingItem getNeighbourItem(int step) {
        final BrowsingItem item = getCurrentBrowsingItem();

        if (item != null && item.getEntry() != null) {
            final List<FeeScheduleEntry> entries = item.getEntry().getFeeSchedule().getEntries();
            final int index = entries.indexOf(item.getEntry()) + step;
            if (index < 0 || index >= entries.size()) {
                return null;
            }

            final BrowsingItem neighbour = new BrowsingItem(entries.get(index), item.getPageType());
            return neighbour.getURL() != null ? neighbour : new BrowsingItem(entries.get(index), BrowsingItem.PageType.REGULAR);
        } else if (item != null && item.getParagraph() != null) {
            final List<Paragraph> leaves = new ArrayList<>();
            addLeaves(item.getParagraph().getFeeSchedule().getParagraphs(), leaves);
            final int index = leaves.indexOf(item.getParagraph()) + step;
            return index >= 0 && index < leaves.size() ? new BrowsingItem(leaves.get(index)) : null;
        }

        return null;
    }

    private static void addLeaves(Paragraph paragraph, List<Paragraph> leaves) {
        if (paragraph.getContent() == null) {
            leaves.add(paragraph);
        } else {
            for (Paragraph child : paragraph.getContent()) {
                addLeaves(child, leaves);
            }
        }
    }

    /**
     * Opens links to entries and paragraphs here and the point value link in its setting; a link
     * to something the data does not have does nothing. Other links load as usual.
     */
    private boolean openLink(String url) {
        if (url.startsWith(POINT_VALUE_LINK)) {
            final FeeScheduleEntry entry = getCurrentBrowsingItem().getEntry();
            final Intent intent = new Intent(getActivity(), CalculatorSettingActivity.class);
            intent.putExtra("feeSchedule", entry.getFeeSchedule());
            intent.putExtra("pointValueCategory", entry.getPointValueCategory());
            // Started from the activity, so its onActivityResult gets the request code as it is.
            requireActivity().startActivityForResult(intent, WebViewActivity.NEEDS_REFRESH_OPTION);
            return true;
        }

        if (url.startsWith(FeeScheduleEntry.getIdentifierPrefix()) || url.startsWith(Paragraph.getIdentifierPrefix())) {
            try {
                show(new BrowsingItem(url));
            } catch (BrowsingItem.InvalidPathException | RuntimeException e) {
                Log.w(TAG, "No page for link " + url, e);
            }
            return true;
        }

        return false;
    }

    /**
     * The entry's points, the point value of its category and the fee computed from them.
     */
    private static String getCalculatorPage(FeeScheduleEntry entry) {
        final FeeSchedule feeSchedule = entry.getFeeSchedule();
        return String.format(Locale.GERMAN, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + "<h3>%s %s</h3><p>%s</p><table>"
                + "<tr><td>Punkte</td><td>%s</td></tr>"
                + "<tr><td>Punktwert</td><td><a href=\"%s\">%.4f €</a></td></tr>"
                + "<tr><td><b>Betrag</b></td><td><b>%.2f €</b></td></tr>"
                + "</table></body></html>",
            entry.getDisplayNumber(), feeSchedule.getShortName(), entry.getName(), entry.getPoints().toPlainString(),
            POINT_VALUE_LINK, feeSchedule.getPointValueForCategory(entry.getPointValueCategory()), entry.getFee());
    }
}
