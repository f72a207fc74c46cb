/*
 * Draws up to six bitmaps as a collage, each cropped and scaled into its own cell, with a
 * nine-patch loading placeholder in any cell that has no image. setTargetCollageCount picks a
 * layout type and requests layout. onMeasure then derives the height from the width and fills
 * targetRectList with the cell rectangles. addBitmap stores a bitmap by rank together with a
 * centred crop of it, and onDraw pairs the entries with the same key across the three arrays. The
 * crop uses the layout type current at the time of addBitmap, so the count must be set before
 * bitmaps are added.
 */
package com.naver.android.ndrive.ui.widget.collageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

import com.nhn.android.works.drive.R;

import java.util.Random;

public class CollageView extends View {

    private static final String TAG = CollageView.class.getSimpleName();
    /**
     * Clamped to 1..6 by setTargetCollageCount and otherwise only returned by the getter; drawing
     * uses getImageCount(collageViewType) instead.
     */
    private int targetCollageCount;

    /**
     * Bitmaps keyed by rank, which is the cell index used by onDraw; adding a bitmap with an
     * existing rank replaces the old one.
     */
    public SparseArray<Bitmap> imageList;
    /**
     * Destination cell per index, rebuilt only in onMeasure through initTargetRects, so it stays
     * empty until the view has been measured with a positive width.
     */
    public SparseArray<Rect> targetRectList;
    /**
     * Crop rectangle inside the bitmap with the same key, computed once in addBitmap from the
     * layout type current at that time.
     */
    public SparseArray<Rect> sourceRectList;

    /**
     * Gap in pixels between neighbouring cells, equal to 1dp (for example 3 px at a density of 3).
     */
    private int collageMargin;
    /**
     * Read only by setTargetCollageCount when the count is 1, so it must be set before that call
     * to take effect.
     */
    private boolean isVerticalMode = false;

    /**
     * Placeholder drawn in cells whose bitmap or crop is missing, and over the whole view when a
     * cell rectangle is missing.
     */
    NinePatchDrawable backgroundDrawable;

    /**
     * Layout shapes; the number is the cell count, and the four 6_x variants differ only in where
     * the large cell and the row of three sit.
     */
    public enum CollageViewType {
        COLLAGE_TYPE_1_HOR,
        COLLAGE_TYPE_1_VERT,
        COLLAGE_TYPE_2,
        COLLAGE_TYPE_3,
        COLLAGE_TYPE_4,
        COLLAGE_TYPE_5,
        COLLAGE_TYPE_6_1,
        COLLAGE_TYPE_6_2,
        COLLAGE_TYPE_6_3,
        COLLAGE_TYPE_6_4,
    }

    /**
     * Until setTargetCollageCount is called, the view measures as a single 3:2 cell.
     */
    private CollageViewType collageViewType = CollageViewType.COLLAGE_TYPE_1_HOR;

    public CollageView(Context context) {
        super(context);
        initBaseValues();
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBaseValues();
    }

