/*
 * Hosts a WebViewFragment that shows a fee schedule entry, and connects the fragment to a toolbar
 * of page-type buttons, a favorite toggle, a note shortcut and a menu of item and history arrows.
 * onCreate builds the starting BrowsingItem from the launch intent and hands it to the fragment as
 * an argument. It also registers a listener: whenever the fragment reports a changed browsing
 * item, the listener shows or hides the comment and calculator buttons and highlights the button
 * for the current page type. Favorite and note icons are redrawn from the current entry in
 * onCreate, onResume and onPrepareOptionsMenu, so they follow the entry's state after returning
 * from another activity. Every click and lifecycle handler reads mWebViewFragment, which onCreate
 * assigns before adding the fragment.
 */
package de.fensavia.daisyapp.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.BrowsingItem;
import de.fensavia.daisyapp.model.FeeScheduleEntry;
import de.fensavia.daisyapp.ui.fragment.WebViewFragment;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult: a result carrying it together with RESULT_OK makes
     * the fragment reload.
     */
    public static final int NEEDS_REFRESH_OPTION = 1;

    private Toolbar mTitleToolbar;
    private Toolbar mToolbarMenu;
    private AppCompatButton mRegularButton;
    private AppCompatButton mCommentButton;
    private AppCompatButton mCalculatorButton;
    private AppCompatButton mFavButton;
    private AppCompatButton mNoteButton;

    private WebViewFragment mWebViewFragment;

    /**
     * Tint lists used by setButtonState. They are assigned in onCreate before the fragment is
     * added, so they are in place when the browsing item listener first restyles the buttons.
     */
    private ColorStateList backgroundColorActive;
    private ColorStateList backgroundColorInactive;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_layout);

        mTitleToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(mTitleToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mTitleToolbar.setTitle("DAISY");

        mToolbarMenu = findViewById(R.id.toolbar_menu);

        mRegularButton = findViewById(R.id.l_button);
        mCommentButton = findViewById(R.id.k_button);
        mCalculatorButton = findViewById(R.id.EUR_button);
        mNoteButton = findViewById(R.id.note_button);
        mFavButton = findViewById(R.id.fav_button);

        LinearLayout favButtonContainer = findViewById(R.id.fav_button_container);
        LinearLayout noteButtonContainer = findViewById(R.id.note_button_container);

        // These buttons only ask the fragment to switch pages; their highlight changes later, when
        // the fragment fires the browsing item listener.
        mRegularButton.setOnClickListener(view -> mWebViewFragment.switchToPageType(BrowsingItem.PageType.REGULAR));
        mCommentButton.setOnClickListener(view -> mWebViewFragment.switchToPageType(BrowsingItem.PageType.COMMENT));
        mCalculatorButton.setOnClickListener(view -> mWebViewFragment.switchToPageType(BrowsingItem.PageType.CALCULATOR));

        // Flips the favorite flag on the same entry object the fragment holds, then redraws the
        // icon at once. Nothing happens while no entry is shown.
        favButtonContainer.setOnClickListener(view -> {
            BrowsingItem currentBrowsingItem = mWebViewFragment.getCurrentBrowsingItem();

            if (currentBrowsingItem != null && currentBrowsingItem.getEntry() != null) {
                FeeScheduleEntry feeScheduleEntry = currentBrowsingItem.getEntry();
                feeScheduleEntry.setFavorite(!feeScheduleEntry.isFavorite());
                updateFavoriteButton(feeScheduleEntry);
            }
        });

        // Opens the notes screen for the displayed entry, passed under the same "feeScheduleEntry"
        // key this activity reads from its own intent.
        noteButtonContainer.setOnClickListener(view -> {
            BrowsingItem currentBrowsingItem = mWebViewFragment.getCurrentBrowsingItem();

            if (currentBrowsingItem != null && currentBrowsingItem.getEntry() != null) {
                Intent intent = new Intent(WebViewActivity.this, NotesActivity.class);
                intent.putExtra("feeScheduleEntry", currentBrowsingItem.getEntry());
                startActivity(intent);
            }
        });

        // Two launch forms. With only an entry, a REGULAR browsing item is wrapped around it. With
        // a browsingItem extra, that item is used and the entry is taken from it for the initial
        // icons.
        Intent intent = getIntent();
        // Must start from either an item:
        FeeScheduleEntry feeScheduleEntry = intent.getParcelableExtra("feeScheduleEntry");
        boolean shouldOpenNote = intent.getBooleanExtra("shouldOpenNote", false);

        BrowsingItem browsingItem;

        // OR from a browsing item:
        if (null != intent.getParcelableExtra("browsingItem")) {
            // The browsingItem extra wins whenever present; an entry extra then only feeds the
            // initial favorite and note icons.
            browsingItem = intent.getParcelableExtra("browsingItem");
        } else {
            // With neither extra, this wraps a null entry, and the listener later hides the menu
            // toolbar.
            browsingItem = new BrowsingItem(feeScheduleEntry, BrowsingItem.PageType.REGULAR);
        }

        // Example: launched with only a browsingItem, feeScheduleEntry starts null and is filled
        // from the item here, so updateFavoriteButton below reflects the real entry.
        if (feeScheduleEntry == null && browsingItem != null) {
            feeScheduleEntry = browsingItem.getEntry();
        }

        final Bundle bundle = new Bundle();
        bundle.putParcelable("browsingItem", browsingItem);

        // A recreated screen keeps the fragment restored with it.
        if (savedInstanceState == null) {
            mWebViewFragment = new WebViewFragment();
            mWebViewFragment.setArguments(bundle);
        } else {
            mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.web_view_framelayout);
        }

        // Drives the page toolbar from the fragment's current item. When there is no item or no
        // entry, the whole menu toolbar is hidden instead.
        mWebViewFragment.setOnBrowsingItemChangedListener(() -> {
            BrowsingItem currentBrowsingItem = mWebViewFragment.getCurrentBrowsingItem();

            if (currentBrowsingItem != null && currentBrowsingItem.getEntry() != null) {
                FeeScheduleEntry entry = currentBrowsingItem.getEntry();

                // The comment button appears only when the entry has a comment URL, labeled with
                // its fee schedule's comment button title.
                if (currentBrowsingItem.getEntry().getCommentURL() != null) {
                    mCommentButton.setVisibility(View.VISIBLE);
                    mCommentButton.setText(entry.getFeeSchedule().getCommentButtonTitle());
                } else {
                    mCommentButton.setVisibility(View.GONE);
                }

                if (entry.getCalculatorURL() == null) {
                    mCalculatorButton.setVisibility(View.GONE);
                } else {
                    mCalculatorButton.setVisibility(View.VISIBLE);
                }

                // Exactly one of the three buttons is highlighted per known page type; any other
                // type leaves the previous highlights untouched.
                if (currentBrowsingItem.getPageType() == BrowsingItem.PageType.COMMENT) {
                    setRegularButtonActive(false);
                    setCommentButtonActive(true);
                    setCalculatorButtonActive(false);
                } else if (currentBrowsingItem.getPageType() == BrowsingItem.PageType.REGULAR) {
                    setRegularButtonActive(true);
                    setCommentButtonActive(false);
                    setCalculatorButtonActive(false);
                } else if (currentBrowsingItem.getPageType() == BrowsingItem.PageType.CALCULATOR) {
                    setRegularButtonActive(false);
                    setCommentButtonActive(false);
                    setCalculatorButtonActive(true);
                }

                mToolbarMenu.setVisibility(View.VISIBLE);
                // Once shown, the toolbar takes the fee schedule's light color, so it changes when
                // browsing moves to an entry of another schedule.
                mToolbarMenu.setBackgroundColor(entry.getFeeSchedule().getLightColor());
            } else {
                mToolbarMenu.setVisibility(View.GONE);
            }
        });

        backgroundColorActive = getResources().getColorStateList(R.color.toolbar_button_color_active);

        // Pre-Lollipop devices use a separate inactive tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundColorInactive = getResources().getColorStateList(R.color.toolbar_button_color_inactive);
        } else {
            backgroundColorInactive = getResources().getColorStateList(R.color.toolbar_button_color_inactive_pre_lollipop);
        }

        // Sets the initial icons from the launch entry before the fragment has reported any item.
        updateFavoriteButton(feeScheduleEntry);
        updateNoteButton(feeScheduleEntry);

        // Arguments and the listener are set before the transaction commits, so the fragment has
        // both when it attaches.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.web_view_framelayout, mWebViewFragment).commit();
        }

        // The notes screen is started on top of this one right away, so leaving it lands on the
        // entry's page; a recreated screen does not start it again. If the entry is null, the
        // intent simply carries a null extra.
        if (shouldOpenNote && savedInstanceState == null) {
            Intent noteIntent = new Intent(this, NotesActivity.class);
            if (browsingItem != null) {
                noteIntent.putExtra("feeScheduleEntry", browsingItem.getEntry());
            }

            startActivity(noteIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled results are ignored; the null check covers a result
        // arriving when no fragment is held.
        if (requestCode == NEEDS_REFRESH_OPTION && resultCode == RESULT_OK) {
            if (mWebViewFragment != null) {
                mWebViewFragment.refresh();
            }
        }
    }

    private void setCommentButtonActive(boolean isActive) {
        setButtonState(mCommentButton, isActive);
    }

    private void setRegularButtonActive(boolean isActive) {
        setButtonState(mRegularButton, isActive);
    }

    private void setCalculatorButtonActive(boolean isActive) {
        setButtonState(mCalculatorButton, isActive);
    }

    /**
     * Shared by the three page buttons so active and inactive styling stays consistent: active
     * gets the active tint with white text, inactive the inactive tint with black text. ViewCompat
     * applies the tint list across API levels.
     */
    private void setButtonState(AppCompatButton button, boolean isActive) {
        if (isActive) {
            ViewCompat.setBackgroundTintList(button, backgroundColorActive);
            button.setTextColor(getResources().getColor(R.color.white));
        } else {
            ViewCompat.setBackgroundTintList(button, backgroundColorInactive);
            button.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the current entry on return, so favorite or note changes made while another
        // activity was in front show up.
        if (mWebViewFragment.getCurrentBrowsingItem() != null
                && mWebViewFragment.getCurrentBrowsingItem().getEntry() != null) {
            updateFavoriteButton(mWebViewFragment.getCurrentBrowsingItem().getEntry());
            updateNoteButton(mWebViewFragment.getCurrentBrowsingItem().getEntry());
        }
    }

    /**
     * Both states use the same red tint and differ only in the drawable. The drawable is wrapped
     * first so DrawableCompat tinting works on all API levels.
     */
    private void updateFavoriteButton(FeeScheduleEntry feeScheduleEntry) {
        if (feeScheduleEntry != null && feeScheduleEntry.isFavorite()) {
            Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(WebViewActivity.this, R.drawable.ic_action_favorite_selected));
            DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.daisy_red));

            mFavButton.setBackgroundDrawable(wrappedDrawable);
        } else {
            Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(WebViewActivity.this, R.drawable.ic_action_favorite));
            DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.daisy_red));
            mFavButton.setBackgroundDrawable(wrappedDrawable);
        }
    }

    /**
     * Shows the selected note icon for any entry whose note is non-null, and the plain icon
     * otherwise, including for a null entry.
     */
    private void updateNoteButton(FeeScheduleEntry feeScheduleEntry) {
        if (feeScheduleEntry != null && feeScheduleEntry.getNote() != null) {
            Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(WebViewActivity.this, R.drawable.ic_action_note_selected));
            DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.daisy_red));
            mNoteButton.setBackgroundDrawable(wrappedDrawable);
        } else {
            Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(WebViewActivity.this, R.drawable.ic_action_note));
            DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.daisy_red));
            mNoteButton.setBackgroundDrawable(wrappedDrawable);
        }
    }

    /**
     * setup the menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        // A menu item with an action view delivers its clicks to that view rather than to
        // onOptionsItemSelected, so the forward action is attached here. Without an action view,
        // the right_button case below handles it.
        final View rightMenuItem = menu.findItem(R.id.right_button).getActionView();

        if (rightMenuItem != null) {
            rightMenuItem.setOnClickListener(v -> mWebViewFragment.goForwardInHistory());
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up and down step between items, left and right move through the fragment's history, and
        // home closes the activity. Unknown ids fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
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

            case R.id.up_button:
                mWebViewFragment.showPreviousItem();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Runs before the menu is shown and after each invalidation. Each arrow is enabled from
        // the fragment's state; a disabled arrow's icon is dimmed to alpha 100 of 255 so it looks
        // unavailable. The favorite and note icons are refreshed here as well.
        MenuItem upMenuItem = menu.findItem(R.id.up_button);
        MenuItem downMenuItem = menu.findItem(R.id.down_button);
        MenuItem leftMenuItem = menu.findItem(R.id.left_button);
        MenuItem rightMenuItem = menu.findItem(R.id.right_button);

        if (mWebViewFragment.hasPreviousItem()) {
            upMenuItem.setEnabled(true);
            upMenuItem.getIcon().setAlpha(255);
        } else {
            upMenuItem.setEnabled(false);
            upMenuItem.getIcon().setAlpha(100);
        }

        if (mWebViewFragment.hasNextItem()) {
            downMenuItem.setEnabled(true);
            downMenuItem.getIcon().setAlpha(255);
        } else {
            downMenuItem.setEnabled(false);
            downMenuItem.getIcon().setAlpha(100);
        }

        if (mWebViewFragment.hasPreviousItemInHistory()) {
            leftMenuItem.setEnabled(true);
            leftMenuItem.getIcon().setAlpha(255);
        } else {
            leftMenuItem.setEnabled(false);
            leftMenuItem.getIcon().setAlpha(100);
        }

        if (mWebViewFragment.hasNextItemInHistory()) {
            rightMenuItem.setEnabled(true);
            rightMenuItem.getIcon().setAlpha(255);
        } else {
            rightMenuItem.setEnabled(false);
            rightMenuItem.getIcon().setAlpha(100);
        }

        if (mWebViewFragment.getCurrentBrowsingItem() != null
                && mWebViewFragment.getCurrentBrowsingItem().getEntry() != null) {
            FeeScheduleEntry feeScheduleEntry = mWebViewFragment.getCurrentBrowsingItem().getEntry();

            updateFavoriteButton(feeScheduleEntry);
            updateNoteButton(feeScheduleEntry);
        }

        return true;
    }

    /**
     * Replaces the title set in onCreate on the toolbar itself. A call with a String argument
     * resolves to this overload rather than Activity.setTitle(CharSequence).
     */
    public void setTitle(String titleString) {
        mTitleToolbar.setTitle(titleString);
    }
}
