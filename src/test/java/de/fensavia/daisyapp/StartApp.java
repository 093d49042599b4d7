/*
 * Uses a fixed 1080 × 1920 screen size to measure and lay out the activity, then prints its title,
 * tabs and the visible start rows, then draws it. Native graphics mode lets the draw produce real
 * pixels; if drawing fails, a message is printed in place of the picture.
 */
package de.fensavia.daisyapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.fensavia.daisyapp.ui.activity.MainActivity;

/**
 * Starts the app in Robolectric, its host here: launches MainActivity, prints what its first
 * screen shows and saves a picture of it to target/main-activity.png. Run it with the README's
 * start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final View screen = activity.getWindow().getDecorView();
        // EXACTLY measure specs and the layout call give the decor view the bitmap's size, so the
        // rows are placed before they are printed and drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        final BottomNavigationView tabs = activity.findViewById(R.id.bottomBar);
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + tabs.getMenu().getItem(i).getTitle());
        }

        final RecyclerView list = activity.findViewById(R.id.viewpager).findViewById(R.id.recycler_view);
        // Only rows attached as children, those laid out within the 1920 height, are printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            final TextView title = row.findViewById(R.id.list_item_title);
            final TextView subtitle = row.findViewById(R.id.list_item_subtitle);
            // A row with a title prints as "  GKV – " plus its subtitle; a row without one is read
            // as a TextView itself.
            System.out.println(title != null ? "  " + title.getText() + " – " + subtitle.getText() : ((TextView) row).getText());
        }

        try {
            final Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The stream is closed by try-with-resources. The path is relative to the working
            // directory. An IOException is not caught and fails the run.
            try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to target/main-activity.png");
        } catch (RuntimeException | LinkageError e) {
            System.out.println("No picture: Robolectric's native graphics cannot draw here (" + e + ")");
        }
    }
}