    public CollageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBaseValues();
    }

    /**
     * Shared by all three constructors so the arrays, the margin and the placeholder exist before
     * any setter or measure pass.
     */
    private void initBaseValues() {
        imageList = new SparseArray<>();
        targetRectList = new SparseArray<>();
        sourceRectList = new SparseArray<>();
        collageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // The cast requires the drawable resource to be a nine-patch; any other drawable type
        // throws ClassCastException here.
        backgroundDrawable = (NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.img_loading_photo);
    }

    public void setVerticalMode(boolean verticalMode) {
        this.isVerticalMode = verticalMode;
    }

    public int getTargetCollageCount() {
        return targetCollageCount;
    }

    /**
     * Counts of zero or less are ignored and leave the layout unchanged. Counts above 6 fall into
     * the default branch and behave like 6.
     */
    public void setTargetCollageCount(int targetCollageCount) {
        if (targetCollageCount > 0) {
            switch (targetCollageCount) {
                case 1:
                    this.targetCollageCount = 1;
                    if (isVerticalMode) {
                        collageViewType = CollageViewType.COLLAGE_TYPE_1_VERT;
                    } else {
                        collageViewType = CollageViewType.COLLAGE_TYPE_1_HOR;
                    }
                    break;
                case 2:
                    this.targetCollageCount = 2;
                    collageViewType = CollageViewType.COLLAGE_TYPE_2;
                    break;
                case 3:
                    this.targetCollageCount = 3;
                    collageViewType = CollageViewType.COLLAGE_TYPE_3;
                    break;
                case 4:
                    this.targetCollageCount = 4;
                    collageViewType = CollageViewType.COLLAGE_TYPE_4;
                    break;
                case 5:
                    this.targetCollageCount = 5;
                    collageViewType = CollageViewType.COLLAGE_TYPE_5;
                    break;
                case 6:
                // Six or more images get one of the four six-cell layouts, picked at random on
                // every call, even when the count does not change.
                default:
                    this.targetCollageCount = 6;
                    CollageViewType[] caseSixTypes = {
                            CollageViewType.COLLAGE_TYPE_6_1,
                            CollageViewType.COLLAGE_TYPE_6_2,
                            CollageViewType.COLLAGE_TYPE_6_3,
                            CollageViewType.COLLAGE_TYPE_6_4
                    };
                    collageViewType = caseSixTypes[new Random().nextInt(caseSixTypes.length)];
                    break;
            }
            // Triggers a new onMeasure, which is the only place the cell rectangles are rebuilt
            // for the new type.
            requestLayout();
        }
    }

    /**
     * Replaces the measured height with one derived from the measured width for the current type,
     * ignoring the height spec, then lays out the cells for that size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With zero width no cells are built, so onDraw falls back to painting the placeholder
        // over the whole view.
        if (getMeasuredWidth() > 0) {
            int height;
            switch (collageViewType) {
                case COLLAGE_TYPE_1_HOR:
                    height = (getMeasuredWidth() * 2) / 3;
                    break;
                case COLLAGE_TYPE_1_VERT:
                    height = (getMeasuredWidth() * 4) / 3;
                    break;
                case COLLAGE_TYPE_2:
                    height = getMeasuredWidth() / 2;
                    break;
                case COLLAGE_TYPE_3:
                    height = (getMeasuredWidth() * 2) / 3;
                    break;
                case COLLAGE_TYPE_4:
                    height = getMeasuredWidth();
                    break;
                case COLLAGE_TYPE_5:
                    // For a width of 1080 this gives 540 + 360 = 900, room for a row of two cells
                    // and a row of three narrower cells.
                    height = getMeasuredWidth() / 2 + getMeasuredWidth() / 3;
                    break;
                default:
                    height = getMeasuredWidth();
                    break;
            }

            setMeasuredDimension(getMeasuredWidth(), height);
            // The cells are recomputed on every measure pass, so a width change moves them all.
            initTargetRects(0, 0, getMeasuredWidth(), height);
        }
    }

    private void initTargetRects(int left, int top, int width, int height) {
        // Emptied first because the layouts use different key counts (1 to 6) and stale keys from
        // a larger layout would otherwise stay drawable.
        targetRectList.clear();

        switch (collageViewType) {
            case COLLAGE_TYPE_1_HOR: // single image (collageCount = 1)
            case COLLAGE_TYPE_1_VERT:
                targetRectList.put(0, new Rect(left, top, left + width, top + height));
                break;
            case COLLAGE_TYPE_2:  // two columns (collageCount = 2)
                createCollageRect2(0, left, top, width, height);
                break;
            case COLLAGE_TYPE_3: // large left, two small right (collageCount = 3)
                createCollageRect3Type1(0, left, top, width, height);
                break;
            case COLLAGE_TYPE_5: // two on top, three below (collageCount = 5)
                createCollageRect5(left, top, width, height);
                break;
            case COLLAGE_TYPE_4:  // 2x2 grid (collageCount = 4)
                createCollageRect4(left, top, width, height);
                break;
            case COLLAGE_TYPE_6_1: // large left with two right, three below (collageCount = 6)
                createCollageRect6Type1(left, top, width, height);
                break;
            case COLLAGE_TYPE_6_2: // large right with two left, three below (collageCount = 6)
                createCollageRect6Type2(left, top, width, height);
                break;
            case COLLAGE_TYPE_6_3: // three on top, large left with two right below (collageCount = 6)
                createCollageRect6Type3(left, top, width, height);
                break;
            default: // collageCount = 6, three on top, large right with two left below
                createCollageRect6Type4(left, top, width, height);
                break;
        }
    }


    /**
     * Splits the area into two side-by-side cells and returns the key of the second one. With
     * width 1080 and a margin of 3, targetWidth is 538, giving cells 0..538 and 541..1080, so the
     * right cell absorbs the odd pixel.
     */
    private int createCollageRect2(int index, int left, int top, int width, int height) {
        int targetWidth = (width - collageMargin) / 2;
        targetRectList.put(index, new Rect(left, top, left + targetWidth, top + height));
        index++;
        targetRectList.put(index, new Rect(collageMargin + targetWidth, top, left + width, top + height));
        return index;
    }

    /**
     * Large cell two thirds wide on the left, two stacked small cells on the right, returning the
     * last key. With width 1080 and a margin of 3, the third width is 358, the large cell spans
     * 0..719, and the small cells start at x 722 with rows 0..358 and 361..bottom.
     */
    private int createCollageRect3Type1(int index, int left, int top, int width, int height) {
        int targetWidth = (width - collageMargin * 2) / 3;

        int targetRight = targetWidth * 2 + left + collageMargin;
        targetRectList.put(index, new Rect(left, top, targetRight, top + height));
        index++;

        int subLeft = targetRight + collageMargin;
        targetRectList.put(index, new Rect(subLeft, top, left + width, top + targetWidth));
        index++;
        targetRectList.put(index, new Rect(subLeft, top + targetWidth + collageMargin, left + width, top + height));
        return index;
    }

    /**
     * Mirror of createCollageRect3Type1: the large cell sits on the right, starting one third plus
     * a margin in, and the two small cells are stacked at the left; the large cell still gets the
     * first key.
     */
    private int createCollageRect3Type2(int index, int left, int top, int width, int height) {
        int targetWidth = (width - collageMargin * 2) / 3;
        int right = left + targetWidth + collageMargin;
        targetRectList.put(index, new Rect(right, top, left + width, top + height));
        index++;

        targetRectList.put(index, new Rect(left, top, left + targetWidth, top + targetWidth));
        index++;
        targetRectList.put(index, new Rect(left, top + targetWidth + collageMargin, left + targetWidth, top + height));
        return index;
    }

    /**
     * Two-by-two grid using half the width minus a margin as the cell side; the right and bottom
     * cells stretch to the edges and take any remainder pixels.
     */
    private void createCollageRect4(int left, int top, int width, int height) {
        int maxWidth = (width - collageMargin) / 2;
        int index = 0;
        targetRectList.put(index, new Rect(left, top, left + maxWidth, top + maxWidth));
        index++;
        targetRectList.put(index, new Rect(left + maxWidth + collageMargin, top, left + width, top + maxWidth));
        index++;
        targetRectList.put(index, new Rect(left, top + maxWidth + collageMargin, left + maxWidth, top + height));
        index++;
        targetRectList.put(index, new Rect(left + maxWidth + collageMargin, top + maxWidth + collageMargin, left + width, top + height));
    }

    /**
     * Row of two cells (keys 0 and 1) on top, then a row of three cells (keys 2 to 4) one margin
     * below. With width 1080 and a margin of 3, the top row is 538 tall and the lower row runs
     * from y 541 to 899.
     */
    private void createCollageRect5(int left, int top, int width, int height) {
        int maxWidth2 = (width - collageMargin) / 2;
        int maxWidth3 = (width - collageMargin * 2) / 3;

        int index = 0;
        index = createCollageRect2(index, left, top, width, maxWidth2);
        // createCollageRect2 returns the key it last used, so it is advanced here to avoid
        // overwriting that cell.
        index++;

        top = top + maxWidth2 + collageMargin;
        createCollageRect3Hor(index, left, top, width, maxWidth3);
    }

    /**
     * Three equal cells in a single row, each one third of the width minus two margins, placed
     * with keys index to index + 2; that last key is returned.
     */
    private int createCollageRect3Hor(int index, int left, int top, int width, int height) {
        int maxWidth3 = (width - collageMargin * 2) / 3;

        int startTop = top;
        int startLeft = left;
        int endRight = left + maxWidth3;

        for (int i = 0; i < 3; i++) {
            // The last cell stretches to the right edge, absorbing the pixels lost to integer
            // division.
            if (i == 2) { // 마지막
                endRight = left + width;
            }
            targetRectList.put(index + i, new Rect(startLeft, startTop, endRight, top + height));
            startLeft = endRight + collageMargin;
            endRight = startLeft + maxWidth3;
        }
        return index + 2;
    }

    /**
     * Block of three cells (large left) on top, 2t + m tall where t is the third width, then a row
     * of three below. With width 1080 and a margin of 3, the block is 719 tall and the row spans y
     * 722 to 1080, which fills the square height from onMeasure.
     */
    private void createCollageRect6Type1(int left, int top, int width, int height) {
        int maxWidth3 = (width - collageMargin * 2) / 3;
        int index = 0;
        index = createCollageRect3Type1(index, left, top, width, maxWidth3 * 2 + collageMargin);
        index++;
        createCollageRect3Hor(index, left, top + (maxWidth3 * 2) + collageMargin * 2, width, maxWidth3);
    }

    private void createCollageRect6Type2(int left, int top, int width, int height) {
        int maxWidth3 = (width - collageMargin * 2) / 3;
        int index = 0;
        index = createCollageRect3Type2(index, left, top, width, maxWidth3 * 2 + collageMargin);
        index++;
        createCollageRect3Hor(index, left, top + (maxWidth3 * 2) + collageMargin * 2, width, maxWidth3);
    }

    /**
     * The row of three is drawn on top, but the block below is placed first, so keys 0 to 2 (with
     * the large cell at 0) go to the block and keys 3 to 5 go to the row.
     */
    private void createCollageRect6Type3(int left, int top, int width, int height) {
        int maxWidth3 = (width - collageMargin * 2) / 3;
        int index = 0;
        index = createCollageRect3Type1(index, left, top + maxWidth3 + collageMargin, width, maxWidth3 * 2 + collageMargin);
        index++;
        createCollageRect3Hor(index, left, top, width, maxWidth3);
    }

    private void createCollageRect6Type4(int left, int top, int width, int height) {
        int maxWidth3 = (width - collageMargin * 2) / 3;
        int index = 0;
        index = createCollageRect3Type2(index, left, top + maxWidth3 + collageMargin, width, maxWidth3 * 2 + collageMargin);
        index++;
        createCollageRect3Hor(index, left, top, width, maxWidth3);
    }

    /**
     * Also empties the cell rectangles, which are rebuilt only by a new measure pass; it neither
     * invalidates nor requests layout.
     */
    public void clearBitmapList() {
        if (imageList != null) {
            imageList.clear();
        }

        if (sourceRectList != null) {
            sourceRectList.clear();
        }

        if (targetRectList != null) {
            targetRectList.clear();
        }
    }

    public int getImageListSize() {
        return imageList.size();
    }

    /**
     * Null or zero-sized bitmaps are ignored. The crop is computed against the current layout
     * type, so changing the count later does not recrop bitmaps that were already added.
     */
    public void addBitmap(Bitmap img, int rank) {
        if (img != null && img.getWidth() != 0 && img.getHeight() != 0) {
            imageList.put(rank, img);
            sourceRectList.put(rank, getImageSrcRect(img));
            invalidate();
        }
    }

    /**
     * Returns a centred crop of the bitmap with the aspect ratio of its cell: 3:2 for the
     * horizontal single layout, 3:4 for the vertical one, and a square for all others.
     */
    private Rect getImageSrcRect(Bitmap bmpImage) {
        int maxWidth;
        int maxHeight;
        int left = 0, top = 0;
        int bmpWidth = bmpImage.getWidth();
        int bmpHeight = bmpImage.getHeight();

        switch (collageViewType) {
            case COLLAGE_TYPE_1_HOR:
                // Wider than 3:2 keeps the full height and trims the sides. For 4000×2000, 8000 >
                // 6000, so the width becomes 3000 and left 500, giving 500,0,3500,2000.
                if (bmpWidth * 2 > bmpHeight * 3) // 3:2 비율보다
                {
                    maxHeight = bmpHeight;
                    maxWidth = maxHeight * 3 / 2;
                    left = (bmpImage.getWidth() - maxWidth) / 2;
                    top = 0;
                } else {
                    maxWidth = bmpWidth;
                    maxHeight = maxWidth * 2 / 3;
                    top = (bmpImage.getHeight() - maxHeight) / 2;
                    left = 0;
                }
                break;
            case COLLAGE_TYPE_1_VERT:
                // Wider than 3:4 keeps the full height and trims the sides. For 3000×3000,
                // maxWidth is 2250 and left is 375; taller images keep their width and trim top
                // and bottom.
                if (bmpWidth * 4 > bmpHeight * 3) // 3:4 비율보다
                {
                    maxHeight = bmpHeight;
                    maxWidth = maxHeight * 3 / 4;
                    left = (bmpImage.getWidth() - maxWidth) / 2;
                    top = 0;
                } else {
                    maxWidth = bmpWidth;
                    maxHeight = maxWidth * 4 / 3;
                    top = (bmpImage.getHeight() - maxHeight) / 2;
                    left = 0;
                }
                break;
            default:
                int loc;
                // Crops to a square of the shorter side, centred. For 1200×800, the crop is 800
                // wide starting at x 200; square bitmaps are returned whole.
                if (bmpWidth > bmpHeight) {
                    maxHeight = bmpHeight;
                    maxWidth = maxHeight;
                    loc = (bmpWidth - bmpHeight) / 2;
                    left = loc;
                    top = 0;
                } else if (bmpWidth < bmpHeight) {
                    maxWidth = bmpWidth;
                    maxHeight = maxWidth;
                    loc = (bmpHeight - bmpWidth) / 2;
                    top = loc;
                    left = 0;
                } else {
                    return new Rect(0, 0, bmpWidth, bmpHeight);
                }
                break;
        }
        return new Rect(left, top, left + maxWidth, top + maxHeight);
    }

    /**
     * Maps the layout type to the number of cells it has; every six-cell variant falls through to
     * the initial 6.
     */
    private int getImageCount(CollageViewType collageViewType) {
        int collageImageCount = 6;
        switch (collageViewType) {
            case COLLAGE_TYPE_1_HOR:
            case COLLAGE_TYPE_1_VERT:
                collageImageCount = 1;
                break;
            case COLLAGE_TYPE_2:
                collageImageCount = 2;
                break;
            case COLLAGE_TYPE_3:
                collageImageCount = 3;
                break;
            case COLLAGE_TYPE_5:
                collageImageCount = 5;
                break;
            case COLLAGE_TYPE_4:
                collageImageCount = 4;
                break;
        }
        return collageImageCount;
    }


    /**
     * For each cell key of the current layout, it draws the cropped bitmap scaled into its cell,
     * or the placeholder when the bitmap or crop is missing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (targetRectList == null || sourceRectList == null || imageList == null) {
            return;
        }

        // Iterates over keys 0 to count-1, so bitmaps added with ranks outside that range are
        // never drawn.
        for (int i = 0; i < getImageCount(collageViewType); i++) {
            Rect dstRect = targetRectList.get(i);
            Rect srcRect = sourceRectList.get(i);
            Bitmap bitmap = imageList.get(i);

            if (dstRect != null) {
                if (bitmap == null || srcRect == null) {
                    if (backgroundDrawable != null) {
                        backgroundDrawable.setBounds(dstRect);
                        backgroundDrawable.draw(canvas);
                    }
                } else {
                    canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                }
            } else {
                // Reached when no cell exists for this key, such as before the first measure or
                // after clearBitmapList; the placeholder then covers the whole view, once per
                // missing key.
                if (backgroundDrawable != null) {
                    backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
                    backgroundDrawable.draw(canvas);
                }
            }
        }
    }
}
