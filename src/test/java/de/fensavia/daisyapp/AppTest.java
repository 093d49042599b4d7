/*
 * Base for the Robolectric screen tests. Its static helpers start activities, run pending
 * main-looper work, read the toolbar, and find and tap list rows by their title text. Robolectric
 * does not launch the activities the app starts. A test takes each recorded intent with
 * nextStarted and passes it to start or launch to bring up the next screen.
 */
package de.fensavia.daisyapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Helpers for driving the app's screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Android's clock (DateUtils reads it) starts where the app's own clock is. */
    @Before
    public void setAndroidClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            // The activity class comes from the intent's component, so the intent must be
            // explicit; an unknown class name fails the test as an AssertionError.
            final Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
            final ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
            // Runs the work posted during creation, so callers see the settled screen.
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Intent intent) {
        return AppTest.<T>launch(intent).get();
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the app started. */
    protected static Intent nextStarted() {
        // Each call takes the intent off Robolectric's queue, so a second call returns the
        // activity started after it.
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    protected static Menu menu(Activity activity) {
        // Menu updates may be posted; idling first lets the returned menu reflect them.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    protected static CharSequence title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    /** The titles of the rows shown, section headers included; "" for a row without one. */
    protected static List<String> rows(RecyclerView recyclerView) {
        idle();
        // A fixed layout, 1080 pixels wide and at most 5000 tall, makes the RecyclerView create
        // its child views; rows that would fall below 5000 pixels are not returned.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        recyclerView.layout(0, 0, 1080, 5000);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            final TextView title = titleView(recyclerView.getChildAt(i));
            rows.add(title != null ? title.getText().toString() : "");
        }
        return rows;
    }

    /** Taps the row with that title. */
    protected static void tap(RecyclerView recyclerView, String rowTitle) {
        rows(recyclerView);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            final View row = recyclerView.getChildAt(i);
            // Title i belongs to child i because rows lists the children in the same order; the
            // first matching title wins.
            if (rows(recyclerView).get(i).equals(rowTitle)) {
                row.findViewById(R.id.list_item_linear_layout).performClick();
                return;
            }
        }
        fail("no row " + rowTitle + " in " + rows(recyclerView));
    }

    private static TextView titleView(View row) {
        final TextView title = row.findViewById(R.id.list_item_title);
        // Section header rows have no list_item_title, so their header text is read instead.
        return title != null ? title : row.findViewById(R.id.section_header_text);
    }
}
