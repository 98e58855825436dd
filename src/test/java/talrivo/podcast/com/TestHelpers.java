package talrivo.podcast.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Helpers shared by the tests: background work (AsyncTask, Glide, ffmpeg threads) finishes on the
 * main looper, so the tests idle it until a condition holds.
 */
public final class TestHelpers {

    private TestHelpers() {
    }

    public static void idleUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * Makes <external storage>/TalriVo/Story_<stamp>/ holding the given number of clip files,
     * named as Utils.getNewVideoFilePath names them.
     */
    public static File makeStoryFolder(String stamp, int clips) throws IOException {
        File folder = new File(new File(Environment.getExternalStorageDirectory(), "TalriVo"), "Story_" + stamp);
        assertTrue(folder.mkdirs() || folder.isDirectory());
        for (int i = 1; i <= clips; i++) {
            assertTrue(new File(folder, "story_vid_" + i + "_" + stamp + ".mp4").createNewFile());
        }
        return folder;
    }
}
