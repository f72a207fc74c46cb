/*
 * Plays a looping sequence of bitmaps, drawing one frame per redraw and scheduling the next redraw
 * through a Handler. addBitmap fixes the orientation from the first accepted bitmap and rejects
 * later ones that do not match it; setImageSize gives the source rectangle used for measuring and
 * drawing. onDraw draws the current frame, then advances the frame only when no scroll is flagged
 * and the view crosses a band around the middle of the screen. It then posts a delayed invalidate:
 * 600 ms after the first or last frame, 300 ms otherwise. The scrolling flag is static, shared by
 * every instance.
 */
package com.naver.android.ndrive.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

import java.lang.ref.WeakReference;

public class SequentialImageView extends View {
	private static final String TAG = SequentialImageView.class.getSimpleName();

	/**
	 * Shared by all instances: while true, no view advances its frame, but redraws keep being
	 * scheduled.
	 */
	private static boolean isScrolling = false;
	/**
	 * Invalidates the SequentialImageView carried in the message, as long as the weakly held
	 * context is still reachable.
	 */
	static class SequenceHandler extends Handler {
		private final WeakReference<Context> contextRef;

		SequenceHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if (context != null) {
				if (msg.obj instanceof SequentialImageView) {
					((SequentialImageView) msg.obj).invalidate();
				}
			}
		}
	}

	public static enum SequentialimageDirection {
		DIRECTION_UNKNOWN,
		HORIZONTAL,
		VERTICAL
	}

	private SequentialimageDirection direction = SequentialimageDirection.DIRECTION_UNKNOWN;
	private Rect imageRect;
	private Rect canvasRect;
	private SparseArray<Bitmap> imageList;
	/**
	 * -1 means no frame has been added.
	 */
	private int maxIndex = -1;
	private boolean doAnimation = false;
	private int sequenceIndex;
	private SequenceHandler sequenceHandler;
	/**
	 * Screen Y range, in pixels, that a view must cross for its frames to advance.
	 */
	private int animationStartLineMin, animationStartLineMax;

	public SequentialImageView(Context context) {
		super(context);
		initialize();
	}

	public SequentialImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SequentialImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		imageRect = new Rect();
		canvasRect = new Rect();
		imageList = new SparseArray<Bitmap>();
		direction = SequentialimageDirection.DIRECTION_UNKNOWN;
		maxIndex = -1;
		sequenceHandler = new SequenceHandler(getContext());
		sequenceIndex = 0;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// A 67 dp band centred on the screen height. For example, at density 2 on a 1920 px screen
		// the buffer is 134 px, so the band runs from 893 to 1027.
		int animateBuffer = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 67, metrics);
		animationStartLineMin = metrics.heightPixels /2 - animateBuffer /2;
		animationStartLineMax = animationStartLineMin + animateBuffer;
	}

	public static void setScrolling(boolean scrolling) {
		isScrolling = scrolling;
	}

	public void clearBitmapList() {
		imageList.clear();
		direction = SequentialimageDirection.DIRECTION_UNKNOWN;
		maxIndex = -1;
		doAnimation = false;
	}

	public void addBitmap(Bitmap image, int index) {
		if (image == null) {
			return;
		}

		// A square first image sets HORIZONTAL; later square images are rejected under either
		// direction.
		if (direction == SequentialimageDirection.HORIZONTAL) {
			if (image.getWidth() <= image.getHeight()) {
				return;
			}
		} else if (direction == SequentialimageDirection.VERTICAL) {
			if (image.getWidth() >= image.getHeight()) {
				return;
			}
		} else {
			if (image.getWidth() >= image.getHeight()) {
				direction = SequentialimageDirection.HORIZONTAL;
			} else {
				direction = SequentialimageDirection.VERTICAL;
			}
		}
		// Indices may have gaps. maxIndex sets the loop length, and when no bitmap is stored at an
		// index, onDraw draws nothing for it but still moves on to the next frame.
		if (maxIndex < index) {
			maxIndex = index;
		}
		imageList.put(index, image);
		// Animation turns on only once two frames exist.
		if (imageList.size() > 1) {
			doAnimation = true;
		}
		invalidate();
	}

	public SequentialimageDirection getDirection() {
		return direction;
	}

	public void setImageSize(int width, int height) {
		imageRect.set(0, 0, width, height);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Target height is 2/3 of the width for landscape images and 4/3 for portrait. If the
		// scaled image is taller than that, canvasRect extends past the view to crop equally top
		// and bottom; if it is shorter, the view shrinks to the image. For example, width 900 and
		// an image of 1200x1000 give a target of 600, scale 0.75, a draw height of 750 and an
		// overflow of 150, so canvasRect is (0, -75, 900, 675).
		if (imageRect.width() > 0) {
			int viewWidth = getMeasuredWidth();
			int viewHeight = 0;

			if (imageRect.width() > imageRect.height()) {
				viewHeight = viewWidth * 2 / 3;
			} else {
				viewHeight = viewWidth * 4 / 3;
			}

			float scale = (float) viewWidth / (float) imageRect.width();
			int drawHeight = (int) (imageRect.height() * scale);
			int intersect = drawHeight - viewHeight;

			if (intersect < 0) {
				viewHeight = drawHeight;
				intersect = 0;
			}

			setMeasuredDimension(viewWidth, viewHeight);
			canvasRect.set(0, intersect * -1 / 2, viewWidth, viewHeight + intersect / 2);
		} else {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		}

	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Gaining focus with two or more frames restarts animation; any other focus change stops
		// it.
		if (gainFocus == true && imageList.size() > 1) {
			this.doAnimation = true;
		} else {
			this.doAnimation = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (imageList.size() <= 0 || maxIndex < 0) {
			return;
		}
		// The modulo keeps the drawn index within 0..maxIndex even if sequenceIndex is larger.
		int index = sequenceIndex % (maxIndex + 1);

		Bitmap image = imageList.get(index);
		if (image != null) {
			canvas.drawBitmap(image, imageRect, canvasRect, null);
		}
		boolean animateStart = true;
		// The view must span the band's lower or upper line. A view lying wholly between the two
		// lines matches neither test, and frames always advance when the lower line is not
		// positive.
		if (animationStartLineMin > 0) {
			animateStart = false;
			this.getLocationInWindow(locationOnScreen);
			int viewYLineMin = locationOnScreen[1];
			int viewYLineMax = locationOnScreen[1] + getMeasuredHeight();
			if ((viewYLineMin < animationStartLineMin && viewYLineMax > animationStartLineMin)
				|| (viewYLineMin < animationStartLineMax && viewYLineMax > animationStartLineMax)) {
				animateStart = true;
			}
		}

		if (doAnimation) {
			if (isScrolling == false) {
				if (animateStart) {
					sequenceIndex++;
					if (sequenceIndex > maxIndex) {
						sequenceIndex = 0;
					}
				}
			}

			Message msg = sequenceHandler.obtainMessage();
			msg.what = 0;
			msg.obj = this;
			// Dropping earlier ticks keeps at most one redraw pending per view.
			sequenceHandler.removeMessages(0);
			// The delay follows the frame just drawn, so the loop pauses longer at its first and
			// last frames.
			if (index == 0 || index == maxIndex) {
				sequenceHandler.sendMessageDelayed(msg, 600);
			} else {
				sequenceHandler.sendMessageDelayed(msg, 300);
			}
		}
	}
	/**
	 * Reused buffer for the view's window position in onDraw.
	 */
	private int[] locationOnScreen = new int[2];
}
