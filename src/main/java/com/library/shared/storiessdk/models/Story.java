/*
 * Mutable holder for one story's id, list type, titles, image, audio and feed URLs, folder video
 * totals, video size, playback position, flags and chapters, read and written through getters and
 * setters with no validation. Fields have package access, so classes in this package may read or
 * change them directly, skipping the setters. Nothing here derives the folder video totals from
 * chapterList or the other way round.
 */
package com.library.shared.storiessdk.models;

import java.util.ArrayList;

public class Story {

    /**
     * id is a primitive int, so an unset story reports 0 rather than null.
     */
    int id;

    int listType;

    String title;

    String subTitle;

    String imageUrl;

    String baseFolderUrl;

    String imageUrlLarge;

    String timeStamp;

    /**
     * collectionId is a String here, as in Chapter; nothing links a story's value to its chapters'
     * values.
     */
    String collectionId;

    String audioUrl;

    String rssFeedUrl;

    int audioLength;

    /**
     * folderVideosLength and folderVideosSize start at 0 and change only through their setters;
     * nothing here computes them from chapterList.
     */
    int folderVideosLength;

    int folderVideosSize;

    /**
     * videoWidth and videoHeight default to 0, so a ratio taken from them needs a zero check.
     */
    int videoWidth;

    int videoHeight;

    /**
     * Starts at 0 and is stored as given, with no bounds checked against audioLength or any video
     * length.
     */
    int storyPlaybackPosition;

    /**
     * Both flags default to false; isPrivate's setter is named setIsPrivate, while its getter is
     * isPrivate.
     */
    boolean isPrivate;

    boolean playWhenReady;

    /**
     * null until setChapterList runs; the getter returns the stored list itself, so edits by
     * callers change this story.
     */
    ArrayList<Chapter> chapterList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getListType() {
        return listType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setBaseFolderUrl(String baseFolderUrl) {
        this.baseFolderUrl = baseFolderUrl;
    }

    public String getBaseFolderUrl() {
        return baseFolderUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlLarge() {
        return imageUrlLarge;
    }

    public void setImageUrlLarge(String imageUrlLarge) {
        this.imageUrlLarge = imageUrlLarge;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setFolderVideosLength(int folderVideosLength) {
        this.folderVideosLength = folderVideosLength;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public int getFolderVideosLength() {
        return folderVideosLength;
    }

    public void setFolderVideosSize(int folderVideosSize) {
        this.folderVideosSize = folderVideosSize;
    }

    public int getFolderVideosSize() {
        return folderVideosSize;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getStoryPlaybackPosition() {
        return storyPlaybackPosition;
    }

    public void setStoryPlaybackPosition(int storyPlaybackPosition) {
        this.storyPlaybackPosition = storyPlaybackPosition;
    }

    public ArrayList<Chapter> getChapterList() {
        return chapterList;
    }

    /**
     * Keeps the caller's list by reference rather than a copy.
     */
    public void setChapterList(ArrayList<Chapter> chapterList) {
        this.chapterList = chapterList;
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public String getRssFeedUrl() {
        return rssFeedUrl;
    }

    public void setRssFeedUrl(String rssFeedUrl) {
        this.rssFeedUrl = rssFeedUrl;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }
}
