/*
 * Shows five fixed link rows, one per position, and each opens a web address with ACTION_VIEW. The
 * terms and privacy rows use DataManager's addresses; the other rows are two Google Play help rows
 * that share one page, then an account page. All rows share one view type and one layout. The
 * constructor calls DataManager.loadDataIfNeeded before any binding, since two rows read their
 * addresses from it.
 */
package de.fensavia.daisyapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.DataManager;

public class RecyclerViewSubscriptionInfoAdapter extends RecyclerView.Adapter<RecyclerViewSubscriptionInfoAdapter.SimpleViewHolder> {

    /**
     * Same fields as the info adapter's holder; any id missing from the single list layout leaves
     * its field null.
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
    private final int TYPE_LIST_ITEM = 1;


    public RecyclerViewSubscriptionInfoAdapter(Context context) {
        mContext = context;
        DataManager.loadDataIfNeeded(context);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored; every row uses this layout.
        int layoutId = R.layout.subscription_info_list_item;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(layoutId, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {

        // Always the one list type, so any holder can be recycled into any row.
        return  TYPE_LIST_ITEM;

    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {


        // Falls back to the title when the layout has no list_item_linear_layout.
        View itemClickElement = (holder.linearLayout != null) ? holder.linearLayout : holder.title;

        if (position == 0) {
            holder.title.setText(mContext.getString(R.string.subscription_info_agb));

            // Each bind replaces the listener left on a recycled row.
            itemClickElement.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, DataManager.getTermsURL());
                mContext.startActivity(intent);
            });

        } else if (position == 1) {
            holder.title.setText(mContext.getString(R.string.subscription_info_privacy));

            itemClickElement.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, DataManager.getPrivacyURL());
                mContext.startActivity(intent);
            });
        } else if (position == 2) {
            holder.title.setText(mContext.getString(R.string.subscription_info_end_test_phase));

            itemClickElement.setOnClickListener(view -> {
                // Rows 2 and 3 open the same help page; only their titles differ.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/7018481"));
                mContext.startActivity(intent);
            });
        } else if (position == 3) {
            holder.title.setText(mContext.getString(R.string.subscription_info_end_subscription));

            itemClickElement.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/7018481"));
                mContext.startActivity(intent);
            });
        } else if (position == 4) {
            holder.title.setText(mContext.getString(R.string.subscription_info_manage_subscription));

            itemClickElement.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account"));
                mContext.startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at five to match the positions bound above.
        return 5;
    }
}
