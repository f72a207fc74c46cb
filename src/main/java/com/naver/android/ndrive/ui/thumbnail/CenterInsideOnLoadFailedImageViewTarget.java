package com.naver.android.ndrive.ui.thumbnail;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.nhn.android.works.drive.R;

/**
 * Glide target that shows the error drawable (a file-type icon) centred and uncropped when a
 * thumbnail fails to load, and gives the view back its own scale type for the placeholder and
 * the loaded thumbnail. The view's own scale type is kept in a view tag the first time it is seen,
 * so a recycled view that showed an error keeps its original type.
 */
public class CenterInsideOnLoadFailedImageViewTarget extends GlideDrawableImageViewTarget {

    private final ImageView.ScaleType originalScaleType;

    public static CenterInsideOnLoadFailedImageViewTarget get(ImageView view) {
        return new CenterInsideOnLoadFailedImageViewTarget(view);
    }

    private CenterInsideOnLoadFailedImageViewTarget(ImageView view) {
        super(view);
        Object saved = view.getTag(R.id.core_original_scale_type);
        if (saved instanceof ImageView.ScaleType) {
            originalScaleType = (ImageView.ScaleType) saved;
        } else {
            originalScaleType = view.getScaleType();
            view.setTag(R.id.core_original_scale_type, originalScaleType);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        view.setScaleType(originalScaleType);
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        view.setScaleType(originalScaleType);
        super.onResourceReady(resource, animation);
    }
}
