/*
 * Enumerates seven story list kinds; constants carry no data or behavior.
 */
package com.library.shared.storiessdk.utils;

public enum StoryListType { HOME_TIMELINE_WITH_HEADER, HOME_TIMELINE, USER_TIMELINE, SEARCH_TIMELINE, COLOR_LIST, APP_AD_LIST, ECOM_AD_LIST }
