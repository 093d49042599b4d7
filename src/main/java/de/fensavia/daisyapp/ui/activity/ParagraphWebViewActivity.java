/*
 * Shows a fee schedule paragraph in a WebViewFragment, with buttons that mark it as a favorite or
 * open its note, and toolbar items for the previous or next item and for back and forward in the
 * fragment's browsing history. The start item comes from the "browsingItem" extra or, if that is
 * absent, is built from the "paragraph" extra. The favorite and note icons follow the fragment's
 * current item and are refreshed in onResume and whenever the menu is prepared. This lets them
 * track navigation and notes edited in NotesActivity. When "shouldOpenNote" is set, the note
 * editor opens on top on the first start.
 */
package de.fensavia.daisyapp.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.BrowsingItem;
import de.fensavia.daisyapp.model.Paragraph;
import de.fensavia.daisyapp.ui.fragment.WebViewFragment;

public class ParagraphWebViewActivity extends AppCompatActivity {

    /**
     * Fragment holding the page and its navigation state; every toolbar action and icon refresh
     * goes through it.
     */
    WebViewFragment mWebViewFragment;
    AppCompatButton mFavButton;
    AppCompatButton mNoteButton;
    Toolbar mTitleToolbar;


    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paragraph_web_view);

        mTitleToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTitleToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        mNoteButton = findViewById(R.id.note_button);
        mFavButton = findViewById(R.id.fav_button);
        //Added onClick listener on surrounding linear layout, click area is bigger because padding of icons
        final LinearLayout favoriteLinearLayout = findViewById(R.id.fav_button_container);
        final LinearLayout noteLinearLayout = findViewById(R.id.note_button_container);

        // Toggles the favorite flag of the item currently shown, which after navigation can differ
        // from the start item; items without a paragraph ignore the tap.
        favoriteLinearLayout.setOnClickListener(v -> {
            final BrowsingItem item = mWebViewFragment.getCurrentBrowsingItem();
            if (item != null && item.getParagraph() != null) {
                final Paragraph paragraph = item.getParagraph();
                paragraph.setFavorite(!paragraph.isFavorite());
                updateFavoriteButton(paragraph);
            }
        });

        // Opens the note editor for the current paragraph, passed under the "feeScheduleEntry"
        // key.
        noteLinearLayout.setOnClickListener(v -> {
            final BrowsingItem item = mWebViewFragment.getCurrentBrowsingItem();
            if (item != null && item.getParagraph() != null) {
                final Intent intent = new Intent(ParagraphWebViewActivity.this,
                    NotesActivity.class);
                intent.putExtra("feeScheduleEntry", item.getParagraph());
                startActivity(intent);
            }
        });

        final Intent intent = getIntent();
        final Paragraph paragraph = intent.getParcelableExtra("paragraph");
        final boolean shouldOpenNote = intent.getBooleanExtra("shouldOpenNote", false);
        // A "browsingItem" extra takes precedence; in that case paragraph may be null, and the
        // item is only built from the paragraph when it is absent.
        BrowsingItem startBrowsingItem = intent.getParcelableExtra("browsingItem") != null
            ? intent.getParcelableExtra("browsingItem")
            : new BrowsingItem(paragraph);

        final Bundle arguments = new Bundle();
        arguments.putParcelable("browsingItem", startBrowsingItem);

        // A recreated screen keeps the fragment restored with it.
        if (savedInstanceState == null) {
            // The fragment is created here but added below, after the button icons are set.
            mWebViewFragment = new WebViewFragment();
            mWebViewFragment.setArguments(arguments);
        } else {
            mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.web_view_framelayout);
        }

        // Icons start from the intent's paragraph; a null paragraph shows both in their unselected
        // state until the next refresh from the fragment's current item.
        updateFavoriteButton(paragraph);
        updateNoteButton(paragraph);

        // Only a fresh start adds the fragment, since a recreated screen already has the restored
        // one in its container.
        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.web_view_framelayout, mWebViewFragment);
            ft.commit();
        }

        // Opens the note editor on top right away when requested, for the paragraph of the start
        // item; a recreated screen does not open it again.
        if (shouldOpenNote && savedInstanceState == null && startBrowsingItem != null && startBrowsingItem.getParagraph() != null) {
            // The editor gets the start item's paragraph under the same "feeScheduleEntry" key as
            // the note button uses.
            final Intent newIntent = new Intent(this, NotesActivity.class);
            newIntent.putExtra("feeScheduleEntry", startBrowsingItem.getParagraph());
            startActivity(newIntent);
        }
    }

    protected void onResume()
    {
        super.onResume();
        // Re-reads the current paragraph on return from NotesActivity, where its note may have
        // been added or removed.
        if (mWebViewFragment.getCurrentBrowsingItem() != null && mWebViewFragment.getCurrentBrowsingItem().getParagraph() != null)
        {
            updateFavoriteButton(mWebViewFragment.getCurrentBrowsingItem().getParagraph());
            updateNoteButton(mWebViewFragment.getCurrentBrowsingItem().getParagraph());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // Get right toolbar button and add click listener
        final View rightMenuItemView = menu.findItem(R.id.right_button).getActionView();
        if (rightMenuItemView != null) {
            rightMenuItemView.setOnClickListener(v -> mWebViewFragment.goForwardInHistory());
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.up_button:
                // Up and down step to the neighbouring items, while left and right move through
                // the fragment's browsing history.
                mWebViewFragment.showPreviousItem();
                return true;
            case R.id.down_button:
                mWebViewFragment.showNextItem();
                return true;
            case R.id.left_button:
                mWebViewFragment.goBackInHistory();
                return true;
            case R.id.right_button:
                mWebViewFragment.goForwardInHistory();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {

        // Get navigation tabs and buttons
        final MenuItem upItem = menu.findItem(R.id.up_button);
        final MenuItem downItem = menu.findItem(R.id.down_button);
        final MenuItem leftItem = menu.findItem(R.id.left_button);
        final MenuItem rightItem = menu.findItem(R.id.right_button);

        // Handle up and down buttons
        // If there's a previous/next item, enable otherwise disable button
        if (mWebViewFragment.hasPreviousItem()) {
            upItem.setEnabled(true);
            upItem.getIcon().setAlpha(255);
        } else {
            upItem.setEnabled(false);
            upItem.getIcon().setAlpha(100);
        }

        if (mWebViewFragment.hasNextItem()) {
            downItem.setEnabled(true);
            downItem.getIcon().setAlpha(255);
        } else {
            downItem.setEnabled(false);
            downItem.getIcon().setAlpha(100);
        }

        // Handle left and right buttons
        // If there's a previous/next item for navigation using the history, enable otherwise disable button
        if (mWebViewFragment.hasPreviousItemInHistory()) {
            leftItem.setEnabled(true);
            leftItem.getIcon().setAlpha(255);
        } else {
            leftItem.setEnabled(false);
            leftItem.getIcon().setAlpha(100);
        }

        if (mWebViewFragment.hasNextItemInHistory()) {
            rightItem.setEnabled(true);
            rightItem.getIcon().setAlpha(255);
        } else {
            rightItem.setEnabled(false);
            rightItem.getIcon().setAlpha(100);
        }

        // Navigation changes the current item, so both icons are refreshed whenever the menu is
        // prepared.
        if (mWebViewFragment.getCurrentBrowsingItem() != null && mWebViewFragment.getCurrentBrowsingItem().getParagraph() != null) {
            updateFavoriteButton(mWebViewFragment.getCurrentBrowsingItem().getParagraph());
            updateNoteButton(mWebViewFragment.getCurrentBrowsingItem().getParagraph());
        }

        return true;
    }

    /**
     * A null paragraph is shown as not a favorite; both states are tinted the same colour, and
     * only the drawable resource differs.
     */
    private void updateFavoriteButton(final Paragraph paragraph) {

        if (paragraph != null && paragraph.isFavorite()) {
            final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this,
                R.drawable.ic_action_favorite_selected));
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.daisy_red));
            mFavButton.setBackgroundDrawable(drawable);
        } else {
            final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this,
                R.drawable.ic_action_favorite));
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.daisy_red));
            mFavButton.setBackgroundDrawable(drawable);
        }
    }

    private void updateNoteButton(final Paragraph paragraph) {

        // Any non-null note counts as present, so a note object with empty text still shows the
        // selected icon.
        if (paragraph != null && paragraph.getNote() != null) {
            final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this,
                R.drawable.ic_action_note_selected));
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.daisy_red));
            mNoteButton.setBackgroundDrawable(drawable);
        } else {
            final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this,
                R.drawable.ic_action_note));
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.daisy_red));
            mNoteButton.setBackgroundDrawable(drawable);
        }
    }

}
