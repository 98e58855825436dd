/*
 * Builds the story lists that a shared stories UI shows, picking the source by list type: video
 * clip folders on external storage, a podcast RSS feed fetched over HTTP, an iTunes podcast
 * search, a fixed color palette, or favorites kept in a local database. Callers get the single
 * instance from getInstance and must call init with a Context before loading anything, because the
 * context, utils and fdb fields stay null until then. The folder lists turn each subfolder with
 * clips into a Story whose chapters are its clips. During listing they delete empty folders unless
 * a trim is running, then sort newest first by a date that utils reads from the folder name. The
 * remaining delegate methods return fixed display settings.
 */
package talrivo.podcast.com.managers;

import android.content.Context;
import android.database.SQLException;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import be.ceau.itunesapi.Search;
import be.ceau.itunesapi.request.search.Media;
import be.ceau.itunesapi.response.Response;
import be.ceau.itunesapi.response.Result;

import com.library.shared.sharedsdk.managers.TrimVideoManager;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.sharedsdk.views.scalabletextureview.ScalableType;
import com.library.shared.storiessdk.interfaces.ListManagerDelegate;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import talrivo.podcast.com.R;
import talrivo.podcast.com.localdb.FavoritesDb;

/**
 * Implements ListManagerDelegate, so the shared UI calls loadHomeTimeline to get data and calls
 * the scale, rotation and icon methods below for layout.
 */
public class PodcastTalriVoListManager implements ListManagerDelegate {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static PodcastTalriVoListManager instance = null;
    private boolean paidVersion = false;
    /**
     * Built in init from the Context it is given; the folder loaders and the date comparators
     * below call through it.
     */
    private Utils utils;
    private Context context;
    /**
     * Opened and closed around each favorites read in makeStoryWithFavoriteChapters rather than
     * held open.
     */
    private FavoritesDb fdb;

    private PodcastTalriVoListManager() {
    }

    /**
     * The method is synchronized, so two threads calling it at the same moment still end up with a
     * single instance.
     */
    public static synchronized PodcastTalriVoListManager getInstance() {
        if (instance == null)
            instance = new PodcastTalriVoListManager();
        return instance;
    }

    /**
     * Must run before loadHomeTimeline or any comparator is used. A later call replaces the
     * context and creates a new Utils and a new FavoritesDb.
     */
    public void init(Context context) {
        this.context = context;
        utils = new Utils(context);
        fdb = new FavoritesDb(context);
    }

    //region Story loading (by list type)------------------------------------------------------------
    @Override
    public ArrayList<Story> loadHomeTimeline(StoryListType lt, Integer page, ArrayList<String> args) {
        // Dispatches on lt with identity checks. Any other value, including null, falls back to
        // the home timeline. The page argument is not read by any branch, and args is passed only
        // to the user and search branches.
        if (lt == StoryListType.HOME_TIMELINE)
            return getHomeTimeline();
        else if (lt == StoryListType.HOME_TIMELINE_WITH_HEADER)
            return getHomeTimelineWithHeader();
        else if (lt == StoryListType.USER_TIMELINE)
            return getUserTimeline(args);
        else if (lt == StoryListType.SEARCH_TIMELINE)
            return getSearchTimeline(args);
        else if (lt == StoryListType.COLOR_LIST)
            return getColorList();
        else
            return getHomeTimeline();
    }
    //endregion------------------------------------------------------------------------------------

    //region Get list methods (various)-------------------------------------------------------------

