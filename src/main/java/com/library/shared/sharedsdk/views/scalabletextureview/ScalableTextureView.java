package com.library.shared.sharedsdk.views.scalabletextureview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that scales the video it shows to fit inside (FIT_CENTER) or fill (CENTER_CROP) the
 * view, keeping the video's aspect ratio.
 */
public class ScalableTextureView extends TextureView {

    public ScalableTextureView(Context context) {
        super(context);
    }

    public ScalableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScalableType(ScalableType scalableType, int videoWidth, int videoHeight) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Before layout the view size is 0. Then no transform is set and the call has no effect.
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // The surface is stretched to the view, so first undo the stretch, then apply the scale.
        float fitScale = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
        float cropScale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
        float scale = scalableType == ScalableType.CENTER_CROP ? cropScale : fitScale;
        Matrix matrix = new Matrix();
        // E.g. a 1000x500 view with a 100x100 video: FIT uses scale 5, giving factors 0.5 and 1, a
        // centred 500x500 picture. CROP uses scale 10, giving 1 and 2.
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }
}
