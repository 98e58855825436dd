/*
 * Plain mutable holder for a chapter's URLs, names, texts, dimensions, colours, list type and
 * paragraph list, filled and read through paired getters and setters with no checks. Setters store
 * exactly what they receive, so null, empty or negative values pass through unchanged. Both list
 * getters hand back the stored list itself, so a caller that edits it changes this chapter's
 * state.
 */
package com.library.shared.storiessdk.models;

import java.util.ArrayList;

public class Chapter {

    /**
     * Boxed, so getChapterId returns null until a value is set, unlike the int fields, which start
     * at 0.
     */
    private Long chapterId;

    private String videoUrl;

    private String rssFeedUrl;

    private String iconImageUrl;

    private String quotedIconImageUrl;

    private String userName;

    private String text;

    private String quotedText;

    private String previewImageUrl;

    /**
     * height and width start at 0 and accept any int, including zero or negative, so callers
     * computing a ratio from them must guard against 0.
     */
    private int height;

    private int width;

    /**
     * Held independently of colorList; setting one leaves the other unchanged.
     */
    private int color;

    /**
     * listType is a bare int with no range check here.
     */
    private int listType;

    private String screenName;

    private String quotedScreenName;

    /**
     * createdDate is kept as a String, so no date parsing or validation happens in this class.
     */
    private String createdDate;

    private String collectionId;
    
    /**
     * Both lists stay null until their setters run, so callers should null-check before iterating.
     */
    private ArrayList<Paragraph> paragraphArrayList;

    private ArrayList<Integer> colorList;

    public Long getChapterId() {
        return chapterId;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getQuotedScreenName() {
        return quotedScreenName;
    }

    public void setQuotedScreenName(String quotedScreenName) {
        this.quotedScreenName = quotedScreenName;
    }

    public String getRssFeedUrl() {
        return rssFeedUrl;
    }

    public void setRssFeedUrl(String rssFeedUrl) {
        this.rssFeedUrl = rssFeedUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getQuotedText() {
        return quotedText;
    }

    public void setQuotedText(String quotedText) {
        this.quotedText = quotedText;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getQuotedIconImageUrl() {
        return quotedIconImageUrl;
    }

    public void setQuotedIconImageUrl(String quotedIconImageUrl) {
        this.quotedIconImageUrl = quotedIconImageUrl;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public ArrayList<Paragraph> getParagraphArrayList() {
        return paragraphArrayList;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up in this
     * chapter.
     */
    public void setParagraphArrayList(ArrayList<Paragraph> paragraphArrayList) {
        this.paragraphArrayList = paragraphArrayList;
    }

    public ArrayList<Integer> getColorList() {
        return colorList;
    }

    /**
     * The same reference sharing as setParagraphArrayList applies to colorList.
     */
    public void setColorList(ArrayList<Integer> colorList) {
        this.colorList = colorList;
    }
}
