/*
 * Drives Utils through a Robolectric activity along three steps: the permission check, the
 * permission result that starts the gallery or camera intent, and the activity result that reaches
 * HandleActivityResultsCallback. Both callback objects append to calls, so each test asserts the
 * order and content of what reached them.
 */
package com.library.shared.sharedsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.library.shared.sharedsdk.callbacks.HandleActivityResultsCallback;
import com.library.shared.sharedsdk.callbacks.RequestPermissionCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import talrivo.podcast.com.R;

/**
 * The gallery and camera helpers: permission first, then the pick or capture intent, then
 * the result routed by its request code.
 */
@RunWith(RobolectricTestRunner.class)
public class PickAndCaptureTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own activity, Utils and
     * empty calls list.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final Utils utils = new Utils(activity);
    private final List<String> calls = new ArrayList<>();

    /**
     * Records each grant and then starts the matching intent, so one grant leads to a started
     * activity the test can read back.
     */
    private final RequestPermissionCallbacks permissions = new RequestPermissionCallbacks() {
        @Override
        public void onCameraPermissionGranted() {
            calls.add("camera permission");
            utils.createImageCameraIntent(activity);
        }

        @Override
        public void onGalleryPermissionGranted() {
            calls.add("gallery permission");
            utils.createImageGalleryIntent(activity);
        }
    };

    /**
     * Records each result as its origin type followed by the path.
     */
    private final HandleActivityResultsCallback results = new HandleActivityResultsCallback() {
        @Override
        public void onHandleImageCaptureActivityResult(FileOriginType fileOriginType, String imagePath) {
            calls.add(fileOriginType + " " + imagePath);
        }

        @Override
        public void onHandleVideoRecordActivityResult(FileOriginType fileOriginType, String videoPath) {
            calls.add(fileOriginType + " " + videoPath);
        }

        @Override
        public void onHandleCameraActivityResult(FileOriginType fileOriginType, String path) {
            calls.add(fileOriginType + " " + path);
        }
    };

    /**
     * Request codes are integer resources; this reads them by id for the assertions.
     */
    private int code(int id) {
        return activity.getResources().getInteger(id);
    }

    @Test
    public void galleryAndCameraAskPermissionThenRouteTheirResults() {
        // Without a granted permission, the check only requests it, under the
        // PERMISSION_REQUEST_GALLERY code.
        utils.checkGalleryPermissions(activity, permissions);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code(R.integer.PERMISSION_REQUEST_GALLERY), request.requestCode);
        // Feeding back two grants runs onGalleryPermissionGranted, which records the first call
        // and starts the pick.
        utils.handlePermissionResults(activity, request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, permissions);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(code(R.integer.SELECT_IMAGE_ACTIVITY_REQUEST_CODE), pick.requestCode);
        // The started intent wraps the actual ACTION_GET_CONTENT request for images in
        // EXTRA_INTENT.
        Intent getContent = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        // A file: Uri resolves to its own path, recorded as the second call.
        utils.handleActivityResults(activity, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Pictures/art.png")), results);

        // Granting these on the application beforehand lets checkCameraPermissions go straight to
        // onCameraPermissionGranted, which becomes the third call.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A fake activity answering IMAGE_CAPTURE makes the capture intent resolvable in
        // Robolectric's package manager.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capture);
        utils.checkCameraPermissions(activity, permissions);
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(code(R.integer.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE), shot.requestCode);
        // The capture intent carries its output location as a content Uri from a file provider,
        // not as a file path.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.android.fileprovider", output.getAuthority());
        // Capture results arrive with null data, so the recorded path is that of the file Utils
        // prepared under the app's external Pictures directory.
        utils.handleActivityResults(activity, shot.requestCode, Activity.RESULT_OK, null, results);

        // In order: gallery permission, GALLERY path, camera permission, RECORDED path.
        assertEquals(4, calls.size());
        assertEquals("GALLERY /sdcard/Pictures/art.png", calls.get(1));
        assertTrue(calls.get(3), calls.get(3).startsWith("RECORDED " + activity.getExternalFilesDir("Pictures").getAbsolutePath() + "/PHOTO_"));
    }

    @Test
    public void resultsThatAreCancelledDeniedOrUnreadableReachNoCallback() {
        // A cancelled pick, a denied camera request and a gallery permission result with empty
        // arrays, as for an interrupted request, all return without any callback.
        utils.handleActivityResults(activity, code(R.integer.SELECT_IMAGE_ACTIVITY_REQUEST_CODE), Activity.RESULT_CANCELED, null, results);
        utils.handlePermissionResults(activity, code(R.integer.PERMISSION_REQUEST_CAMERA), new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED}, permissions);
        utils.handlePermissionResults(activity, code(R.integer.PERMISSION_REQUEST_GALLERY), new String[0], new int[0], permissions);
        assertTrue(calls.isEmpty());

        // a picked item without a file path: the error dialog instead
        utils.handleActivityResults(activity, code(R.integer.SELECT_IMAGE_ACTIVITY_REQUEST_CODE), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")), results);
        assertTrue(calls.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
