package com.library.shared.sharedsdk.utils;

/**
 * [ enum representing the type of the file ]
 */
public enum FileOriginType {
    /**
     * RECORDED and GALLERY are the two origins a file can have.
     */
    RECORDED, GALLERY
}
