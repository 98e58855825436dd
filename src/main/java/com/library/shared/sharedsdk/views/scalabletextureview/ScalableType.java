package com.library.shared.sharedsdk.views.scalabletextureview;

/**
 * How a video is fitted into a ScalableTextureView.
 */
public enum ScalableType { FIT_CENTER, CENTER_CROP }
