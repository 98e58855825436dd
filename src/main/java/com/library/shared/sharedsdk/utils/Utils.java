/*
 * Gathers helpers for a story-video app around one held Context: it builds timestamped story
 * folders and numbered clip names, lists and sorts the clips in a folder, reads duration, rotation
 * and frame size through MediaMetadataRetriever, and splits a clip length into segment end times.
 * getNewVideoFilePath, isValidFileName and the two comparators all depend on one
 * underscore-separated file-name layout, so a change to one must be carried into the others. It
 * also starts camera, gallery and share intents and routes their results and permission answers
 * back through callback interfaces. handleActivityResults relies on createImageFile having stored
 * currentCameraPhotoPath on the same instance before the capture intent started. Screen, bitmap,
 * time-format and percentage helpers make up the rest.
 */
package com.library.shared.sharedsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.library.shared.sharedsdk.R;
import com.library.shared.sharedsdk.callbacks.HandleActivityResultsCallback;
import com.library.shared.sharedsdk.callbacks.RequestPermissionCallbacks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import lombok.SneakyThrows;

import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * Each instance holds the Context used for resources, dialogs, media scans and system services,
 * plus the path of the last camera photo; the static comparators and path splitters need no
 * instance.
 */
public class Utils {
    /**
     * Orders full paths by the fourth and fifth '_' parts of the last path segment; a name with
     * fewer than five parts throws IndexOutOfBoundsException, so getMp4Subdirectory runs
     * isValidFileName before this comparator sees a name.
     */
    public static Comparator<String> FileNameComparator = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            // Sorting by the yyyyMMdd_HHmmss stamp that follows the position in the file name
            // (".../story_vid_3_20200101_120000.mp4") matches creation order.
            List<String> n1 = getfolderUrlSegments(getLastUrlSegment(s1));
            List<String> n2 = getfolderUrlSegments(getLastUrlSegment(s2));
            // For story_vid_3_20200101_120000.mp4 the key is 20200101_120000.mp4; the digits have
            // fixed width, so string order equals time order.
            return (n1.get(3) + "_" + n1.get(4)).compareToIgnoreCase(n2.get(3) + "_" + n2.get(4));
        }
    };

    /**
     * Orders by the integer in the third '_' part, so clip 10 sorts after clip 9, which a plain
     * string sort of the names would not do.
     */
    public static Comparator<String> FilePositionComparator = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            // The difference has the sign compare needs: positions 2 and 5 give -3, so position 2
            // comes first.
            return getVideoPositionUrlSegment(s1) - getVideoPositionUrlSegment(s2) ;
        }
    };

    private Context context;
    /**
     * Set by createImageFile and read by handleActivityResults for the image-capture request, so
     * the same Utils instance must serve both calls; null until a photo file has been created.
     */
    String currentCameraPhotoPath;

    public Utils(Context context) {
        this.context = context;
    }

    public String getFolderCreatedSince(String folderName) {
        // Measures the time parsed from the name against now, abbreviated, with a minimum
        // resolution of 0 ms so even seconds show; a name that does not parse makes
        // getFolderCreatedDate return null and getTime then throws NullPointerException.
        String createdSince = (String) DateUtils.getRelativeTimeSpanString(getFolderCreatedDate(folderName).getTime(), new Date().getTime(), 0, DateUtils.FORMAT_ABBREV_ALL);
        Log.d("folderpath", createdSince);
        return createdSince;
    }

    /**
     * Lowercases the name, removes the 'story_' and '.mp4' text and parses the rest as
     * yyyyMMdd_HHmmss in the default time zone; e.g. Story_20200101_120000 gives 1 Jan 2020
     * 12:00:00. Returns null when parsing fails.
     */
    public Date getFolderCreatedDate(String folderName) {
        Date myDate = null;
        String myString = folderName.toLowerCase();
        myString = myString.replaceAll("story_", "");
        myString = myString.replaceAll(".mp4", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        try {
            // parse reads from the start of the text and ignores whatever follows the pattern,
            // which is how isValidFileName can pass '20200101_120000.mp4' with its extension still
            // attached.
            myDate = sdf.parse(myString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return myDate;
    }

    public String getRealPathFromURI(Context context, Uri contentUri) {
        // handleActivityResults treats a null result from here as an unresolvable file location
        // and shows an error dialog.
        return FileUtils.getPath(context, contentUri);
    }

    @SneakyThrows
    public Long getVideoDuration(String path) {
        if(path == null)
            return null;

        Long durationMillis = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(path);
            // extractMetadata returns null when the key is absent, and Long.parseLong(null) throws
            // NumberFormatException, which the first catch handles.
            durationMillis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block whatever its outcome, freeing the native retriever.
        retriever.release();

        return durationMillis;
    }

    @SneakyThrows
    public Integer getVideoRotation(String path) {
        if (path == null)
            return null;
        Integer rotationDegrees = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            retriever.release();
            throw e;
        }
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try{
            rotationDegrees = Integer.valueOf(rotation);

        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        retriever.release();
        return rotationDegrees;
    }

    /**
     * Splits milliseconds into hh:mm:ss with each unit taken modulo its range, so hours wrap at 24
     * and leftover milliseconds are dropped; e.g. 3 725 000 ms gives 01:02:05 and 90 000 000 ms
     * gives 01:00:00.
     */
    public String convertMillisecondsToTimeStamp(int milliseconds)
    {
        int second = (milliseconds / 1000) % 60;
        int minutes = (milliseconds / (60 * 1000)) % 60;
        int hours = (milliseconds / (60 * 60 * 1000)) % 24;

        String scrollTimeFormat = String.format("%02d:%02d:%02d",hours,minutes,second);

        Log.d("scrollTimeFormat", "" + scrollTimeFormat);

        return scrollTimeFormat;
    }

    /**
     * Whole seconds between two millisecond marks, truncated toward zero; e.g. 1500 to 4200 is
     * 2700 ms, so 2. Reversed marks give a negative value.
     */
    public int convertMillisecondsToDuration(int startTime, int endTime)
    {

        int duration = (endTime - startTime ) / 1000;
        Log.d("scrollTimeFormat", "" + duration);

        return duration;
    }

    /**
     * Asks the media scanner to index one path asynchronously; deleteOriginalFile and
     * deleteStoryDirectory call it after removing a file, writeFilesToFolder after writing one.
     * The null MIME array lets the scanner work the type out itself, and the listener only logs.
     */
    public void scanFile(String fileName) {
        MediaScannerConnection.scanFile(
            context,
            new String[]{fileName},
            null,
            new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        });
    }

    /**
     * Collects absolute paths of files directly in the folder whose lowercased path contains
     * '.mp4' and whose name passes isValidFileName, then sorts by time stamp or by position
     * depending on which resource integer sortOrderType equals; any other value keeps listFiles
     * order, which is unspecified. listFiles returns null for a path that is not a readable
     * directory, and the loop then throws NullPointerException.
     */
    public ArrayList<String> getMp4Subdirectory(File file, int sortOrderType) {
        ArrayList<String> mp4InFolder = new ArrayList<String>();
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                // The lowercased copy is used only for matching; the list keeps the path in its
                // original case.
                String path = f.getAbsolutePath().toLowerCase();
                if (path.contains(".mp4")){
                    String fileName = getLastUrlSegment(path);
                    if (isValidFileName(fileName)) {
                        mp4InFolder.add(f.getAbsolutePath());
                    }
                }
            }
        }

        if (sortOrderType == context.getResources().getInteger(R.integer.SORT_TYPE_FILE_DATE)) {
            Collections.sort(mp4InFolder, FileNameComparator);
        } else if (sortOrderType == context.getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION)) {
            Collections.sort(mp4InFolder, FilePositionComparator);
        }

        return mp4InFolder;
    }

    /**
     * Same walk and sorting as getMp4Subdirectory, matching the given extension text anywhere in
     * the lowercased path, so an ext containing capitals never matches; pass e.g. '.mp3'.
     */
    public ArrayList<String> getMp3Subdirectory(File file, int sortOrderType, String ext) {
        ArrayList<String> mp4InFolder = new ArrayList<String>();
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                String path = f.getAbsolutePath().toLowerCase();
                if (path.contains(ext)){
                    String fileName = getLastUrlSegment(path);
                    if (isValidFileName(fileName)) {
                        mp4InFolder.add(f.getAbsolutePath());
                    }
                }
            }
        }

        if (sortOrderType == context.getResources().getInteger(R.integer.SORT_TYPE_FILE_DATE)) {
            Collections.sort(mp4InFolder, FileNameComparator);
        } else if (sortOrderType == context.getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION)) {
            Collections.sort(mp4InFolder, FilePositionComparator);
        }

        return mp4InFolder;
    }

    /**
     * Splits a clip of clipLength ms into segments of iframes seconds and returns their end times
     * as comma-separated ss.SSS strings. Full segments come first; a remainder of 2 s or more
     * becomes its own segment, while a shorter remainder shortens the last full segment by 3 s and
     * adds a tail from there to the clip end, making that tail 3 s plus the remainder long.
     */
    public String getStoryStartEndTimeList(int iframes, long clipLength) {
        int splitLength = iframes;
        // Multiplying by 1000L keeps the product in long arithmetic.
        Long segmentMillis = Long.valueOf(splitLength * 1000L);

        ArrayList<ArrayList<Long>> startEndList = new ArrayList<ArrayList<Long>>();
        // A clip no longer than one segment, equal length included, skips the split and becomes
        // the single segment 0 to clipLength in the else branch.
        if (clipLength > segmentMillis) {
            Long segmentStart = Long.valueOf(0);
            Long segmentEnd = segmentStart + segmentMillis;

            // Create simple split segment list based on incremental number
            int numSegments = (int) (clipLength / segmentMillis);
            // With no remainder, e.g. 20 000 ms at 10 s segments, neither tail branch below runs
            // and the two full segments stand as they are.
            Long remainder = clipLength % segmentMillis;
            for (int i = 0; i < numSegments; i++) {
                if (i == 0) {
                    segmentStart = 0L;
                    segmentEnd = segmentStart + segmentMillis;
                } else {
                    segmentStart = (i * segmentMillis);
                    segmentEnd = segmentStart + segmentMillis;
                }
                ArrayList<Long> temp = new ArrayList<Long>();
                temp.add(segmentStart);
                temp.add(segmentEnd);
                startEndList.add(temp);
                Log.d("BuildStorySegments", "segmentStart: " + segmentStart + " segmentEnd: " + segmentEnd);
            }

            // Needs to deal with remainder
            if (remainder >= 2000) {
                segmentStart = (numSegments * segmentMillis);
                segmentEnd = clipLength;
                ArrayList<Long> temp = new ArrayList<Long>();
                temp.add(segmentStart);
                temp.add(segmentEnd);
                startEndList.add(temp);
                Log.d("BuildStorySegments", "segmentStart: " + segmentStart + " segmentEnd: " + segmentEnd);
            } else if (remainder > 0) {
                // At least one full chunk exists here, because clipLength > segmentMillis forces
                // numSegments >= 1, so size() - 1 is valid.
                ArrayList<Long> lastEnd = startEndList.get(startEndList.size() - 1);
                Long startTime = lastEnd.get(0);
                // The last full segment gives up 3 s to the tail: for clipLength 21 000 and
                // iframes 10, 10 000–20 000 becomes 10 000–17 000, and 17 000–21 000 is added
                // below.
                Long newEndTime = startTime + (segmentMillis - 3000);
                ArrayList<Long> temp = new ArrayList<Long>();
                temp.add(startTime);
                temp.add(newEndTime);
                startEndList.set(startEndList.size() - 1, temp);

                Log.d("BuildStorySegments", "segmentStart: " + startTime + " segmentEnd: " + newEndTime);
                // Re-reading the replaced entry makes the new tail start exactly where the
                // shortened segment now ends.
                lastEnd = startEndList.get(startEndList.size() - 1);
                temp = new ArrayList<Long>();
                temp.add(lastEnd.get(1));
                temp.add(clipLength);
                startEndList.add(temp);
                Log.d("BuildStorySegments", "segmentStart: " + lastEnd.get(1) + " segmentEnd: " + clipLength);
            }

            Log.d("BuildStorySegments", "segments: " + numSegments + " remainder: " + remainder);
        } else {
            ArrayList<Long> temp = new ArrayList<Long>();
            temp.add(0L);
            temp.add(clipLength);
            startEndList.add(temp);
        }
        // Only end times go into the string; the first start is 0 and each later start equals the
        // previous end, so the ends alone fix every cut. The 25 500 example gives
        // '10.000,20.000,25.500' and the 21 000 example '10.000,17.000,21.000'.
        int i = 0;
        String segmentTimesString = "";
        for (ArrayList<Long> startEnd : startEndList) {
            if (i == 0) {
                segmentTimesString += convertDateTimeToDateFormatSeconds(startEnd.get(1));
            } else {
                segmentTimesString += "," + convertDateTimeToDateFormatSeconds(startEnd.get(1));
            }
            i++;
        }

        Log.d("BuildStorySegments", "startEndList: " + startEndList.toString());
        Log.d("BuildStorySegments", "segmentTimesString: " + segmentTimesString);

        return segmentTimesString;
    }

    /**
     * Accepts a name only when splitting on '_' gives exactly five parts and parts four and five
     * parse as a date, as in story_vid_3_20200101_120000.mp4; an extra underscore anywhere in the
     * name makes it fail.
     */
    private boolean isValidFileName(String fileName) {
        List<String> fileNameSegments = getfolderUrlSegments(fileName);
        if (fileNameSegments.size() == 5) {
            return getFolderCreatedDate(fileNameSegments.get(3) + "_" + fileNameSegments.get(4)) != null;
        }
        return false;
    }

    /**
     * A missing path does nothing; a failed delete is only logged, and the media scan follows only
     * a successful delete.
     */
    public void deleteOriginalFile(String filePath) {
        File fileToDelete = new File(filePath);
        if (fileToDelete.exists()) {
            if (fileToDelete.delete()) {
                Log.d("deleteOriginalFile", "file Deleted :" + filePath);
                scanFile(filePath);
            } else {
                Log.d("deleteOriginalFile", "file not Deleted :" + filePath);
            }
        }
    }

    /**
     * Deletes depth-first, because File.delete removes a directory only once it is empty; files
     * get a media scan after deletion, directories do not.
     */
    public void deleteStoryDirectory(String filePath) {
        File file = new File(filePath);
        // Captured before the delete, since afterwards the path no longer exists and isDirectory
        // would report false, which would send a directory to the scanner.
        boolean isDirectory = file.isDirectory();
        if (isDirectory) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteStoryDirectory(f.getAbsolutePath());
            }
        }
        file.delete();

        if (!isDirectory) {
            scanFile(file.getAbsolutePath());
        }
    }

    /**
     * Creates <external storage>/<folderType>/Story_yyyyMMdd_HHmmss and returns it with a trailing
     * '/', so callers append file names directly. Two calls in the same second return the same
     * folder.
     */
    public String createNewStoryFolder(String folderType) {
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = s.format(new Date());
        String basePath = folderType + "/Story_" + format;

        File file = new File(Environment
                .getExternalStorageDirectory(), basePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        basePath = file.getPath() + "/";
        return basePath;
    }

    /**
     * Same as createNewStoryFolder without the timestamped level: makes sure <external
     * storage>/<folderType> exists and returns it with a trailing '/'.
     */
    public String getStoryFolderBasePath(String folderType) {
        File file = new File(Environment
                .getExternalStorageDirectory(), folderType);
        if (!file.exists()) {
            file.mkdirs();
        }
        String basePath = file.getPath() + "/";
        return basePath;
    }

    /**
     * Temp_ is appended directly, so basePath must already end in '/', as the folder helpers above
     * return it; e.g. '.../Stories/' gives '.../Stories/Temp_20200101_120000/'.
     */
    public String createNewTempStoryFolder(String basePath) {
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = s.format(new Date());
        basePath = basePath + "Temp_" + format;

        File file = new File(basePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        basePath = file.getPath() + "/";
        return basePath;
    }

    /**
     * Copies each source into outputRoot as story_vid_<n>_<stamp>.mp4, n being its 1-based list
     * position, and scans each copy. It walks from last to first and sleeps 1.5 s per file so
     * every copy gets a later one-second stamp than the one before; for three files, date order is
     * then n = 3, 2, 1 while position order is 1, 2, 3. It blocks the calling thread for 1.5 s per
     * file.
     */
    public void writeFilesToFolder(ArrayList<String> files, String outputRoot) {

        for (int i = files.size() - 1; i >= 0; i--) {
            String newFilePath = getNewVideoFilePath(i + 1, outputRoot);
            copyPasteFileToLocation(files.get(i), newFilePath);

            File newFile = new File(newFilePath);
            if (newFile.exists()) {
                scanFile(newFilePath);
            }

            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Copies a raw resource into outputRoot as <resource entry name>.<extension> through a 1 KB
     * buffer and returns outputRoot plus that name, so outputRoot needs its trailing '/'. Copy
     * errors are only logged, and the path is returned either way.
     */
    public String writeResourceToFileSystem(int id, String outputRoot, String extension) {
        String res = "";
        Log.i("Test", "Setup::copyResources");
        InputStream in = context.getResources().openRawResource(id);

        res = context.getResources().getResourceEntryName(id);

        String fileName = res + "." + extension;


        File outFile = new File(fileName);


        if (!outFile.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(new File(outputRoot, fileName));
                byte[] buff = new byte[1024];
                int read = 0;

                while ((read = in.read(buff, 0, buff.length)) != -1) {
                    out.write(buff, 0, read);
                }
                in.close();
                out.close();

            } catch (FileNotFoundException e) {
                Log.i("Test", "Setup::copyResources - " + e.getMessage());
            } catch (IOException e) {
                Log.i("Test", "Setup::copyResources - " + e.getMessage());
            }
        }
        return outputRoot + fileName;
    }

    /**
     * outputRoot is prepended as is and needs its trailing '/'; e.g. videoNo 3 at 2020-01-01
     * 12:00:00 gives <root>story_vid_3_20200101_120000.mp4.
     */
    public String getNewVideoFilePath(int videoNo, String outputRoot) {
        String returnPath = "";


        returnPath = outputRoot;
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = s.format(new Date());
        // The name has the form story_vid_<n>_yyyyMMdd_HHmmss.mp4. That gives exactly the five "_"
        // parts that isValidFileName requires, with the position third as FilePositionComparator
        // expects.
        String fileName = "story_vid_" + videoNo + "_" + format + ".mp4";

        returnPath += fileName;

        return returnPath;
    }

    /**
     * Audio counterpart of getNewVideoFilePath; ext is appended as is and must include its dot,
     * e.g. '.mp3'.
     */
    public String getNewAudioFilePath(int videoNo, String outputRoot, String ext) {
        String returnPath = "";


        returnPath = outputRoot;
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = s.format(new Date());
        String fileName = "story_vid_" + videoNo + "_" + format + ext;

        returnPath += fileName;

        return returnPath;
    }

    /**
     * Leaves '%d' where the position goes, so String.format(path, 4) yields
     * <root>story_vid_4_<stamp>.mp4; any other '%' in outputRoot would also be read as a format
     * specifier.
     */
    public String getNewTempVideoFilePath(String outputRoot) {
        String returnPath = "";
        returnPath = outputRoot;
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = s.format(new Date());
        String fileName = "story_vid_%d_" + format + ".mp4";
        returnPath += fileName;
        return returnPath;
    }

    /**
     * Same pattern as getNewTempVideoFilePath, with a caller-given extension that includes its
     * dot.
     */
    public String getNewTempAudioFilePath(String outputRoot, String ext) {
        String returnPath = "";
        returnPath = outputRoot;
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = s.format(new Date());
        String fileName = "story_vid_%d_" + format + ext;
        returnPath += fileName;
        return returnPath;
    }

    /**
     * Copies with commons-io, named in full because FileUtils in this package is a different
     * class; the false flag leaves the copy's modified time at copy time instead of the source's.
     * Returns false only when copyFile throws IOException.
     */
    public boolean copyPasteFileToLocation(String source, String destination) {
        boolean success = false;


        File sourceLocation = new File(source);
        File targetLocation = new File(destination);

        try {
            org.apache.commons.io.FileUtils.copyFile(sourceLocation, targetLocation, false);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }


        return success;
    }

    /**
     * Uses the app's external cache directory when external storage is mounted or not removable,
     * else the internal cache directory, and appends uniqueName as a subpath; getExternalCacheDir
     * can return null, in which case getPath throws.
     */
    public String getDiskCachePath(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
            !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath + File.separator + uniqueName;
    }

    /**
     * Raw Comparator that casts both arguments to String and orders them ignoring case; a
     * non-String element throws ClassCastException.
     */
    public Comparator getAscStringComparator() {
        return new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String s1=(String) o1;
                String s2=(String) o2;
                return s1.compareToIgnoreCase(s2) ;
            }
        };
    }

    /**
     * Swapping the operands of getAscStringComparator gives descending case-insensitive order.
     */
    public Comparator getDescStringComparator() {
        return new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String s1=(String) o1;
                String s2=(String) o2;
                return s2.compareToIgnoreCase(s1) ;
            }
        };
    }

    /**
     * Builds and shows the dialog at once on the held context; the null listener makes OK simply
     * dismiss it.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Add the buttons
        builder.setPositiveButton("OK", null);
        // Create the AlertDialog
        AlertDialog dialog = builder.show();
    }

    /**
     * Same as showErrorDialog with a title line added.
     */
    public void showSuccessDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Add the buttons
        builder.setPositiveButton("OK", null);
        // Create the AlertDialog
        AlertDialog dialog = builder.show();
    }

    /**
     * getSize reports the area available to the app, which can leave out system bars, while the
     * two getWindowUsable methods read getRealSize, the full display size.
     */
    public Integer getWindowWidth(Activity activity) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

        return width;
    }

    public Integer getWindowHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return height;
    }

    /**
     * getRealSize gives the full display width in pixels, including any area taken by system bars.
     */
    public Integer getWindowUsableWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int width = size.x;
        return width;
    }

    /**
     * Full display height from getRealSize, in pixels.
     */
    public Integer getWindowUsableHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int height = size.y;
        return height;
    }

    /**
     * Long side over short side from getSize, so the value is at least 1 in either orientation;
     * e.g. 1080x1920 gives about 1.78.
     */
    public Float getWindowAspectRatio(Activity activity) {
        if (getWindowHeight(activity) > getWindowWidth(activity)) {
            return ((float) getWindowHeight(activity) / (float) getWindowWidth(activity));
        } else {
            return ((float) getWindowWidth(activity) / (float) getWindowHeight(activity));
        }
    }

    /**
     * Reports soft navigation when the device lacks a hardware Back key or a hardware Home key;
     * only when both exist is the result false.
     */
    public boolean isNavigationSoftNavigation(Activity activity) {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

        if (hasBackKey && hasHomeKey) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hides the soft keyboard attached to the input's window; flags 0 sets no extra hide
     * conditions.
     */
    public void dismissKeypad(EditText input) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Image aspect ratio as a percentage of the window's, both taken long side over short side;
     * e.g. a 1080x1350 image (1.25) on a 1.78 screen gives about 70.3.
     */
    public Float getImageToScreenPercentage(Activity activity, int imageWidth, int imageHeight) {
        Float aspectRatio = getImageAspectRatio(imageWidth, imageHeight);
        Float percentAr = (aspectRatio / getWindowAspectRatio(activity)) * 100;

        return percentAr;
    }

    /**
     * Orientation-free ratio, at least 1 for positive sizes: 1350x1080 and 1080x1350 both give
     * 1.25.
     */
    public Float getImageAspectRatio(int imageWidth, int imageHeight) {
        if (imageHeight > imageWidth) {
            return ((float) imageHeight / (float) imageWidth);
        } else {
            return ((float) imageWidth / (float) imageHeight);
        }
    }

    /**
     * Text after the last '/', or the whole string when there is none; a path ending in '/' yields
     * the part before it, because String.split drops trailing empty strings.
     */
    public static String getLastUrlSegment(String fileString) {
        String[] split = fileString.split("/");
        return split[split.length -1];
    }

    /**
     * story_vid_3_20200101_120000.mp4 gives story, vid, 3, 20200101 and 120000.mp4, the positions
     * the comparators and isValidFileName index into; the list is fixed-size.
     */
    public static List<String> getfolderUrlSegments(String fileString) {
        String[] split = fileString.split("_");
        return Arrays.asList(split);
    }

    /**
     * Returns the third '_' part of the file name as an int, e.g. 3 for story_vid_3_...; a name
     * with fewer parts or a non-numeric third part throws.
     */
    public static int getVideoPositionUrlSegment(String fileString) {

        List<String> folderUrlSegments = getfolderUrlSegments(getLastUrlSegment(fileString));

        String position = folderUrlSegments.get(2);
        Log.d("videoPositionUrl", "" + position);
        return Integer.valueOf(position);
    }

    /**
     * Scales by xdpi, the measured horizontal density, over the 160 dpi baseline rather than by
     * the density bucket, then rounds; e.g. 32 dp at 420 xdpi gives 84 px.
     */
    public int dpToPx(int dp) {
        Resources r = context.getResources();
        return Math.round(dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Inverse of dpToPx with the same xdpi factor, so 84 px at 420 xdpi gives 32 dp; a round trip
     * can be off by one from rounding.
     */
    public int pxToDp(int px) {
        Resources r = context.getResources();
        return Math.round(px / (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Inflates the shared-element enter transition from resources and overrides its duration with
     * 200 ms.
     */
    public Transition enterTransition(Activity activity) {

        Transition bounds = TransitionInflater.from(activity).inflateTransition(R.transition.transition_sharing_shared_element_enter);
        bounds.setDuration(200);
        return bounds;
    }

    /**
     * Formats a millisecond duration, not a clock time; the pattern has no day field, so hours
     * keep counting past 24, e.g. 90 000 000 gives 25:00:00, unlike
     * convertMillisecondsToTimeStamp.
     */
    public String convertDateTimeToDateFormat(Long dateTime) {
        return DurationFormatUtils.formatDuration(dateTime, "HH:mm:ss");
    }

    /**
     * Only seconds and milliseconds, so minutes fold into seconds: 65 250 gives 65.250 and 8 000
     * gives 08.000. getStoryStartEndTimeList builds its result from these strings.
     */
    public String convertDateTimeToDateFormatSeconds(long dateTime) {
        Log.d("startTimeInMs", "convertDateTimeToDateFormatSeconds: " + dateTime);
        return DurationFormatUtils.formatDuration(dateTime, "ss.SSS");
    }

    /**
     * Bounds transition built in code, lasting 300 ms and slowing toward its end.
     */
    public Transition returnTransition() {
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setInterpolator(new DecelerateInterpolator());
        changeBounds.setDuration(300);
        return changeBounds;
    }


    @SneakyThrows
    public Integer getVideoHeight(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);

        int height = mmr.getFrameAtTime().getHeight();
        mmr.release();
        return height;
    }

    @SneakyThrows
    public Integer getVideoWidth(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);
        int width = mmr.getFrameAtTime().getWidth();
        mmr.release();
        return width;
    }

    /**
     * Vertical two-color gradient with color1 at the top and a 7 px corner radius.
     */
    public GradientDrawable createGradientDrawable(int color1, int color2) {
        GradientDrawable gd = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] { color1,color2 });
        gd.setCornerRadius(7f);
        return gd;
    }

    /**
     * Window width minus 32 dp on each side, split into six cells with integer division; e.g. 1080
     * px at 420 xdpi gives (1080 - 168) / 6 = 152.
     */
    public int getTrimmerCellWidth(Activity activity) {
        int windowWidth = getWindowWidth(activity);
        int cellWidth = (windowWidth - (dpToPx(32) * 2)) / 6;
        return cellWidth;
    }

    /**
     * Fits the bitmap inside a maxImageSize square keeping its aspect ratio; e.g. 4000x3000 with
     * max 1000 gives ratio 0.25 and 1000x750. A ratio above 1 enlarges a smaller image.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(
            maxImageSize / realImage.getWidth(),
            maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
            height, filter);
        return newBitmap;
    }

    /**
     * Height comes before width in the parameters. The larger scale wins, so one side fits and the
     * other overflows equally on both sides and is cut off by the canvas; e.g. 400x200 into
     * 100x100 gives scale 0.5, a 200x100 image drawn from left -50.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Writes the bitmap as PNG, where the quality value 100 has no effect because PNG is lossless,
     * and returns the absolute path, or null when the file cannot be opened or written.
     */
    public String writeBitmapToFileSystem(Bitmap bitmap, String filename, String outputRoot) {
        File imageFile = new File(outputRoot, filename);
        try {
            OutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(getClass().getName(), "WriteBitmapToFileSystem  onFailure(): " + e.getMessage());
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.d(getClass().getName(), "WriteBitmapToFileSystem  onFailure(): " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        return imageFile.getAbsolutePath();
    }

    /**
     * Clears currentCameraPhotoPath first so a failed createTempFile leaves it null instead of
     * pointing at an older photo, then creates an empty PHOTO_<stamp>_<random digits>.jpg in the
     * app's external Pictures directory and records its path.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        currentCameraPhotoPath = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PHOTO_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        );

        // Remember the path of the new photo
        currentCameraPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts the camera only when some activity resolves ACTION_IMAGE_CAPTURE and the target file
     * exists; the camera writes into that file through a FileProvider content Uri whose authority
     * must match a provider declared by the app. The result arrives with
     * CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE and is read back from currentCameraPhotoPath.
     */
    public void createImageCameraIntent(Activity activity) {
        final Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (imageCaptureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(context,
                    "com.example.android.fileprovider",
                    photoFile);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                activity.startActivityForResult(imageCaptureIntent, activity.getResources().getInteger(R.integer.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE));
            }
        }
    }

    /**
     * Records at EXTRA_VIDEO_QUALITY 1, the high-quality setting; the recording comes back as the
     * result intent's data Uri, which handleActivityResults resolves to a path.
     */
    public void createVideoCameraIntent(Activity activity) {
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        activity.startActivityForResult(captureIntent,  activity.getResources().getInteger(R.integer.RECORD_VIDEO_ACTIVITY_REQUEST_CODE));
    }

    /**
     * Opens a chooser for image content through ACTION_GET_CONTENT; setTypeAndNormalize lowercases
     * the MIME type, and EXTRA_LOCAL_ONLY asks for items already on the device.
     */
    public void createImageGalleryIntent(Activity activity) {
        Intent intent = new Intent();
        intent.setTypeAndNormalize("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        activity.startActivityForResult(Intent.createChooser(intent,  activity.getString(R.string.label_select_video)), activity.getResources().getInteger(R.integer.SELECT_IMAGE_ACTIVITY_REQUEST_CODE));
    }


    /**
     * Calls back at once when both storage permissions are held; otherwise it requests both, and
     * the activity's permission result must be passed to handlePermissionResults for the callback
     * to fire.
     */
    public void checkGalleryPermissions(Activity activity, RequestPermissionCallbacks callbacks) {
        // Check if we have read or write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED ||
            readPermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                activity,
                new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                },
                activity.getResources().getInteger(R.integer.PERMISSION_REQUEST_GALLERY)
            );
        } else {
            callbacks.onGalleryPermissionGranted();
        }
    }

    /**
     * Same flow as checkGalleryPermissions for camera, microphone and storage; one missing
     * permission re-requests all four.
     */
    public void checkCameraPermissions(Activity activity, RequestPermissionCallbacks callbacks) {
        // Check if we have camera, audio, read and write permission
        int cameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        int recordAudioPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED ||
            recordAudioPermission != PackageManager.PERMISSION_GRANTED ||
            writePermission != PackageManager.PERMISSION_GRANTED ||
            readPermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                activity,
                new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                },
                activity.getResources().getInteger(R.integer.PERMISSION_REQUEST_CAMERA)
            );
        } else {
            callbacks.onCameraPermissionGranted();
        }
    }

    /**
     * Acts only on RESULT_OK, so cancels give no callback. Gallery picks of video or image go to
     * onHandleCameraActivityResult tagged GALLERY, recordings to
     * onHandleVideoRecordActivityResult, and photo captures hand back currentCameraPhotoPath
     * because the photo went to the file named in EXTRA_OUTPUT.
     */
    public void handleActivityResults(Activity activity, int requestCode, int resultCode, Intent intent, HandleActivityResultsCallback callback) {

        String selectedVideoPath = "";

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == activity.getResources().getInteger(R.integer.SELECT_VIDEO_ACTIVITY_REQUEST_CODE) ||
                requestCode == activity.getResources().getInteger(R.integer.SELECT_IMAGE_ACTIVITY_REQUEST_CODE)) { // we're handling generic selection request from the gallery

                // A pick with no data Uri is only logged.
                if (intent.getData() == null) {
                    Log.d("onActivityResult", "selected video path = null!");
                } else {
                    selectedVideoPath = getRealPathFromURI(activity, intent.getData());
                    // A path FileUtils cannot resolve shows the error dialog on the held context
                    // instead of calling back.
                    if (selectedVideoPath == null) {
                        showErrorDialog(activity.getString(R.string.file_loction_error));
                    } else {
                        callback.onHandleCameraActivityResult(FileOriginType.GALLERY, selectedVideoPath);
                    }
                }
            } else if (requestCode == activity.getResources().getInteger(R.integer.RECORD_VIDEO_ACTIVITY_REQUEST_CODE)) {
                selectedVideoPath = getRealPathFromURI(activity, intent.getData());

                if (selectedVideoPath == null) {
                    showErrorDialog(activity.getString(R.string.file_loction_error));
                } else {
                    callback.onHandleVideoRecordActivityResult(FileOriginType.RECORDED, selectedVideoPath);
                }
            } else if (requestCode == activity.getResources().getInteger(R.integer.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)) {
                // A Utils instance other than the one that started the capture holds null here.
                callback.onHandleImageCaptureActivityResult(FileOriginType.RECORDED, currentCameraPhotoPath);
            }
        }
    }

    public void handlePermissionResults(Activity activity, int requestCode, String[] permissions, int[] grantResults, RequestPermissionCallbacks callbacks) {
        // Every requested permission has to be granted, as checkCameraPermissions and
        // checkGalleryPermissions require before they call back.
        boolean allGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            allGranted = allGranted && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        // Denials give no callback at all, and request codes other than the two permission codes
        // are ignored.
        if (requestCode ==  activity.getResources().getInteger(R.integer.PERMISSION_REQUEST_CAMERA)) {
            if (allGranted) {
                callbacks.onCameraPermissionGranted();
            }
        } else if (requestCode == activity.getResources().getInteger(R.integer.PERMISSION_REQUEST_GALLERY)) {
            if (allGranted) {
                callbacks.onGalleryPermissionGranted();
            }
        }

    }

    /**
     * Random id from 1 to 100000 taken from a fresh Random; two calls can return the same id.
     */
    public int getForegroundNotificationId() {
        Random rand = new Random();
        int id = rand.nextInt(100000) + 1;
        return id;
    }

    /**
     * Passes the string to Uri.parse as given, so it must already be a Uri string such as a
     * content Uri; a bare file path yields a Uri with no scheme.
     */
    public void shareVideoToInstagramFeed(Activity activity, String mediaFileToShare) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaFileToShare));


        activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * Turns the file path into a content Uri through the '<package>.provider' FileProvider
     * authority; the file must lie in a location that provider exposes, or getUriForFile throws
     * IllegalArgumentException.
     */
    public void shareImageToInstagramFeed(Activity activity, String mediaFileToShare) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        File image = new File(mediaFileToShare);

        Uri photoURI = FileProvider.getUriForFile(context,
            context.getApplicationContext().getPackageName() + ".provider", image);


        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);


        activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * Sends the story-sharing action with the parsed Uri and a read grant only when some installed
     * activity resolves it; otherwise nothing happens.
     */
    public void shareVideoToInstagramStory(Activity activity, String filePath) {
        String type = "video/*";
        Uri videoURI = Uri.parse(filePath);
        Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
        intent.setDataAndType(videoURI, type);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivityForResult(intent, 0);
        }
    }

    public void shareImageToInstagramStory(Activity activity, String filePath) {
        String type = "image/*";


        Intent intent = null;
        File image = new File(filePath);

        // The Uri is built before the resolve check, so a path outside the provider's locations
        // throws even when no app handles the action.
        Uri photoURI = FileProvider.getUriForFile(context,
            context.getApplicationContext().getPackageName() + ".provider", image);

        intent = new Intent("com.instagram.share.ADD_TO_STORY");
        intent.setDataAndType(photoURI, type);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Returns EXTRA_TEXT only when the launching intent is a single ACTION_SEND of text/plain, and
     * null for every other action or type, image shares included.
     */
    public String getSharedIntentData(Activity activity) {
        String idString = null;
        Intent intent = activity.getIntent();
        String action = intent.getAction();

        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {

            if ("text/plain".equals(type)) {
                String id = intent.getStringExtra(Intent.EXTRA_TEXT);
                if(id != null) {
                    idString = id;
                }
            } else if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }
        }

        return idString;
    }

    /**
     * Uses the given context rather than the held one for a short toast.
     */
    public void makeSimpleToast(Context con, String msg) {
        Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when newIframesCount is an exact multiple of defaultIframes, e.g. 20 and 5 give true
     * and 22 and 5 false; a count of 0 also gives true.
     */
    public boolean getForegroundThreshold(int newIframesCount, int defaultIframes) {

        boolean foreground = false;

        // defaultIframes must not be zero, because % by zero throws ArithmeticException.
        foreground = newIframesCount % defaultIframes == 0;

        return foreground;
    }

    public int convertPercentToValue(int currentValue, float percent){

        // Applies a percentage and truncates toward zero: 250 at 33.3 percent is 83.25, returned
        // as 83.
        return (int)(currentValue * (percent/100));
    }

    public float getPercentOfTwoNumbers(int numOne, int numTwo){

        // numOne as a percentage of numTwo in float, e.g. 30 of 120 gives 25.0; the float division
        // makes numTwo 0 yield Infinity or NaN instead of throwing.
        return ((numOne*100.0f)/numTwo);
    }

}
