/*
 * Draws a vertical wheel and turns it from touch or from scroll(). position counts items, while
 * the Scroller works in pixels, that is, position times item height. The step runnable copies the
 * scroller's y back into position on each animation frame. Once the scroller stops, step calls
 * justify, which animates to the nearest whole item and then tells the listeners the turn is over.
 * onDraw paints the items around position, each offset by its distance from position, over a band
 * that marks the middle slot.
 */
package com.bridevel.android.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical spinning wheel of the adapter's items; the one in the middle band is the current
 * item. It turns by drag, fling or scroll(), settles on a whole item, and tells its scrolling
 * listeners when a turn starts and when it has settled. A cyclic wheel wraps from the last item
 * to the first; otherwise it stops at the ends.
 */
public class WheelView extends View {

	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private boolean cyclic;
	/** Position in items; the item at Math.round(position) is in the middle. */
	private float position;
	private int itemHeight;
	private View[] itemViews;
	private boolean scrolling;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint bandPaint = new Paint();

	/**
	 * Runs one frame of a fling, scroll or settle; it reposts itself while the scroller moves and
	 * hands over to justify once the scroller has stopped.
	 */
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				moveTo(scroller.getCurrY() / (float) itemHeight());
				postOnAnimation(this);
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bandPaint.setColor(Color.parseColor("#3369C5B5"));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any fling or settle, so the finger holds the wheel where it is.
				scroller.forceFinished(true);
				removeCallbacks(step);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is positive when the finger moves up, which moves position forward to
				// later items.
				moveTo(position + distanceY / itemHeight());
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				int ih = itemHeight();
				// On a non-cyclic wheel, the bounds in pixels run from item 0 to the last item; a
				// cyclic wheel gets half the int range each way, so the flung offset stays within
				// int.
				int max = cyclic ? Integer.MAX_VALUE / 2 : (getItemsCount() - 1) * ih;
				int min = cyclic ? -Integer.MAX_VALUE / 2 : 0;
				// The velocity is negated, so an upward fling, whose velocity is negative, turns
				// towards later items.
				scroller.fling(0, Math.round(position * ih), 0, (int) -velocityY, 0, 0, min, max);
				startStep();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				performClick();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		itemViews = null;
		itemHeight = 0;
		// Clamps the old position to the new adapter's range.
		moveTo(position);
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		// Rounds to the item in the band and wraps it into 0..count-1 on a cyclic wheel; on a
		// non-cyclic wheel, position is already clamped.
		return wrap(Math.round(position));
	}

	/** Outside 0..count-1 the index wraps on a cyclic wheel and is ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0 || (!cyclic && (index < 0 || index >= count))) {
			return;
		}
		scroller.forceFinished(true);
		position = wrap(index);
		invalidate();
	}

	/** Turns the wheel by itemsToScroll items (negative: backwards) over time ms. */
	public void scroll(int itemsToScroll, int time) {
		startScrolling();
		int ih = itemHeight();
		scroller.forceFinished(true);
		// Starts from the current pixel offset and moves by whole items; the step runnable then
		// runs the scroll and justify settles it.
		scroller.startScroll(0, Math.round(position * ih), 0, itemsToScroll * ih, time);
		startStep();
	}

	private void startStep() {
		// Removing a pending step first keeps a single chain of frames running.
		removeCallbacks(step);
		postOnAnimation(step);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int wrap(int index) {
		int count = getItemsCount();
		// The double modulo brings negatives into range: with 5 items, -1 becomes 4 and 7 becomes
		// 2; with no items, the result is 0.
		return count == 0 ? 0 : ((index % count) + count) % count;
	}

	private int itemHeight() {
		// The height is measured once from item 0 at its natural size and cached until
		// setViewAdapter resets it.
		if (itemHeight == 0 && getItemsCount() > 0) {
			View item = adapter.getItem(0, null, null);
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = item.getMeasuredHeight();
		}
		// Falls back to 40 dp, for example 80 px at density 2, while there are no items or item 0
		// measures 0.
		return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	private void moveTo(float newPosition) {
		// A non-cyclic wheel stays within 0..count-1, and with no items it stays at 0.
		position = cyclic ? newPosition : Math.max(0, Math.min(newPosition, getItemsCount() - 1));
		invalidate();
	}

	private void startScrolling() {
		// The flag makes the listeners hear onScrollingStarted once per turn; justify clears it.
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	/** Settles on the nearest whole item, then reports the end of the turn. */
	private void justify() {
		int ih = itemHeight();
		int from = Math.round(position * ih);
		// With an item height of 40 and a position of 2.3, from is 92 and to is 80, so a 200 ms
		// settle moves -12 px; the next justify then finds them equal.
		int to = Math.round(position) * ih;
		if (from != to) {
			scroller.startScroll(0, from, 0, to - from, 200);
			startStep();
			return;
		}
		// Snapping to the wrapped index brings a cyclic position back into 0..count-1.
		position = getCurrentItem();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A drag that ended without a fling leaves the scroller finished, so it is settled here; a
		// fling is settled by step when it stops.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for room for visibleItems items plus padding, for example 400 px for 5 items of 80
		// px, limited by the parent's spec.
		int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached item views were laid out for the old width, so they are built again.
		itemViews = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Views are cached per index, and the whole cache is rebuilt when the item count changes.
		if (itemViews == null || itemViews.length != count) {
			itemViews = new View[count];
		}
		int ih = itemHeight();
		float center = getHeight() / 2f;
		canvas.drawRect(0, center - ih / 2f, getWidth(), center + ih / 2f, bandPaint);
		// Draws one extra item on each side, so items sliding in and out at the edges appear while
		// turning; with 5 visible items and a position of 2.4, k runs from -1 to 6.
		int half = visibleItems / 2 + 1;
		for (int k = (int) Math.floor(position) - half; k <= (int) Math.ceil(position) + half; k++) {
			if (!cyclic && (k < 0 || k >= count)) {
				continue;
			}
			int index = wrap(k);
			if (itemViews[index] == null) {
				View item = adapter.getItem(index, null, null);
				item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
				item.layout(0, 0, getWidth(), ih);
				itemViews[index] = item;
			}
			canvas.save();
			// Item k's top sits its distance from position, in item heights, away from the top of
			// the band, so the item whose k equals position fills the band.
			canvas.translate(0, center - ih / 2f + (k - position) * ih);
			itemViews[index].draw(canvas);
			canvas.restore();
		}
	}
}
