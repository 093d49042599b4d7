package de.fensavia.daisyapp.ui.activity;

import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import de.fensavia.daisyapp.R;

/**
 * A screen whose layout's toolbar is its action bar, with an up button that closes it.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    protected void setContentViewWithToolbar(@LayoutRes int layoutResID) {
        setContentView(layoutResID);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
