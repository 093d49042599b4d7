/*
 * Fills an info screen with eight fixed rows chosen by position: a header with the app and data
 * versions, six text rows that open activities or web pages, and a social page row.
 * getItemViewType maps each position to one of three layouts, onCreateViewHolder inflates it, and
 * onBindViewHolder sets text and a click listener for that position. The constructor calls
 * DataManager.loadDataIfNeeded first, since the header and the terms and privacy rows read from
 * DataManager.
 */
package de.fensavia.daisyapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.BuildConfig;
import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.DataManager;
import de.fensavia.daisyapp.ui.activity.ImprintActivity;
import de.fensavia.daisyapp.ui.activity.InfoWebViewActivity;
import de.fensavia.daisyapp.ui.activity.SubscriptionInfoActivity;
import de.fensavia.daisyapp.ui.activity.TextSizeSettingActivity;

public class RecyclerViewInfoAdapter extends RecyclerView.Adapter<RecyclerViewInfoAdapter.SimpleViewHolder> {

    /**
     * Holds views from whichever of the three layouts was inflated; findViewById gives null for
     * any id that layout lacks.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView appVersionTextView;
        public final TextView daisyVersionTextView;
        public final LinearLayout linearLayout;

        public SimpleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.list_item_title);
            linearLayout = view.findViewById(R.id.list_item_linear_layout);
            appVersionTextView = view.findViewById(R.id.app_version);
            daisyVersionTextView = view.findViewById(R.id.daisy_version);
        }
    }

    private final Context mContext;
    /**
     * View type codes shared by getItemViewType and onCreateViewHolder.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_LIST_ITEM = 1;
    private final int TYPE_FACEBOOK = 2;


    public RecyclerViewInfoAdapter(Context context) {
        mContext = context;
        DataManager.loadDataIfNeeded(context);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The header layout is the default, used for TYPE_HEADER and any other unmatched type.
        int layoutId = R.layout.info_header_view;

        if (viewType == TYPE_LIST_ITEM) {
            layoutId = R.layout.info_list_item;
        } else if (viewType == TYPE_FACEBOOK) {
            layoutId = R.layout.info_facebook_item;
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(layoutId, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is the header, 1 to 6 are text rows and 7 is the social row; with a count of
        // 8, the super call is never reached.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position < 7) {
            return TYPE_LIST_ITEM;
        } else if (position == 7) {
            return TYPE_FACEBOOK;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // Falls back to the title when the layout has no list_item_linear_layout.
        View itemClickElement = (holder.linearLayout != null) ? holder.linearLayout : holder.title;

        // The header only sets text and gets no click listener.
        if (position == 0) {
            // Shows the version name followed by the version code in brackets.
            holder.appVersionTextView.setText("Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");

            holder.daisyVersionTextView.setText("Stand " + DataManager.getDaisyVersionLong());

        } else if (position == 1) {
            holder.title.setText(mContext.getString(R.string.info_imprint));

            // Set on every bind; each replaces the listener a recycled row had for its previous
            // position.
            itemClickElement.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, ImprintActivity.class);
                mContext.startActivity(intent);
            });
        } else if (position == 2) {
            holder.title.setText(mContext.getString(R.string.info_why_daisy));

            itemClickElement.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, InfoWebViewActivity.class);
                intent.putExtra("title", mContext.getString(R.string.info_why_daisy));
                // Path of a bundled page, passed with a title to InfoWebViewActivity.
                intent.putExtra("path", "data/app/info/warum.html");
                mContext.startActivity(intent);
            });
        } else if (position == 3) {
            holder.title.setText(mContext.getString(R.string.info_how_it_works));

            itemClickElement.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, InfoWebViewActivity.class);
                intent.putExtra("title", mContext.getString(R.string.info_how_it_works));
                intent.putExtra("path", "data/app/info/wiefunktioniert.html");
                mContext.startActivity(intent);
            });
        } else if (position == 4) {
            holder.title.setText(mContext.getString(R.string.info_text_size));

            itemClickElement.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, TextSizeSettingActivity.class);
                mContext.startActivity(intent);
            });
        } else if (position == 5) {
            holder.title.setText(mContext.getString(R.string.subscription_info_agb));

            itemClickElement.setOnClickListener(view -> {
                // Opens DataManager's terms address in whatever app handles ACTION_VIEW for it;
                // the privacy row does the same.
                Intent intent = new Intent(Intent.ACTION_VIEW, DataManager.getTermsURL());
                mContext.startActivity(intent);
            });

        } else if (position == 6) {
            holder.title.setText(mContext.getString(R.string.subscription_info_privacy));

            itemClickElement.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, DataManager.getPrivacyURL());
                mContext.startActivity(intent);
            });
        } else if (position == 7) {
            // This row sets no text; its layout supplies what is shown.
            itemClickElement.setOnClickListener(view -> {
                // Passed as the page part of the address that newFacebookIntent builds.
                Intent intent = newFacebookIntent(mContext.getPackageManager(), "100000000000001");
                mContext.startActivity(intent);
            });
        }
    }

    /**
     * Starts SubscriptionInfoActivity with no extras; the view argument is not read.
     */
    private void openSubscriptionInfo(View view) {
        Intent intent = new Intent(mContext, SubscriptionInfoActivity.class);
        mContext.startActivity(intent);
    }

    // Opens the page in the Facebook app if installed, otherwise in the browser
    private Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri;
        try {
            // getPackageInfo throws NameNotFoundException when the package isn't installed, which
            // selects the web address; the url argument is appended unchanged to either base.
            pm.getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://page/" + url);
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse("https://www.facebook.com/" + url);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    public int getItemCount() {
        // Fixed at eight to match the positions handled in getItemViewType and onBindViewHolder.
        return 8;
    }
}
