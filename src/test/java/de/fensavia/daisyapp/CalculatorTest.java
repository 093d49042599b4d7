/*
 * Tests an entry's fee calculator page and the screen that edits a schedule's point value. The fee
 * shown is the entry's points times the point value, rounded to cents and written with a decimal
 * comma. Custom values are kept through PointValueManager. They also decide whether the start
 * screen shows its alert about changed default values.
 */
package de.fensavia.daisyapp;

import static de.fensavia.daisyapp.BrowsingTest.followLink;
import static de.fensavia.daisyapp.BrowsingTest.open;
import static de.fensavia.daisyapp.BrowsingTest.webViewFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import de.fensavia.daisyapp.model.DataManager;
import de.fensavia.daisyapp.model.FeeSchedule;
import de.fensavia.daisyapp.ui.activity.CalculatorSettingActivity;
import de.fensavia.daisyapp.ui.activity.MainActivity;
import de.fensavia.daisyapp.ui.activity.WebViewActivity;
import de.fensavia.daisyapp.util.PointValueManager;

public class CalculatorTest extends AppTest {

    static final FeeSchedule.PointValueCategory KCH = FeeSchedule.PointValueCategory.KCH;

    static FeeSchedule kzt() {
        return DataManager.getFeeSchedule("KZT");
    }

    static String calculatorPage(Activity page) {
        // The calculator page is built as HTML and passed to loadDataWithBaseURL, so its text is
        // read from the last such call rather than from a URL.
        return shadowOf((WebView) webViewFragment(page).getView()).getLastLoadDataWithBaseURL().data;
    }

    static Activity calculator(String entry) {
        final Activity page = open("KZT", entry);
        page.findViewById(R.id.EUR_button).performClick();
        return page;
    }

    static CalculatorSettingActivity setting() {
        return start(new Intent(RuntimeEnvironment.getApplication(), CalculatorSettingActivity.class)
            .putExtra("feeSchedule", kzt()).putExtra("pointValueCategory", KCH));
    }

    static MenuItem done(Activity setting) {
        return menu(setting).findItem(R.id.done_button);
    }

    static void type(Activity setting, String text) {
        ((EditText) setting.findViewById(R.id.point_value_field)).setText(text);
    }

    @Test
    public void theCalculatorPageShowsPointsPointValueAndTheFeeRoundedToCents() {
        final Activity page = calculator("01");
        assertTrue(calculatorPage(page).contains("<td>20</td>"));
        assertTrue(calculatorPage(page).contains("1,1250 €"));
        // Entry 01 has 20 points at the default 1,1250 €, so 20 × 1.1250 = 22.50.
        assertTrue(calculatorPage(page).contains("22,50 €"));

        kzt().setPointValue(new BigDecimal("1.0003"), KCH);
        webViewFragment(page).refresh();
        assertTrue(calculatorPage(page).contains("1,0003 €"));
        // 20 × 1.0003 = 20.006, which is shown rounded to 20,01.
        assertTrue(calculatorPage(page).contains("20,01 €"));
    }

    @Test
    public void anEntryWithoutPointsHasNoCalculator() {
        // Entry 03 has no points, so the button that opens the calculator is hidden.
        assertEquals(View.GONE, open("KZT", "03").findViewById(R.id.EUR_button).getVisibility());
    }

    @Test
    public void thePointValueLinkOpensTheSettingAndASavedValueRefreshesTheFee() {
        final Activity page = calculator("01");
        assertTrue(followLink(page, "daisy://punktwert"));
        // The setting is started for a result with the refresh request code and carries the
        // category of the value to edit.
        final ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.NEEDS_REFRESH_OPTION, request.requestCode);
        assertEquals(KCH, request.intent.getSerializableExtra("pointValueCategory"));

        final CalculatorSettingActivity setting = start(request.intent);
        assertEquals("1,1250", ((EditText) setting.findViewById(R.id.point_value_field)).getText().toString());
        // Typed with a dot, though the field shows a comma; done still gives RESULT_OK, so the
        // value was accepted.
        type(setting, "1.5");
        setting.onOptionsItemSelected(done(setting));
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertTrue(setting.isFinishing());

        // Handing the result back refreshes the page: 20 × 1.5 = 30.00.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(calculatorPage(page).contains("30,00 €"));
        // Rereading the preferences shows that KCH was stored as 1.5 while the other category kept
        // 0.98. compareTo is used because BigDecimal.equals also compares scale, so 1.5 and 1.50
        // would differ.
        PointValueManager.init(RuntimeEnvironment.getApplication());
        assertEquals(0, new BigDecimal("1.5").compareTo(kzt().getPointValueForCategory(KCH)));
        assertEquals(0, new BigDecimal("0.98").compareTo(kzt().getPointValueForCategory(FeeSchedule.PointValueCategory.ZE)));
    }

    @Test
    public void anEditInTheMiddleKeepsTheCaretDoneIsDisabledForAValueThatDoesNotParseOrIsZeroAndResetFillsInTheDefault() {
        final CalculatorSettingActivity setting = setting();
        final EditText field = setting.findViewById(R.id.point_value_field);
        field.setSelection(3);
        field.getText().delete(2, 3);
        // From 1,1250 with the caret at 3, deleting index 2 and inserting 9 gives 1,9250, and the
        // caret stays right after the typed digit.
        field.getText().insert(2, "9");
        assertEquals("1,9250", field.getText().toString());
        assertEquals(3, field.getSelectionStart());

        for (String invalid : new String[]{"abc", "", "0"}) {
            type(setting, invalid);
            assertFalse(invalid, done(setting).isEnabled());
            // A disabled done button is also faded to alpha 100.
            assertEquals(100, done(setting).getIcon().getAlpha());
        }

        setting.findViewById(R.id.reset_button).performClick();
        assertEquals("1,1250", ((EditText) setting.findViewById(R.id.point_value_field)).getText().toString());
        assertTrue(done(setting).isEnabled());

        type(setting, "2");
        // The up action is sent through a home item added to the menu. Leaving this way cancels,
        // and the typed 2 is not stored.
        setting.onOptionsItemSelected(menu(setting).add(0, android.R.id.home, 0, "up"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
        assertFalse(kzt().hasCustomPointValues());
    }

    @Test
    public void theStartAlertShowsOnceForTheDataVersionWhenAPointValueIsCustom() {
        start(MainActivity.class);
        // Without a custom point value, no alert appears at start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        kzt().setPointValue(new BigDecimal("1.2"), KCH);
        // With a custom value, and the alert marked handled for an older data version, the next
        // start shows the alert naming the current version.
        PointValueManager.setUpdateAlertShownForVersion("2026.3");
        start(MainActivity.class);
        final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().contains("2026.4"));

        start(MainActivity.class);
        // A third start creates no new dialog, so the alert shows once per data version.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
    }
}
