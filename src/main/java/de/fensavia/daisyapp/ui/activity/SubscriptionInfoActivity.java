/*
 * Shows the subscription links in a vertical list with a divider line between rows, all rows
 * coming from RecyclerViewSubscriptionInfoAdapter.
 */
package de.fensavia.daisyapp.ui.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.ui.adapter.RecyclerViewSubscriptionInfoAdapter;

/**
 * Lists the links about the subscription.
 */
public class SubscriptionInfoActivity extends ToolbarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_subscription_info);
        setTitle(R.string.subscription_info);

        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter gets this activity as its context, for inflating rows and starting the link
        // targets.
        recyclerView.setAdapter(new RecyclerViewSubscriptionInfoAdapter(this));
    }
}
