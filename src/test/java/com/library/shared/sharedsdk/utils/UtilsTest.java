/*
 * Checks two Utils routines from an application context: the string of segment end times computed
 * from a segment length and a total duration, and the filtering and sorting of clip files in a
 * story folder. Folders come from TestHelpers.makeStoryFolder and are then filled by hand.
 */
package com.library.shared.sharedsdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Utils utils = new Utils(RuntimeEnvironment.getApplication());

    @Test
    public void segmentEndTimesFoldShortRemaindersIntoTheLastSegment() {
        // Arguments are the segment length in seconds and the total in milliseconds; the result
        // lists segment ends in seconds with three decimals, comma-separated.
        assertEquals("10.000", utils.getStoryStartEndTimeList(10, 10000));
        // 30 000 ms splits evenly into three 10 s segments, so no remainder is added.
        assertEquals("10.000,20.000,30.000", utils.getStoryStartEndTimeList(10, 30000));
        // a remainder of 2 s or more is a segment of its own
        assertEquals("10.000,20.000,30.000,34.500", utils.getStoryStartEndTimeList(10, 34500));
        // a shorter one shares the last 10 s with the segment before it
        assertEquals("10.000,20.000,27.000,31.000", utils.getStoryStartEndTimeList(10, 31000));
    }

    @Test
    public void clipsAreTheValidlyNamedMp4sInPositionOrDateOrder() throws Exception {
        // Made with no clips, so the folder holds only the files created below.
        File folder = TestHelpers.makeStoryFolder("20261201_101500", 0);
        String stamp = "_20261201_101500.mp4";
        // The last three names are decoys: no clip prefix, a malformed stamp and a non-mp4
        // extension; exactly three entries must survive.
        for (String name : new String[]{"story_vid_10" + stamp, "story_vid_2" + stamp, "story_vid_1" + stamp,
                "notes.mp4", "story_vid_3_notadate.mp4", "story_vid_4_20261201_101500.png"}) {
            new File(folder, name).createNewFile();
        }
        // Position sort orders by the numeric index, so index 10 comes after 2, where a plain
        // string sort would put it after 1.
        ArrayList<String> clips = utils.getMp4Subdirectory(folder, RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION));
        assertEquals(3, clips.size());
        assertEquals(new File(folder, "story_vid_1" + stamp).getAbsolutePath(), clips.get(0));
        assertEquals(new File(folder, "story_vid_2" + stamp).getAbsolutePath(), clips.get(1));
        assertEquals(new File(folder, "story_vid_10" + stamp).getAbsolutePath(), clips.get(2));

        File dated = TestHelpers.makeStoryFolder("20261203_090000", 0);
        // The indexes run against the stamps, so matching this array's order shows that date sort
        // follows the stamp, not the index.
        String[] byDate = {"story_vid_2_20261201_090000.mp4", "story_vid_10_20261202_090000.mp4", "story_vid_1_20261203_090000.mp4"};
        for (String name : byDate) {
            new File(dated, name).createNewFile();
        }
        clips = utils.getMp4Subdirectory(dated, RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.SORT_TYPE_FILE_DATE));
        for (int i = 0; i < byDate.length; i++) {
            assertEquals(new File(dated, byDate[i]).getAbsolutePath(), clips.get(i));
        }
    }
}
