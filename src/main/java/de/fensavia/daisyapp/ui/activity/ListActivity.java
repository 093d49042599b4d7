/*
 * Shows a list for the fee schedule or paragraph named in the intent, putting the title in the
 * toolbar and the list in a ListFragment.
 */
package de.fensavia.daisyapp.ui.activity;

import android.os.Bundle;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.FeeSchedule;
import de.fensavia.daisyapp.model.Paragraph;
import de.fensavia.daisyapp.ui.fragment.ListFragment;

/**
 * Hosts a ListFragment for the intent's "feeSchedule" or "paragraph" extra, which it hands on as
 * the fragment's argument.
 */
public class ListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_list);

        final FeeSchedule feeSchedule = getIntent().getParcelableExtra("feeSchedule");
        final Paragraph paragraph = getIntent().getParcelableExtra("paragraph");
        // The schedule's name is used when that extra is set, otherwise the paragraph's, so one of
        // the two extras has to be present.
        setTitle(feeSchedule != null ? feeSchedule.getName() : paragraph.getName());

        // On recreation the fragment manager restores the earlier fragment, so adding a new one
        // here would put a second list on top.
        if (savedInstanceState == null) {
            final ListFragment listFragment = new ListFragment();
            listFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.list_frame, listFragment).commit();
        }
    }
}
