/*
 * Lets the user edit the point value of one category of a fee schedule, with both the category and
 * the schedule passed in through the launching intent. The current value is shown with four
 * decimals in German format. Every edit turns dots into commas and re-parses the text, and the
 * result of that parse decides whether the done menu item is enabled. Done parses the text once
 * more, stores it on the fee schedule through setPointValue and sets RESULT_OK. The up arrow sets
 * RESULT_CANCELED, and reset refills the field with the category's default value.
 */
package de.fensavia.daisyapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.FeeSchedule;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class CalculatorSettingActivity extends AppCompatActivity {

    /**
     * Input field for the point value; its text is the only input read by the validity check and
     * by the done item.
     */
    private EditText mTextField;
    /**
     * Result of the latest parse of the field, read by onPrepareOptionsMenu to enable or grey out
     * the done item; it starts true because the field opens filled with the schedule's current
     * value.
     */
    private boolean mEnteredValueIsValid = true;
    private FeeSchedule.PointValueCategory mPointValueCategory;
    private FeeSchedule feeSchedule;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_setting);

        final Intent intent = getIntent();
        // Both extras are required, since feeSchedule is dereferenced below without a null check.
        mPointValueCategory = (FeeSchedule.PointValueCategory) intent.getSerializableExtra("pointValueCategory");
        feeSchedule = intent.getParcelableExtra("feeSchedule");

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mTextField = findViewById(R.id.point_value_field);
        final BigDecimal pointValue = feeSchedule.getPointValueForCategory(mPointValueCategory);
        // Locale.GERMAN writes a comma as decimal separator, so 0.8 shows as "0,8000", the same
        // form parsePointValueString reads back.
        mTextField.setText(String.format(Locale.GERMAN, "%.4f", pointValue));
        mTextField.setSelection(mTextField.getText().length());

        // Caps input at six characters, which fits one integer digit, a comma and four decimals,
        // as in "1,2345".
        final InputFilter.LengthFilter filter = new InputFilter.LengthFilter(6);
        mTextField.setFilters(new InputFilter[]{filter});

        mTextField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The watcher is detached while the text is rewritten, because setText would
                // otherwise call this method again from inside itself.
                mTextField.removeTextChangedListener(this);

                final String text = s.toString();
                // In the German format a dot is a grouping separator, so "1.5" would parse as 15;
                // rewriting it to "1,5" keeps the entry a decimal value.
                final String commaText = text.replace(".", ",");
                if (!commaText.equals(text)) {
                    mTextField.setText(commaText);
                    // setText resets the caret, so it is put back after the changed text.
                    mTextField.setSelection(start + count);
                }
                mTextField.addTextChangedListener(this);

                // Check for validity on input
                boolean isValid;
                try {
                    // Parses the field as it stands after the dot replacement; an empty field, or
                    // a value of zero or less, throws and marks the entry invalid.
                    parsePointValueString(mTextField.getText().toString());
                    isValid = true;
                } catch (ParseException e) {
                    isValid = false;
                    e.printStackTrace();
                }

                // Invalidate options menu if necessary
                if (isValid != mEnteredValueIsValid) {
                    // The menu is rebuilt only when validity flips, so typing between two valid
                    // values does not redraw the toolbar on each key.
                    mEnteredValueIsValid = isValid;
                    invalidateOptionsMenu();
                }
            }
        });

        final AppCompatButton resetBtn = findViewById(R.id.reset_button);
        resetBtn.setOnClickListener(v -> {
            final BigDecimal defaultPointValue = feeSchedule.getDefaultPointValueForCategory(mPointValueCategory);
            // The default is formatted from its float value, the same four-decimal German form
            // used at start.
            mTextField.setText(String.format(Locale.GERMAN, "%.4f", defaultPointValue.floatValue()));
            mTextField.setSelection(mTextField.getText().length());
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_calculator_setting, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Relies on the done item being the first item of menu_calculator_setting.
        final MenuItem doneItem = menu.getItem(0);
        doneItem.setEnabled(mEnteredValueIsValid);
        if (mEnteredValueIsValid) {
            doneItem.getIcon().setAlpha(255);
        } else {
            // An alpha of 100 out of 255 makes the disabled icon look greyed out, about 40%
            // opaque.
            doneItem.getIcon().setAlpha(100);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // "Up" button (left side of toolbar)
            case android.R.id.home: {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            // "Done" button (right side of toolbar)
            case R.id.done_button: {
                try {
                    // The text is parsed again here rather than trusting mEnteredValueIsValid,
                    // because the parsed value itself is needed.
                    final BigDecimal newPointValue = parsePointValueString(mTextField.getText().toString());
                    feeSchedule.setPointValue(newPointValue, mPointValueCategory);
                    setResult(RESULT_OK);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The screen closes in both branches; when the parse throws, no result is set, so
                // the caller receives the activity's default result.
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads German-formatted text into a BigDecimal and rejects values that are not above zero.
     * NumberFormat.parse reads from the start and stops at the first character it cannot use, so
     * "1,5x" yields 1.5. Text with no leading number throws ParseException.
     */
    private BigDecimal parsePointValueString(final String pointValueString) throws ParseException {
        final NumberFormat numberFormat = NumberFormat.getInstance(Locale.GERMAN);

        if (numberFormat instanceof DecimalFormat) {
            ((DecimalFormat) numberFormat).setParseBigDecimal(true);
        }

        // A DecimalFormat returns a BigDecimal, other formats may return another Number type
        final Number parseResult = numberFormat.parse(pointValueString);

        final BigDecimal pointValue;

        if (parseResult instanceof BigDecimal) {
            pointValue = (BigDecimal) parseResult;
            // compareTo returns -1, 0 or 1, so anything other than 1 means the value is zero or
            // negative; "0,0000" compares as 0 and is rejected.
            if (pointValue.compareTo(BigDecimal.ZERO) != 1) {
                throw new ParseException("Point value may not be <= 0", 0);
            }
        } else if (parseResult != null) {
            // Convert other Number types to BigDecimal
            pointValue = BigDecimal.valueOf(parseResult.floatValue());
        } else {
            pointValue = null;
        }

        return pointValue;
    }

}
