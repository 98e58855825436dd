package talrivo.podcast.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Helpers shared by the tests: background work (AsyncTask, Glide, ffmpeg threads) finishes on the
 * main looper, so the tests idle it until a condition holds.
 */
public final class TestHelpers {

    private TestHelpers() {
    }

    /**
     * Runs the main looper dry, then checks. The condition is checked before the deadline, so a
     * condition that turns true on the last pass still passes.
     */
    public static void idleUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            // The short sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(20);
        }
    }

    /**
     * Makes <external storage>/TalriVo/Story_<stamp>/ holding the given number of clip files,
     * named as Utils.getNewVideoFilePath names them.
     */
    public static File makeStoryFolder(String stamp, int clips) throws IOException {
        File folder = new File(new File(Environment.getExternalStorageDirectory(), "TalriVo"), "Story_" + stamp);
        // mkdirs returns false for an existing folder, so a folder made earlier is accepted.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        for (int i = 1; i <= clips; i++) {
            // Fails if the clip already exists, so a stamp can be given clips only once per test.
            assertTrue(new File(folder, "story_vid_" + i + "_" + stamp + ".mp4").createNewFile());
        }
        return folder;
    }

    /**
     * A story folder whose clips have the given lengths and a middle frame, both known to
     * MediaMetadataRetriever, and a picture as content, which stands for their first frame when
     * decoded.
     */
    public static File makeClips(String stamp, int... seconds) throws IOException {
        File folder = makeStoryFolder(stamp, seconds.length);
        // 32 by 48 pixels, matching the width and height given as metadata below.
        Bitmap frame = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
        for (int n = 1; n <= seconds.length; n++) {
            File clip = new File(folder, "story_vid_" + n + "_" + stamp + ".mp4");
            try (FileOutputStream out = new FileOutputStream(clip)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String path = clip.getAbsolutePath();
            // Durations are in milliseconds: 10 s becomes "10000".
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds[n - 1] * 1000));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
            // The frame time is in microseconds, at half the clip: 10 s gives 5,000,000.
            ShadowMediaMetadataRetriever.addFrame(path, seconds[n - 1] * 1000000L / 2, frame);
        }
        return folder;
    }
}
