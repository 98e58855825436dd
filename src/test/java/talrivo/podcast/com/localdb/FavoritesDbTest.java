/*
 * Checks the favourites table through the Robolectric application: duplicate rows for an id,
 * counting rows per id, reading rows back in the order they were added, and deleting every row of
 * an id.
 */
package talrivo.podcast.com.localdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.library.shared.storiessdk.models.Chapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FavoritesDbTest {

    @Test
    public void favouritesAreCountedListedInOrderAndDeletedById() {
        // open() returns the same object, so the database can be built and opened in one
        // expression.
        FavoritesDb db = new FavoritesDb(RuntimeEnvironment.getApplication()).open();
        db.addFavorite("7", "Artist A", "Podcast A", "http://a/feed", "http://a/art.png");
        // The two name arguments come back as screen name then user name, as the asserts below
        // show.
        db.addFavorite("9", "Podcast B", "Artist B", "http://b/feed", "http://b/art.png");
        // Adding id "7" again makes a second row rather than replacing the first, so the count for
        // "7" is 2 and the list holds 3 rows.
        db.addFavorite("7", "Artist A", "Podcast A", "http://a/feed", "http://a/art.png");

        // favoriteExists gives the number of rows for the id, with 0 for an id never added.
        assertEquals(Integer.valueOf(2), db.favoriteExists("7"));
        assertEquals(Integer.valueOf(0), db.favoriteExists("8"));

        ArrayList<Chapter> favourites = db.getFavorites();
        assertEquals(3, favourites.size());
        // Index 1 is the second call, "9", so rows come back in the order they were added.
        assertEquals("9", favourites.get(1).getCollectionId());
        // screen and user name come back as they were stored
        assertEquals("Podcast B", favourites.get(1).getScreenName());
        assertEquals("Artist B", favourites.get(1).getUserName());
        assertEquals("http://b/feed", favourites.get(1).getRssFeedUrl());
        assertEquals("http://b/art.png", favourites.get(1).getPreviewImageUrl());

        // Both "7" rows go at once: 3 rows drop to 1.
        db.deleteFavorite("7");
        assertEquals(Integer.valueOf(0), db.favoriteExists("7"));
        assertEquals(1, db.getFavorites().size());
        db.deleteFavorite("9");
        assertTrue(db.getFavorites().isEmpty());
        db.close();
    }
}
