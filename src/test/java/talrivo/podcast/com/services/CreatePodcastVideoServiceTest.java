/*
 * Drives rendering end to end. The preview's trim dialog starts CreatePodcastVideoService, the
 * test completes the audio download from the local hosts server, then it waits for the preview's
 * status dialog to read "processing complete". Output is checked on disk with ffprobe and ffmpeg:
 * clip names and count, streams, total duration, frame size and branding pixels. Other tests check
 * the home list, notifications and the intents sent to the service. All tests share one server,
 * started before the first test and stopped after the last.
 */
package talrivo.podcast.com.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import standin.podcasthosts.PodcastHostsServer;
import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;
import talrivo.podcast.com.activities.LayoutPreviewActivity;
import talrivo.podcast.com.activities.MainActivity;
import talrivo.podcast.com.managers.ActivityIntentManager;

/**
 * Render, notifications and the home list afterwards: the layout preview asks for a render, the
 * service runs with the machine's ffmpeg. The host's part: the recorded service is run, and
 * DownloadManager's request is fetched into its destination before its completion is broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePodcastVideoServiceTest {

    /**
     * Static so the class-level start and stop methods can reach it.
     */
    private static PodcastHostsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server's files go under the outputDir system property, which defaults to "target".
        server = new PodcastHostsServer(new File(System.getProperty("outputDir", "target"), "podcast-hosts"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Home, then the layout preview for a clip of the catalogue's 45 s episode.
     */
    private static ActivityController<LayoutPreviewActivity> openPreview(String audioUrl, int startMs, int endMs, int layout) throws Exception {
        // The intent manager starts the preview from a running activity, so the home activity is
        // built first and the started intent is read from its shadow.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        String art = server.getBaseUrl() + "/art/1001.png";
        // The clip runs from startMs to endMs of an episode whose length is given as 45000 ms.
        ActivityIntentManager.getInstance().layoutPreviewActivityIntent(art, art, "Deep Space Radio", "The Pale Blue Dot", audioUrl,
                startMs, endMs, 45000, home.getString(R.string.VIDEO_FILE_BASE_NAME), false, 10, layout, home);
        ActivityController<LayoutPreviewActivity> controller = Robolectric.buildActivity(LayoutPreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The preview counts as ready once the colour list exists and has an adapter; waiting
        // fails after 10 s.
        TestHelpers.idleUntil("colour list", 10000, () -> controller.get().findViewById(R.id.colorsRecyclerview) != null
                && ((RecyclerView) controller.get().findViewById(R.id.colorsRecyclerview)).getAdapter() != null);
        return controller;
    }

    /**
     * Trim, 10 s segments: the render request the preview sends.
     */
    private static Intent requestRender(LayoutPreviewActivity preview) {
        preview.findViewById(R.id.btTrim).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btSelect).performClick();
        // Robolectric records started services without running them, so the render request is read
        // back as the next started service.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * The host's part of DownloadManager: fetches the enqueued URL into the request's destination
     * and broadcasts the completion with the request's id.
     */
    private static void completeDownload() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The service enqueues its download after it starts, so this waits up to 10 s for a
        // request.
        TestHelpers.idleUntil("download request", 10000, () -> downloads.getRequestCount() > 0);
        long id = 0;
        // Scans up from 0 to the first id that holds a request.
        while (downloads.getRequest(id) == null) {
            id++;
        }
        // the latest request
        id += downloads.getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        // Any answer other than 200, such as one for an audio file the server lacks, marks the
        // request failed and writes nothing.
        if (connection.getResponseCode() == 200) {
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        // The broadcast carries the request's id, so a receiver can match it to its own download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    private static String ffprobe(File clip) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", clip.getAbsolutePath()).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        // stderr is merged into the output read above; a non-zero exit fails the test.
        assertEquals(0, process.waitFor());
        return out.toString();
    }

    /**
     * The clip's first frame, taken out with ffmpeg.
     */
    private static Bitmap firstFrame(File clip) throws Exception {
        // The frame goes two folders above the clip, outside the story folder whose files are
        // counted; only the PNG is deleted afterwards, not its log.
        File frame = new File(clip.getParentFile().getParentFile(), "frame.png");
        // -y overwrites an earlier frame.png, and -frames:v 1 stops after the first video frame.
        Process process = new ProcessBuilder("ffmpeg", "-y", "-i", clip.getAbsolutePath(), "-frames:v", "1", frame.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File(frame.getPath() + ".log")).start();
        assertEquals(0, process.waitFor());
        Bitmap bitmap = BitmapFactory.decodeFile(frame.getAbsolutePath());
        frame.delete();
        return bitmap;
    }

    /**
     * Counts the pixels of the branding art's green.
     */
    private static int brandingPixels(Bitmap frame) {
        int count = 0;
        // Only every second pixel in both directions is tested, a quarter of the frame, so the
        // count is multiplied by 4: 300 matching samples give 1200, above the 1000 the tests
        // require.
        for (int y = 0; y < frame.getHeight(); y += 2) {
            for (int x = 0; x < frame.getWidth(); x += 2) {
                int pixel = frame.getPixel(x, y);
                // A pixel counts when green is above 150, red below 80 and blue below 130.
                if (Color.green(pixel) > 150 && Color.red(pixel) < 80 && Color.blue(pixel) < 130) {
                    count++;
                }
            }
        }
        return count * 4;
    }

    /**
     * Renders a 5 s..35 s clip of the 45 s episode in the layout and returns the story folder.
     */
    private static File render(int layout) throws Exception {
        // 5000 to 35000 ms is a 30 s clip of the 45 s episode.
        LayoutPreviewActivity preview = openPreview(server.getBaseUrl() + "/audio/1001/1.mp3", 5000, 35000, layout).get();
        Intent render = requestRender(preview);
        // The recorded intent is delivered by hand: create, then startCommand with flags 0 and
        // start id 1.
        CreatePodcastVideoService service = Robolectric.buildService(CreatePodcastVideoService.class, render).create().startCommand(0, 1).get();

        // The foreground notification must be on the video-processing channel, the channel must be
        // registered, and tapping the notification must open MainActivity.
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals(preview.getString(R.string.NOTIFICATION_CHANNEL_VIDEO_PROCESSING), foreground.getChannelId());
        NotificationManager notifications = (NotificationManager) preview.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(foreground.getChannelId()));
        assertEquals(MainActivity.class.getName(), shadowOf(foreground.contentIntent).getSavedIntent().getComponent().getClassName());

        // The service only renders after the download finishes, and this supplies the file and the
        // completion broadcast.
        completeDownload();
        TextView status = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tvDescription);
        // ffmpeg runs on the machine, so the wait is up to 240 s, until the dialog's status reads
        // "processing complete".
        TestHelpers.idleUntil("render", 240000, () -> preview.getString(R.string.processing_complete).equals(status.getText().toString()));

        // Exactly one story folder, named Story_ followed by 8 digits, an underscore and 6 digits.
        File[] folders = new File(Environment.getExternalStorageDirectory(), "TalriVo").listFiles();
        assertEquals(1, folders.length);
        assertTrue(folders[0].getName().matches("Story_\\d{8}_\\d{6}"));
        return folders[0];
    }

    @Test
    public void storyClipsAreRenderedThenListedOnHome() throws Exception {
        // Layout 0 gives portrait 1080x1920 clips; the next test shows that layout 1 gives square
        // ones.
        File folder = render(0);
        String[] clips = folder.list();
        // Sorting lines names up with their numbers 1 to 3, which works while there are fewer than
        // 10 clips.
        Arrays.sort(clips);
        assertEquals(3, clips.length);
        double total = 0;
        for (int n = 0; n < clips.length; n++) {
            assertTrue(clips[n], clips[n].matches("story_vid_" + (n + 1) + "_\\d{8}_\\d{6}\\.mp4"));
            String probe = ffprobe(new File(folder, clips[n]));
            assertTrue(probe, probe.contains("video") && probe.contains("audio"));
            total += Double.parseDouble(probe.trim().split("\n")[2]);
        }
        // The three clips together must last the 30 s asked for, within 1.5 s.
        assertEquals(30, total, 1.5);
        Bitmap frame = firstFrame(new File(folder, clips[0]));
        assertEquals(1080, frame.getWidth());
        assertEquals(1920, frame.getHeight());
        // No test here marks a product as owned, so frames are unpaid and must show the green
        // branding.
        assertTrue("unpaid frames carry the branding icon", brandingPixels(frame) > 1000);

        RecyclerView home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.recyclerview);
        // A new home activity shows two rows; the second is the rendered story, and its subtitle
        // counts its clips.
        TestHelpers.idleUntil("home rows", 10000, () -> home.getChildCount() == 2);
        assertEquals("3 videos", ((TextView) home.getChildAt(1).findViewById(R.id.tvSubTitle)).getText().toString());
    }

    @Test
    public void feedClipsAreSquareWithTheBrandingOverlay() throws Exception {
        File folder = render(1);
        String[] clips = folder.list();
        assertEquals(3, clips.length);
        Bitmap frame = firstFrame(new File(folder, clips[0]));
        assertEquals(1080, frame.getWidth());
        assertEquals(1080, frame.getHeight());
        assertTrue("unpaid frames carry the branding", brandingPixels(frame) > 1000);
    }

    @Test
    public void aSecondJobOnTheRunningServiceIsReportedFinished() throws Exception {
        // The same controller carries both jobs, so the second job reaches a service that is
        // already running.
        ServiceController<CreatePodcastVideoService> service = null;
        for (int job = 1; job <= 2; job++) {
            LayoutPreviewActivity preview = openPreview(server.getBaseUrl() + "/audio/1001/1.mp3", 5000, 15000, 1).get();
            // Earlier intents are cleared so that requestRender reads this job's intent.
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            Intent render = requestRender(preview);
            if (job == 1) {
                service = Robolectric.buildService(CreatePodcastVideoService.class, render).create();
            } else {
                // a device keeps one registration of the same receiver and filter; Robolectric adds another
                service.get().unregisterReceiver(ReflectionHelpers.getField(service.get(), "onDownloadComplete"));
                // The second job's intent is delivered to the running service, with start id 2.
                service.withIntent(render);
            }
            service.startCommand(0, job);
            completeDownload();
            TextView status = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tvDescription);
            // A 10 s clip, so 120 s is allowed.
            TestHelpers.idleUntil("render " + job, 120000, () -> preview.getString(R.string.processing_complete).equals(status.getText().toString()));
        }
    }

    @Test
    public void failedDownloadIsReportedOnceInTheStatusBarWhenThePreviewIsGone() throws Exception {
        // The server has no audio with id 9999, so completeDownload marks the download failed.
        ActivityController<LayoutPreviewActivity> controller = openPreview(server.getBaseUrl() + "/audio/9999/1.mp3", 5000, 35000, 0);
        Intent render = requestRender(controller.get());
        Robolectric.buildService(CreatePodcastVideoService.class, render).create().startCommand(0, 1);
        // The preview is destroyed before the download ends, so the failure cannot be shown in its
        // dialog and goes to the status bar.
        controller.pause().stop().destroy();

        completeDownload();
        // The condition is always true, so this cannot time out.
        TestHelpers.idleUntil("failure", 10000, () -> true);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.processing_failed);
        // beside the foreground notification, one result in the status bar
        assertEquals(1, shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> failed.equals(String.valueOf(shadowOf(n).getContentText()))).count());
        // the service is told once to leave the foreground
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getBooleanExtra(RuntimeEnvironment.getApplication().getString(R.string.EXTRA_CANCEL_FOREGROUND_NOTIFICATION), false));
        // A second cancel request from the service would show up here.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
