/*
 * Shows the fixed imprint layout under the shared toolbar with a title from the resources; it
 * reads no extras and keeps no state.
 */
package de.fensavia.daisyapp.ui.activity;

import android.os.Bundle;

import de.fensavia.daisyapp.R;

/**
 * Shows the imprint.
 */
public class ImprintActivity extends ToolbarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_imprint);
        setTitle(R.string.info_imprint);
    }
}
