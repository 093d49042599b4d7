/*
 * Offers the text sizes named in the resources as radio buttons and stores the chosen text zoom in
 * the app's shared preferences. A click writes the value at once, and getTextZoom reads it back
 * for anyone showing a page.
 */
package de.fensavia.daisyapp.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import de.fensavia.daisyapp.DaisyApplication;
import de.fensavia.daisyapp.R;

/**
 * Chooses the text size of the pages, kept in the preferences as the WebView's text zoom in
 * percent.
 */
public class TextSizeSettingActivity extends ToolbarActivity {

    private static final String TEXT_ZOOM_KEY = "textZoom";
    private static final int DEFAULT_TEXT_ZOOM = 100;

    public static int getTextZoom(@NonNull Context context) {
        // Without a stored choice the zoom is 100, the normal size.
        return getPreferences(context).getInt(TEXT_ZOOM_KEY, DEFAULT_TEXT_ZOOM);
    }

    private static SharedPreferences getPreferences(Context context) {
        // This is the same preferences file the managers use, named by DaisyApplication.
        return context.getSharedPreferences(DaisyApplication.PREFERENCES_NAME, MODE_PRIVATE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_text_size_setting);
        setTitle(R.string.info_text_size);

        final RadioGroup textSizeGroup = findViewById(R.id.text_size_group);
        final String[] labels = getResources().getStringArray(R.array.text_sizes);
        final int[] textZooms = getResources().getIntArray(R.array.text_size_zooms);
        final int currentTextZoom = getTextZoom(this);

        // Labels and zooms are paired by index, so the zoom array needs at least as many items as
        // the label array.
        for (int i = 0; i < labels.length; i++) {
            final int textZoom = textZooms[i];
            final RadioButton button = new RadioButton(this);
            button.setText(labels[i]);
            textSizeGroup.addView(button);
            // Only the button whose zoom equals the stored value is checked; if none matches, no
            // button starts checked.
            button.setChecked(textZoom == currentTextZoom);
            // The click saves the zoom with apply, which writes in the background; a page opened
            // later reads the new value through getTextZoom.
            button.setOnClickListener(view -> getPreferences(this).edit().putInt(TEXT_ZOOM_KEY, textZoom).apply());
        }
    }
}
