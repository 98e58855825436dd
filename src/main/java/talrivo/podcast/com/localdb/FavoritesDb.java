/*
 * Stores favorite podcast collections as rows in a local SQLite table and turns them back into
 * Chapter objects. The nested helper creates the table on first use and, when DATABASE_VERSION
 * rises, drops and recreates it, which discards every stored favorite. open() must run before any
 * query, insert or delete, because those methods use the handle it sets and would otherwise hit a
 * null reference. The collection id column has no unique constraint, so the same collection can be
 * stored more than once.
 */
package talrivo.podcast.com.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.library.shared.storiessdk.models.Chapter;

import java.util.ArrayList;

public class FavoritesDb {
    private static final String DATABASE_TABLE = "favoritesTable";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "FavoritesDb";

    public static final String ID = "id";
    /**
     * The Java name and the stored column name differ: the column is artist_id, so any raw SQL
     * written against this table must use that name.
     */
    public static final String COLLECTION_ID = "artist_id";
    public static final String ARTIST_NAME = "artist_name";
    public static final String COLLECTION_NAME = "collection_name";
    public static final String RSS_URL = "rss_url";
    public static final String PREVIEW_IMAGE_URL = "preview_image_url";

    private FavoritesDbHelper favoritesDbHelper;
    private final Context context;
    private SQLiteDatabase favoritesDatabase;

    private static class FavoritesDbHelper extends SQLiteOpenHelper {
        public FavoritesDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Every data column is NOT NULL, so an addFavorite call with any null argument is rejected
         * by SQLite and insert returns -1 instead of a row id.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // create table
            db.execSQL("CREATE TABLE " + DATABASE_TABLE + " "
                    + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLLECTION_ID + " TEXT NOT NULL, " + ARTIST_NAME + " TEXT NOT NULL, "
                    + COLLECTION_NAME + " TEXT NOT NULL, " + RSS_URL + " TEXT NOT NULL, " + PREVIEW_IMAGE_URL + " TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping before recreating means an upgrade loses all saved favorites instead of
            // migrating them.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    public FavoritesDb(Context ctx) {
        this.context = ctx;
    }

    /**
     * getWritableDatabase creates the file and table, or runs onUpgrade, on first call, so this
     * may do disk work and should not run on the UI thread.
     */
    public FavoritesDb open() throws SQLException {
        favoritesDbHelper = new FavoritesDbHelper(context);
        favoritesDatabase = favoritesDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the shared database handle; open() must be called again before
     * further use.
     */
    public void close() {
        favoritesDbHelper.close();
    }

    // ---return a count of the number of rows of records in the table---
    public long count() {
        return DatabaseUtils.queryNumEntries(favoritesDatabase, DATABASE_TABLE);
    }

    // ---returns the number of records stored for the given collection id---
    public Integer favoriteExists(String collection_id) {
        // A null id becomes the text "null" through String.valueOf, so it matches no row unless
        // one was stored with that text.
        Cursor mCursor = favoritesDatabase.rawQuery("select * from " + DATABASE_TABLE + " where " + COLLECTION_ID + "=?", new String[]{String.valueOf(collection_id)});
        mCursor.moveToFirst();
        Integer recordCount = mCursor.getCount();
        mCursor.close();
        return recordCount;
    }

    public long addFavorite(String collection_id, String screen_name, String user_name, String rss_url, String image_url) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLLECTION_ID, collection_id);
        initialValues.put(ARTIST_NAME, screen_name);
        initialValues.put(COLLECTION_NAME, user_name);
        initialValues.put(RSS_URL, rss_url);
        initialValues.put(PREVIEW_IMAGE_URL, image_url);
        // Returns the new row id, or -1 if the insert failed.
        return favoritesDatabase.insert(DATABASE_TABLE, null, initialValues);
    }

    // ---deletes a particular favorite---
    public void deleteFavorite(String collection_id) {
        // Removes every row with this collection id, so duplicates added by repeated addFavorite
        // calls all go at once.
        favoritesDatabase.delete(DATABASE_TABLE, COLLECTION_ID + "=?", new String[]{String.valueOf(collection_id)});
    }

    // ---retrieves all the favorites sorted based on id column---
    public ArrayList<Chapter> getFavorites() {
        ArrayList<Chapter> videos = new ArrayList<>();
        String[] columns = new String[]{ID, COLLECTION_ID, ARTIST_NAME, COLLECTION_NAME,RSS_URL,PREVIEW_IMAGE_URL };
        // Because ids come from AUTOINCREMENT, ascending id order is the order in which favorites
        // were added.
        Cursor c = favoritesDatabase.query(DATABASE_TABLE, columns, null, null, null, null, ID + " ASC");
        int iCollectionId = c.getColumnIndex(COLLECTION_ID);
        // Screen name is read from ARTIST_NAME and user name from COLLECTION_NAME, where
        // addFavorite stores them.
        int iArtistName = c.getColumnIndex(ARTIST_NAME);
        int iCollectionName = c.getColumnIndex(COLLECTION_NAME);
        int iPreviewImageUrl = c.getColumnIndex(PREVIEW_IMAGE_URL);
        int iRssUrl = c.getColumnIndex(RSS_URL);

        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Chapter video = new Chapter();
            video.setCollectionId(c.getString(iCollectionId));
            video.setScreenName(c.getString(iArtistName));
            video.setUserName(c.getString(iCollectionName));
            video.setPreviewImageUrl(c.getString(iPreviewImageUrl));
            video.setRssFeedUrl(c.getString(iRssUrl));
            videos.add(video);
            c.moveToNext();
        }
        c.close();
        return videos;
    }
}
