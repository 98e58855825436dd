/*
 * Lays out a story folder with three clips and brings MainActivity through setup, then waits until
 * the home list has items and laid-out rows. It then prints each visible row: a row that holds a
 * nested list is printed as the favourites row with its podcast count, and any other row as title
 * and subtitle. Finally, it draws the window's decor view into an ARGB bitmap and writes it as a
 * PNG under the outputDir property (default "target").
 */
package talrivo.podcast.com.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;
import talrivo.podcast.com.activities.MainActivity;

/**
 * The start command (mvn -q test -Pstart): runs the launcher activity under Robolectric, prints
 * the rows of the home list and saves a picture of the window to target/start/main_activity.png.
 * One rendered story folder is laid out first, as the app's storage would hold it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainActivity {

    @Test
    public void start() throws Exception {
        TestHelpers.makeStoryFolder("20261201_101500", 3);
        // The controller is closed at the end of the block.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            final RecyclerView list = controller.get().findViewById(R.id.recyclerview);
            // Both checks are needed, since the adapter can hold items before any row view is
            // attached.
            TestHelpers.idleUntil("home rows", 10000, () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

            System.out.println("Home screen rows:");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // findViewById on a row searches only that row, so a nested view with the list's
                // id marks the favourites row.
                RecyclerView favorites = row.findViewById(R.id.recyclerview);
                if (favorites != null) {
                    // A nested list that has no adapter yet is printed as 0 podcasts.
                    System.out.println("  favourites row: " + (favorites.getAdapter() == null ? 0 : favorites.getAdapter().getItemCount()) + " podcasts");
                } else {
                    System.out.println("  " + text(row, R.id.tvTitle) + " | " + text(row, R.id.tvSubTitle));
                }
            }

            View decor = controller.get().getWindow().getDecorView();
            // The bitmap takes the decor view's size from the layout done during setup.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File dir = new File(System.getProperty("outputDir", "target"), "start");
            // mkdirs reports false when the folder already exists, and that case is not an error
            // here.
            dir.mkdirs();
            File png = new File(dir, "main_activity.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window saved to " + png.getAbsolutePath());
        }
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A row without that view prints as an empty string.
        return view == null ? "" : view.getText().toString();
    }
}
