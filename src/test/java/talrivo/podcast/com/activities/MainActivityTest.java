/*
 * Checks the home screen against a story folder that TestHelpers writes to disk. The list holds a
 * favourites row of the horizontal embedded type, followed by a story row whose subtitle counts
 * the folder's clips. Deleting a story first asks for confirmation and shows that count;
 * cancelling keeps the folder, and confirming removes both the folder and its row.
 */
package talrivo.podcast.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeListsFavouritesHeaderAndStoryFolder() throws Exception {
        // The folder holds two clips, which the row reports as "2 videos".
        TestHelpers.makeStoryFolder("20261201_101500", 2);

        // try-with-resources closes the controller when the test ends.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            final RecyclerView list = controller.get().findViewById(R.id.recyclerview);
            // The adapter count and the laid-out children must both reach two, since rows are
            // clicked and read as views.
            TestHelpers.idleUntil("home rows", 10000, () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

            assertEquals(controller.get().getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_EMBEDDED), list.getAdapter().getItemViewType(0));
            assertEquals(controller.get().getResources().getInteger(R.integer.LIST_TYPE_STORY), list.getAdapter().getItemViewType(1));
            TextView subTitle = list.getChildAt(1).findViewById(R.id.tvSubTitle);
            assertEquals("2 videos", subTitle.getText().toString());

            // a tap after the list reloads and before it lays out again has no row to open
            list.getAdapter().notifyDataSetChanged();
            // The test passes as long as this click does not throw.
            list.getChildAt(1).performClick();
        }
    }

    @Test
    public void deleteAsksWithTheClipCountThenRemovesTheFolderAndRow() throws Exception {
        File folder = TestHelpers.makeStoryFolder("20261201_101500", 3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        TestHelpers.idleUntil("home rows", 10000, () -> list.getChildCount() == 2);

        list.getChildAt(1).findViewById(R.id.rlDeleteButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message puts the clip count, 3 here, between two string resources.
        assertEquals(home.getString(R.string.delete_recording_message_1) + " 3 " + home.getString(R.string.delete_recording_message_2),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling leaves the folder on disk.
        assertTrue(folder.isDirectory());

        list.getChildAt(1).findViewById(R.id.rlDeleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the favourites row remains once the story row is gone.
        TestHelpers.idleUntil("row removed", 10000, () -> list.getChildCount() == 1);
        assertFalse(folder.exists());
    }
}
