package talrivo.podcast.com.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeListsFavouritesHeaderAndStoryFolder() throws Exception {
        TestHelpers.makeStoryFolder("20261201_101500", 2);

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            final RecyclerView list = controller.get().findViewById(R.id.recyclerview);
            TestHelpers.idleUntil("home rows", 10000, () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

            assertEquals(controller.get().getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_EMBEDDED), list.getAdapter().getItemViewType(0));
            assertEquals(controller.get().getResources().getInteger(R.integer.LIST_TYPE_STORY), list.getAdapter().getItemViewType(1));
            TextView subTitle = list.getChildAt(1).findViewById(R.id.tvSubTitle);
            assertEquals("2 videos", subTitle.getText().toString());
        }
    }
}
