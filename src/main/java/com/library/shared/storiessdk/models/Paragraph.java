package com.library.shared.storiessdk.models;

/**
 * A paragraph of a chapter's text. Chapters keep a list of them; no field is read yet.
 */
public class Paragraph {
}
