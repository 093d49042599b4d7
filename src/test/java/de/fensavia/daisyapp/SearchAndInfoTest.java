/*
 * Exercises the search screen and the info screens in Robolectric, reusing list and tab helpers
 * from BrowsingTest and FavoritesNotesHistoryTest. Each test acts on the UI and then reads the
 * intent that action started. Rows that open other screens are checked by class name or by an
 * intent extra. Rows that open web pages are checked as ACTION_VIEW intents with a URI. The text
 * size test opens a page after the setting is changed, checking both the page's zoom and the
 * setting kept across screens.
 */
package de.fensavia.daisyapp;

import static de.fensavia.daisyapp.BrowsingTest.list;
import static de.fensavia.daisyapp.BrowsingTest.webViewFragment;
import static de.fensavia.daisyapp.FavoritesNotesHistoryTest.tabList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.fensavia.daisyapp.ui.activity.ImprintActivity;
import de.fensavia.daisyapp.ui.activity.InfoWebViewActivity;
import de.fensavia.daisyapp.ui.activity.MainActivity;
import de.fensavia.daisyapp.ui.activity.SearchActivity;
import de.fensavia.daisyapp.ui.activity.SubscriptionInfoActivity;
import de.fensavia.daisyapp.ui.activity.TextSizeSettingActivity;
import de.fensavia.daisyapp.ui.activity.WebViewActivity;
import de.fensavia.daisyapp.ui.fragment.InfoFragment;

public class SearchAndInfoTest extends AppTest {

    /**
     * Gives only the target class of the next started intent, for rows that open a screen of the
     * app.
     */
    static String startedActivity() {
        return nextStarted().getComponent().getClassName();
    }

    static Uri openedLink() {
        final Intent intent = nextStarted();
        // Asserting ACTION_VIEW first makes a link row that started a screen fail here, not at a
        // null URI comparison.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void searchListsTheEntriesWhoseNumberOrNameMatchesAndOpensThem() {
        final SearchActivity search = start(SearchActivity.class);
        final EditText field = search.findViewById(R.id.search_field);
        final RecyclerView results = list(search);

        // The expected rows fix the matching rules. "RÖNTGEN" finds 02 by its name despite the
        // letter case. "03" finds both 03 and 0030. "20A" finds "20 a" despite the space and case.
        // An unknown or empty text leaves the list empty, not full.
        field.setText("RÖNTGEN");
        assertEquals(Collections.singletonList("02"), rows(results));
        field.setText("03");
        assertEquals(Arrays.asList("03", "0030"), rows(results));
        field.setText("20A");
        assertEquals(Collections.singletonList("20 a"), rows(results));
        field.setText("zzz");
        assertEquals(Collections.emptyList(), rows(results));
        field.setText("");
        assertEquals(Collections.emptyList(), rows(results));

        field.setText("krone");
        tap(results, "20 a");
        // The tapped result's intent is started here, and its title joins the entry number and its
        // schedule, here "20 a KZT".
        assertEquals("20 a KZT", title(start(nextStarted())).toString());
    }

    @Test
    public void aRecreatedSearchKeepsOneResultList() {
        // A controller is used instead of start so that the activity can be recreated.
        final ActivityController<SearchActivity> controller = launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        controller.recreate();
        final SearchActivity search = controller.get();
        // After recreation exactly one fragment may exist. The restored fragment must not be
        // joined by a second result list, and the list found afterwards must still filter.
        assertEquals(1, search.getSupportFragmentManager().getFragments().size());
        search.<EditText>findViewById(R.id.search_field).setText("03");
        assertEquals(Arrays.asList("03", "0030"), rows(list(search)));
    }

    @Test
    public void theInfoTabShowsTheVersionsAndOpensItsScreensAndLinks() {
        final MainActivity main = start(MainActivity.class);
        final RecyclerView info = tabList(main, InfoFragment.class);
        // The returned rows are not used here; the next line reads the version text from the
        // list's first child.
        rows(info);
        assertEquals("Stand Oktober 2026", ((TextView) info.getChildAt(0).findViewById(R.id.daisy_version)).getText().toString());

        tap(info, "Impressum");
        assertEquals(ImprintActivity.class.getName(), startedActivity());
        tap(info, "Warum DAISY?");
        final Activity why = start(nextStarted());
        assertEquals("Warum DAISY?", title(why).toString());
        assertEquals("file:///android_asset/data/app/info/warum.html", BrowsingTest.loadedUrl(why));
        tap(info, "Wie funktioniert DAISY?");
        // This intent is not started; only its "path" extra is compared, and it holds the asset
        // path without the URL prefix.
        assertEquals("data/app/info/wiefunktioniert.html", nextStarted().getStringExtra("path"));
        tap(info, "Textgröße");
        assertEquals(TextSizeSettingActivity.class.getName(), startedActivity());
        tap(info, "AGB");
        assertEquals("https://www.example.org/agb", openedLink().toString());
        tap(info, "Datenschutz");
        assertEquals("https://www.example.org/datenschutz", openedLink().toString());
        tap(info, "DAISY auf Facebook");
        assertEquals("https://www.facebook.com/100000000000001", openedLink().toString());
    }

    @Test
    public void theChosenTextSizeIsKeptAndAppliedToThePagesShownAfterwards() {
        final TextSizeSettingActivity setting = start(TextSizeSettingActivity.class);
        final RadioGroup sizes = setting.findViewById(R.id.text_size_group);
        assertEquals("Normal", ((RadioButton) sizes.findViewById(sizes.getCheckedRadioButtonId())).getText().toString());
        // The third button is the one shown as "Groß". The page opened afterwards uses a text zoom
        // of 125, and the reopened setting screen still has it checked, while "Normal" is the
        // default.
        sizes.getChildAt(2).performClick();

        final Activity page = BrowsingTest.open("KZT", "01");
        assertEquals(125, ((WebView) webViewFragment(page).getView()).getSettings().getTextZoom());
        final RadioGroup sizesAgain = start(TextSizeSettingActivity.class).findViewById(R.id.text_size_group);
        assertEquals("Groß", ((RadioButton) sizesAgain.findViewById(sizesAgain.getCheckedRadioButtonId())).getText().toString());
    }

    @Test
    public void subscriptionInfoShowsFiveRowsThatOpenTheirLinks() {
        final RecyclerView rows = list(start(SubscriptionInfoActivity.class));
        assertEquals(Arrays.asList("AGB", "Datenschutz", "Testphase beenden", "Abonnement kündigen", "Abonnement verwalten"), rows(rows));

        tap(rows, "AGB");
        assertEquals("https://www.example.org/agb", openedLink().toString());
        // Of the five rows only AGB and the account row are tapped; the account row leads to the
        // Play Store account page, not to the app's site.
        tap(rows, "Abonnement verwalten");
        assertEquals("https://play.google.com/store/account", openedLink().toString());
    }
}
