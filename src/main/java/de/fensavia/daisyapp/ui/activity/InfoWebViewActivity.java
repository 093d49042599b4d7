/*
 * Shows an info page in a WebViewFragment under a toolbar whose title comes from the "title"
 * intent extra. An optional "path" extra is turned into a BrowsingItem and handed to the fragment
 * together with the isInfoPage flag. The fragment is created only on a fresh start, and the up
 * arrow just closes the screen.
 */
package de.fensavia.daisyapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.BrowsingItem;
import de.fensavia.daisyapp.ui.fragment.WebViewFragment;

public class InfoWebViewActivity extends AppCompatActivity {

    /**
     * Fragment that renders the page; after recreation it is looked up again in the fragment
     * manager rather than created anew.
     */
    WebViewFragment mWebViewFragment;
    Toolbar mTitleToolbar;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_web_view);

        mTitleToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTitleToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final Intent intent = getIntent();
        final String path = intent.getStringExtra("path");
        // Unlike the check above, this call assumes the support action bar exists.
        getSupportActionBar().setTitle(intent.getStringExtra("title"));

        BrowsingItem startBrowsingItem = null;
        if (path != null) {
            try {
                // A path that BrowsingItem rejects ends the activity with a RuntimeException
                // instead of showing an empty page.
                startBrowsingItem = new BrowsingItem(path);
            } catch (BrowsingItem.InvalidPathException e) {
                throw new RuntimeException(e);
            }
        }

        final Bundle arguments = new Bundle();
        // Without a path the fragment receives no browsingItem argument, only the info-page flag.
        if (startBrowsingItem != null) {
            arguments.putParcelable("browsingItem", startBrowsingItem);
        }
        arguments.putBoolean("isInfoPage", true);
        // A recreated screen keeps the fragment restored with it.
        if (savedInstanceState == null) {
            mWebViewFragment = new WebViewFragment();
            mWebViewFragment.setArguments(arguments);

            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.web_view_framelayout, mWebViewFragment);
            ft.commit();
        } else {
            // The restored fragment is found by the id of the container it was added to.
            mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.web_view_framelayout);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_info_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up only closes this screen; no result is set for the caller.
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