    private ArrayList<Story> getHomeTimeline() {
        // Stays empty and is returned as-is when the base folder is missing or cannot be listed.
        ArrayList<Story> storiesSet = new ArrayList<>();

        // The base folder sits directly under the external storage root and is named by a string
        // resource.
        File parentFolder = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.VIDEO_FILE_BASE_NAME));
        if (!parentFolder.exists()) return storiesSet;

        File[] listedFiles = parentFolder.listFiles();
        // listFiles returns null when the path is not a directory or an I/O error occurs.
        if (listedFiles == null) return storiesSet;
        // Arrays.asList gives a fixed-size view backed by the array, so the reverse below reorders
        // the array in place. The sort at the end decides the final order, but it is stable, so
        // folders with equal dates keep this reversed order.
        List<File> files = Arrays.asList(listedFiles);
        Collections.reverse(files);
        // Counts only folders that become stories, so ids run 0..n-1 with no gaps. Ids are
        // assigned before sorting, so after the sort they no longer match list positions.
        int id = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                // The second argument is a sort-type resource integer that tells utils how to
                // order the returned clip paths, and chapters keep that order.
                ArrayList<String> children = utils.getMp4Subdirectory(file, context.getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION));
                if (children.size() > 0) {
                    // Chapters here are tagged LIST_TYPE_VIDEO_BUTTON, while the header variant
                    // tags the same clips LIST_TYPE_FAVORITE.
                    ArrayList<Chapter> chapterList = createChapterList(children, context.getResources().getInteger(R.integer.LIST_TYPE_VIDEO_BUTTON));
                    Story story = new Story();
                    String itemContentsUrl = file.toString();
                    // The title is the last path segment. For example, a folder at
                    // /storage/emulated/0/Base/Folder1 gives the segments [..., "Base", "Folder1"]
                    // and the title "Folder1". The date comparator later parses this title.
                    String[] segments = itemContentsUrl.split("/");

                    story.setId(id);
                    story.setTitle(segments[segments.length - 1]);
                    story.setListType(context.getResources().getInteger(R.integer.LIST_TYPE_STORY));
                    story.setChapterList(chapterList);
                    // Each story starts at its first chapter and does not start playing by itself.
                    story.setStoryPlaybackPosition(0);
                    story.setBaseFolderUrl(file.getAbsolutePath());
                    story.setPlayWhenReady(false);
                    storiesSet.add(story);
                    id++;
                } else {
                    // A folder with no clips is deleted during listing, so this read also changes
                    // storage. While TrimVideoManager reports a trim in progress, such folders are
                    // left in place.
                    if (!TrimVideoManager.getInstance().isTrimOperationInProgress())
                        utils.deleteStoryDirectory(file.getAbsolutePath());
                }
            }
        }
        // Sorts newest first with storyDescDateComparator, which derives each story's date from
        // its title.
        Collections.sort(storiesSet, storyDescDateComparator);
        return storiesSet;
    }

    /**
     * Same folder scan as getHomeTimeline, except that ids start at 1 because id 0 belongs to the
     * favorites story inserted at the front.
     */
    private ArrayList<Story> getHomeTimelineWithHeader() {
        ArrayList<Story> storiesSet = new ArrayList<>();

        File parentFolder = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.VIDEO_FILE_BASE_NAME));
        // Uses a null check instead of an early return, so the favorites story is still added when
        // the base folder is missing. The result therefore always has at least one element.
        File[] listedFiles = parentFolder.exists() ? parentFolder.listFiles() : null;
        if (listedFiles != null) {
            List<File> files = Arrays.asList(listedFiles);
            Collections.reverse(files);
            int id = 1;
            for (File file : files) {
                if (file.isDirectory()) {
                    ArrayList<String> children = utils.getMp4Subdirectory(file, context.getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION));
                    if (children.size() > 0) {

                        // Clips in this list are tagged LIST_TYPE_FAVORITE.
                        ArrayList<Chapter> chapterList = createChapterList(children, context.getResources().getInteger(R.integer.LIST_TYPE_FAVORITE));
                        Story story = new Story();
                        String itemContentsUrl = file.toString();
                        String[] segments = itemContentsUrl.split("/");

                        story.setId(id);
                        story.setTitle(segments[segments.length - 1]);
                        story.setListType(context.getResources().getInteger(R.integer.LIST_TYPE_STORY));
                        story.setChapterList(chapterList);
                        story.setStoryPlaybackPosition(0);
                        story.setBaseFolderUrl(file.getAbsolutePath());
                        story.setPlayWhenReady(false);
                        storiesSet.add(story);
                        id++;
                    } else {
                        if (!TrimVideoManager.getInstance().isTrimOperationInProgress())
                            utils.deleteStoryDirectory(file.getAbsolutePath());
                    }
                }
            }
        }
        // The sort must run before the favorites story is inserted. That way the comparator never
        // sees that story, which has no title set, and it stays at index 0.
        Collections.sort(storiesSet, storyDescDateComparator);
        storiesSet.add(0, makeStoryWithFavoriteChapters());
        return storiesSet;
    }

    /**
     * args.get(0) is the feed URL, and args.get(1) is a fallback image URL that is read only when
     * an item has no itunes:image. The fetch blocks the calling thread, with a 30000 ms timeout.
     */
    private ArrayList<Story> getUserTimeline(ArrayList<String> args){
        Document doc = null;
        try {
            // On an IOException, doc stays null and an empty list is returned.
            doc = Jsoup.connect(args.get(0)).userAgent("Mozilla/5.0").timeout(30000).parser(Parser.xmlParser()).get();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("getUserTimeline", String.valueOf(e.getMessage()));
        }

        ArrayList<Story> storiesSet = new ArrayList<>();

        if(doc != null) {
            // The feed is fetched and re-parsed with the XML parser, which keeps namespaced tags
            // such as itunes:image and XML elements like image and enclosure as they are.
            Document docf = Jsoup.parse(doc.toString(), "", Parser.xmlParser());
            // Joins the text of the url elements under image elements. If that is empty, it falls
            // back to the href of itunes:image, and if neither exists the value stays an empty
            // string.
            String podcastImageUri = docf.select("image").select("url").text();
            if(podcastImageUri.equals("")){
                podcastImageUri = docf.getElementsByTag("itunes:image").attr("href");
            }

            int id = 0;
            // Each item element becomes one Story, in feed order, with ids counting up from 0.
            for (Element item : docf.select("item")) {
                Story s = new Story();
                s.setId(id);
                s.setListType(context.getResources().getInteger(R.integer.LIST_TYPE_USER));
                // getElementsByTag searches all descendants of the item, so several matching
                // elements have their text joined with spaces.
                s.setTitle(item.getElementsByTag("title").text());
                s.setTimeStamp(item.getElementsByTag("pubDate").text());
                // The audio URL comes from the enclosure's url attribute. It is an empty string
                // when the item has no enclosure.
                s.setAudioUrl(item.getElementsByTag("enclosure").attr("url"));

                // Uses the episode's own itunes:image href when there is one, otherwise the
                // caller-supplied fallback in args.get(1).
                String itemImageUrl = item.getElementsByTag("itunes:image").attr("href");
                if(!itemImageUrl.equals("")){
                    s.setImageUrl(itemImageUrl);
                } else {
                    s.setImageUrl(args.get(1));
                }

                // The large image is always the channel-level image found above, the same for
                // every episode.
                s.setImageUrlLarge(podcastImageUri);

                storiesSet.add(s);
                id++;
            }
        }

        return storiesSet;
    }

    private String parseXmlLink(String link){
        String[] url =  link.toString().split("/");
        if(url[2].equals("ark-invest")){

        }

        return link;
    }

    /**
     * args.get(0) is the search term. The iTunes Search request asks for podcasts only and at most
     * 15 results.
     */
    private ArrayList<Story> getSearchTimeline(ArrayList<String> args){
        ArrayList<Story> storiesSet = new ArrayList<>();
        Response response = null;
        try {
            response = new Search()
                    .setTerm(args.get(0))
                    .setMedia(Media.PODCAST)
                    .setLimit(15)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("getSearchTimeline", String.valueOf(e.getMessage()));
        }
        int id = 0;
        if(response != null){
            for(Result result: response.getResults()) {
                Story s = new Story();
                s.setId(id);
                // The collection id, the feed URL and the artwork URL are stored on the Story
                // along with its display text.
                s.setCollectionId(result.getCollectionId().toString());
                s.setListType(context.getResources().getInteger(R.integer.LIST_TYPE_SEARCH));
                s.setTitle(result.getTrackName());
                s.setSubTitle(result.getArtistName());
                s.setImageUrl(result.getArtworkUrl600());
                s.setRssFeedUrl(result.getFeedUrl());
                storiesSet.add(s);
                id++;
            }
        }
        return storiesSet;
    }

    /**
     * Returns a list holding a single Story with 20 chapters. Each chapter carries six resource
     * colors for one hue family, in the order of the blocks below, and all share the horizontal
     * color selector list type. The Story gets no id, title or list type of its own.
     */
    private ArrayList<Story> getColorList() {
        int listType = context.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_COLOR_SELECTOR);
        ArrayList<Story> stories = new ArrayList<>();
        Story s = new Story();
        ArrayList<Chapter> chapters = new ArrayList<>();
        // ch and colorList are reassigned in each block. Each block creates a new list, so every
        // chapter owns its own six colors rather than all sharing one list.
        Chapter ch;
        ArrayList<Integer> colorList;

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.white));
        colorList.add(context.getResources().getColor(R.color.materialGrey50));
        colorList.add(context.getResources().getColor(R.color.materialGrey200));
        colorList.add(context.getResources().getColor(R.color.materialGrey400));
        colorList.add(context.getResources().getColor(R.color.materialGrey50a));
        colorList.add(context.getResources().getColor(R.color.materialGrey50b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.black));
        colorList.add(context.getResources().getColor(R.color.materialGrey900));
        colorList.add(context.getResources().getColor(R.color.materialGrey700));
        colorList.add(context.getResources().getColor(R.color.materialGrey500));
        colorList.add(context.getResources().getColor(R.color.materialGrey900a));
        colorList.add(context.getResources().getColor(R.color.materialGrey900b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialBlueGrey700));
        colorList.add(context.getResources().getColor(R.color.materialBlueGrey500));
        colorList.add(context.getResources().getColor(R.color.materialBlueGrey300));
        colorList.add(context.getResources().getColor(R.color.materialBlueGrey100));
        colorList.add(context.getResources().getColor(R.color.materialBlueGrey700a));
        colorList.add(context.getResources().getColor(R.color.materialBlueGrey700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialRed700));
        colorList.add(context.getResources().getColor(R.color.materialRed400));
        colorList.add(context.getResources().getColor(R.color.materialRed200));
        colorList.add(context.getResources().getColor(R.color.materialRed100));
        colorList.add(context.getResources().getColor(R.color.materialRed700a));
        colorList.add(context.getResources().getColor(R.color.materialRed700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialPink700));
        colorList.add(context.getResources().getColor(R.color.materialPink400));
        colorList.add(context.getResources().getColor(R.color.materialPink200));
        colorList.add(context.getResources().getColor(R.color.materialPink100));
        colorList.add(context.getResources().getColor(R.color.materialPink700a));
        colorList.add(context.getResources().getColor(R.color.materialPink700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialBurgundy700));
        colorList.add(context.getResources().getColor(R.color.materialBurgundy500));
        colorList.add(context.getResources().getColor(R.color.materialBurgundy300));
        colorList.add(context.getResources().getColor(R.color.materialBurgundy100));
        colorList.add(context.getResources().getColor(R.color.materialBurgundy700a));
        colorList.add(context.getResources().getColor(R.color.materialBurgundy700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialViolet700));
        colorList.add(context.getResources().getColor(R.color.materialViolet400));
        colorList.add(context.getResources().getColor(R.color.materialViolet200));
        colorList.add(context.getResources().getColor(R.color.materialViolet100));
        colorList.add(context.getResources().getColor(R.color.materialViolet700a));
        colorList.add(context.getResources().getColor(R.color.materialViolet700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialPurple700));
        colorList.add(context.getResources().getColor(R.color.materialPurple400));
        colorList.add(context.getResources().getColor(R.color.materialPurple200));
        colorList.add(context.getResources().getColor(R.color.materialPurple100));
        colorList.add(context.getResources().getColor(R.color.materialPurple700a));
        colorList.add(context.getResources().getColor(R.color.materialPurple700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialBlue700));
        colorList.add(context.getResources().getColor(R.color.materialBlue400));
        colorList.add(context.getResources().getColor(R.color.materialBlue200));
        colorList.add(context.getResources().getColor(R.color.materialBlue100));
        colorList.add(context.getResources().getColor(R.color.materialBlue700a));
        colorList.add(context.getResources().getColor(R.color.materialBlue700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialLightBlue700));
        colorList.add(context.getResources().getColor(R.color.materialLightBlue400));
        colorList.add(context.getResources().getColor(R.color.materialLightBlue200));
        colorList.add(context.getResources().getColor(R.color.materialLightBlue100));
        colorList.add(context.getResources().getColor(R.color.materialLightBlue700a));
        colorList.add(context.getResources().getColor(R.color.materialLightBlue700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialCyan700));
        colorList.add(context.getResources().getColor(R.color.materialCyan400));
        colorList.add(context.getResources().getColor(R.color.materialCyan200));
        colorList.add(context.getResources().getColor(R.color.materialCyan100));
        colorList.add(context.getResources().getColor(R.color.materialCyan700a));
        colorList.add(context.getResources().getColor(R.color.materialCyan700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialTeal700));
        colorList.add(context.getResources().getColor(R.color.materialTeal400));
        colorList.add(context.getResources().getColor(R.color.materialTeal200));
        colorList.add(context.getResources().getColor(R.color.materialTeal100));
        colorList.add(context.getResources().getColor(R.color.materialTeal700a));
        colorList.add(context.getResources().getColor(R.color.materialTeal700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialYellow700));
        colorList.add(context.getResources().getColor(R.color.materialYellow400));
        colorList.add(context.getResources().getColor(R.color.materialYellow200));
        colorList.add(context.getResources().getColor(R.color.materialYellow100));
        colorList.add(context.getResources().getColor(R.color.materialYellow700a));
        colorList.add(context.getResources().getColor(R.color.materialYellow700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialLime700));
        colorList.add(context.getResources().getColor(R.color.materialLime400));
        colorList.add(context.getResources().getColor(R.color.materialLime200));
        colorList.add(context.getResources().getColor(R.color.materialLime100));
        colorList.add(context.getResources().getColor(R.color.materialLime700a));
        colorList.add(context.getResources().getColor(R.color.materialLime700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialLightGreen700));
        colorList.add(context.getResources().getColor(R.color.materialLightGreen400));
        colorList.add(context.getResources().getColor(R.color.materialLightGreen200));
        colorList.add(context.getResources().getColor(R.color.materialLightGreen100));
        colorList.add(context.getResources().getColor(R.color.materialLightGreen700a));
        colorList.add(context.getResources().getColor(R.color.materialLightGreen700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialGreen700));
        colorList.add(context.getResources().getColor(R.color.materialGreen400));
        colorList.add(context.getResources().getColor(R.color.materialGreen200));
        colorList.add(context.getResources().getColor(R.color.materialGreen100));
        colorList.add(context.getResources().getColor(R.color.materialGreen700a));
        colorList.add(context.getResources().getColor(R.color.materialGreen700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialOrange700));
        colorList.add(context.getResources().getColor(R.color.materialOrange400));
        colorList.add(context.getResources().getColor(R.color.materialOrange200));
        colorList.add(context.getResources().getColor(R.color.materialOrange100));
        colorList.add(context.getResources().getColor(R.color.materialOrange700a));
        colorList.add(context.getResources().getColor(R.color.materialOrange700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialDeepOrange700));
        colorList.add(context.getResources().getColor(R.color.materialDeepOrange400));
        colorList.add(context.getResources().getColor(R.color.materialDeepOrange200));
        colorList.add(context.getResources().getColor(R.color.materialDeepOrange100));
        colorList.add(context.getResources().getColor(R.color.materialDeepOrange700a));
        colorList.add(context.getResources().getColor(R.color.materialDeepOrange700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialGold700));
        colorList.add(context.getResources().getColor(R.color.materialGold400));
        colorList.add(context.getResources().getColor(R.color.materialGold200));
        colorList.add(context.getResources().getColor(R.color.materialGold100));
        colorList.add(context.getResources().getColor(R.color.materialGold700a));
        colorList.add(context.getResources().getColor(R.color.materialGold700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        ch = new Chapter();
        colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.materialBrown700));
        colorList.add(context.getResources().getColor(R.color.materialBrown500));
        colorList.add(context.getResources().getColor(R.color.materialBrown300));
        colorList.add(context.getResources().getColor(R.color.materialBrown100));
        colorList.add(context.getResources().getColor(R.color.materialBrown700a));
        colorList.add(context.getResources().getColor(R.color.materialBrown700b));
        ch.setColorList(colorList);
        ch.setListType(listType);
        chapters.add(ch);

        // The chapter list is attached once, after all 20 chapters are built.
        s.setChapterList(chapters);

        stories.add(s);

        return stories;
    }
    //endregion------------------------------------------------------------------------------------

    //region Make chapterlist----------------------------------------------------------------------

    private ArrayList<Chapter> createChapterList(ArrayList<String> children, int listType) {

        // Creates one chapter per clip path, in the given order. The BASE_FILE_PATH prefix is
        // joined to each path and used as both the preview image and the video source, so a
        // preview comes from the clip itself. An empty input yields an empty list.
        ArrayList<Chapter> chapterList = new ArrayList<>();
        for (String clip : children) {
            Chapter chapter = new Chapter();
            chapter.setPreviewImageUrl(context.getString(R.string.BASE_FILE_PATH) + clip);
            chapter.setVideoUrl(context.getString(R.string.BASE_FILE_PATH) + clip);
            chapter.setListType(listType);
            chapterList.add(chapter);
        }
        return chapterList;
    }

    private ArrayList<Chapter> createAdsChapterList() {
        ArrayList<Chapter> chapterList = new ArrayList<>();
        for (int i = 0; i <= 6; i++) {
            Chapter chapter = new Chapter();
            chapter.setVideoUrl(null);
            chapterList.add(chapter);
        }

        return chapterList;
    }

    private ArrayList<Story> insertAdsToStories(ArrayList<Story> stories) {
        int storyNum = 0;
        ArrayList<Story> tempList = new ArrayList<>();
        for (Story story : stories) {
            tempList.add(story);

            if (storyNum % 3 == 0) {
                ArrayList<Chapter> chapterList = createAdsChapterList();
                Story s = new Story();
                s.setListType(0);
                s.setChapterList(chapterList);
                s.setStoryPlaybackPosition(0);
                s.setTitle("");
                s.setBaseFolderUrl(null);
                tempList.add(s);
            }
            storyNum++;
        }

        return tempList;
    }
    //endregion------------------------------------------------------------------------------------

    //region manage story list comparators for time sort--------------------------------------------
    Comparator urlAscDateComparator = new Comparator() {
        // Sorts clip paths by ascending date. It takes the last URL segment, splits it with
        // getfolderUrlSegments, joins parts 3 and 4 with "_" and parses the result. Each path must
        // split into at least five parts, or get(4) throws.
        public int compare(Object o1, Object o2) {
            String videoAbsolutePath1 = (String) o1;
            String videoAbsolutePath2 = (String) o2;

            String urlSegments1 = utils.getLastUrlSegment(videoAbsolutePath1);
            String urlSegments2 = utils.getLastUrlSegment(videoAbsolutePath2);

            Date d1 = utils.getFolderCreatedDate(utils.getfolderUrlSegments(urlSegments1).get(3)+"_"+utils.getfolderUrlSegments(urlSegments1).get(4));
            Date d2 = utils.getFolderCreatedDate(utils.getfolderUrlSegments(urlSegments2).get(3)+"_"+utils.getfolderUrlSegments(urlSegments2).get(4));

            return d1.compareTo(d2);

        }
    };

    /**
     * Sorts clip paths by the integer in part 2 of their split last segment, ascending. For parts
     * "3" and "10" it returns 3 - 10 = -7, so 3 comes first, where a string comparison would put
     * "10" first.
     */
    Comparator urlAscPositionComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            String videoAbsolutePath1 = (String) o1;
            String videoAbsolutePath2 = (String) o2;

            String urlSegments1 = utils.getLastUrlSegment(videoAbsolutePath1);
            String urlSegments2 = utils.getLastUrlSegment(videoAbsolutePath2);

            return Integer.valueOf(utils.getfolderUrlSegments(urlSegments1).get(2)) - Integer.valueOf(utils.getfolderUrlSegments(urlSegments2).get(2));

        }
    };

    /**
     * Sorts stories newest first by the date parsed from each upper-cased title. Swapping the
     * operands in d2.compareTo(d1) reverses the natural order, so a later folder date sorts ahead
     * of an earlier one.
     */
    Comparator storyDescDateComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            Story storyOne = (Story) o1;
            Story storyTwo = (Story) o2;


            Date d1 = utils.getFolderCreatedDate(storyOne.getTitle().toUpperCase());
            Date d2 = utils.getFolderCreatedDate(storyTwo.getTitle().toUpperCase());

            return d2.compareTo(d1);

        }
    };
    //endregion------------------------------------------------------------------------------------

    @Override
    public ImageView.ScaleType getImageScaleType(Float videoRatio, Float screenRatio, Integer listType) {
        // All arguments are ignored. Images always scale to fit inside the view with their aspect
        // ratio kept.
        return ImageView.ScaleType.FIT_CENTER;
    }

    /**
     * Video uses the same fit-center scaling as images, whatever the ratios and list type.
     */
    @Override
    public ScalableType getVideoScaleType(Float videoRatio, Float screenRatio, Integer listType) {
        return ScalableType.FIT_CENTER;
    }

    @Override
    public Integer rotateLayoutAngle(Integer videoRotation, Integer boundsRotation) {
        // No layout rotation is ever applied, whatever the video or bounds rotation.
        return 0;
    }

    @Override
    public Integer getImageIconVisibility() {
        // GONE hides the icon and also removes its layout space.
        return View.GONE;
    }

    @Override
    public Integer getQuotedImageIconVisibility() {
        // The quoted-image icon is hidden in the same way for every item.
        return View.GONE;
    }

    /**
     * Builds the first entry of the header timeline. It has id 0 and the horizontal embedded list
     * type, and its chapters are all favorites read from fdb. A SQLException, which is unchecked
     * on Android, is caught and leaves the chapter list empty, so the story is still returned.
     */
    private Story makeStoryWithFavoriteChapters(){
        Story story = new Story();
        ArrayList<Chapter> favoriteChapters = new ArrayList<>();
        try {
            // The database is opened only for this read and closed right after it, so fdb is not
            // left open between calls.
            fdb.open();
            favoriteChapters.addAll(fdb.getFavorites());
            fdb.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        story.setId(0);
        story.setListType(context.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_EMBEDDED));
        story.setChapterList(favoriteChapters);
        return story;
    }
}
