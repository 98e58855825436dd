package com.library.shared.sharedsdk.views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView without the font padding above and below its text, so stacked label rows touch.
 */
public class TextViewWithoutPaddings extends AppCompatTextView {

    public TextViewWithoutPaddings(Context context) {
        super(context);
        setIncludeFontPadding(false);
        // Clears any padding the default style applied, so only the text bounds remain.
        setPadding(0, 0, 0, 0);
    }
}
