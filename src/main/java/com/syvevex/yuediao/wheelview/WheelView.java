/*
 * Draws the adapter's items as rows stacked around a middle band and turns them by touch. The
 * position is kept as currentItem plus scrollOffset in pixels. Drags feed scrollBy directly.
 * Flings and the closing snap run on one Scroller, which computeScroll polls each frame and passes
 * on to scrollBy as pixel deltas. scrollBy recomputes the nearest item and reports any change
 * through changeItem. When a fling stops, settle animates scrollOffset back to zero, and only then
 * does finishScrolling tell the scroll listeners. The flags dragging, settling and scrolling tie
 * these steps together.
 */
package com.syvevex.yuediao.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the adapter's items, the current one in the middle band. Drag or
 * fling it to turn it (it settles on the item nearest the middle); a tap above or below the
 * middle turns it to the tapped item. Changes of the current item go to the changing listeners;
 * a drag's start and its settling to the scrolling listeners.
 */
public class WheelView extends View {

	/**
	 * Length of the snap animation in settle, in milliseconds.
	 */
	private static final int SETTLE_MILLIS = 250;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;

	/**
	 * 2.2 times the text size, truncated. With a scaled density of 2, the 18sp text is 36 px, so
	 * each row is 79 px high.
	 */
	private final int itemHeight;
	/** Pixels turned past the current item, toward the next items when positive. */
	private int scrollOffset;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final Paint linePaint = new Paint();

	/**
	 * One scroller runs both flings and settles; computeScroll tells them apart by the settling
	 * flag.
	 */
	private final Scroller scroller;
	/**
	 * The scroller's y at the previous frame, so computeScroll hands scrollBy only the change; it
	 * is reset to 0 whenever a scroll starts at 0.
	 */
	private int lastScrollerY;
	private boolean settling;
	private VelocityTracker velocity;
	/**
	 * downY is where the touch began, used for the slop test; lastY is the previous move's y, used
	 * for drag deltas.
	 */
	private float downY, lastY;
	private boolean dragging;
	/**
	 * Covers a whole drag-fling-settle run, unlike dragging, so started and finished reach the
	 * listeners once per run.
	 */
	private boolean scrolling;
	private final int touchSlop, minFling, maxFling;

	/**
	 * Listeners are called over copies of these lists, so a callback may add or remove listeners
	 * without disturbing the loop.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		itemHeight = (int) (textSize * 2.2f);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFF999999);
		currentPaint.setTextSize(textSize);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setColor(0xFF222222);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		bandPaint.setColor(0xFFEEF3F8);
		linePaint.setColor(0xFF9DB4CC);
		// At least 1 px, so small text still gets visible band lines.
		linePaint.setStrokeWidth(Math.max(1, textSize / 16));
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
	}

	/**
	 * Any motion is stopped and the offset dropped. A current item past the new count is pulled
	 * in: with 5 items, item 7 becomes 2 on a cyclic wheel and 4 otherwise. requestLayout is
	 * needed because the width depends on the adapter's maximum length.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		scrollOffset = 0;
		int count = itemsCount();
		if (count > 0 && currentItem >= count) {
			changeItem(cyclic ? currentItem % count : count - 1);
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** Makes the item current (wrapped round on a cyclic wheel, else kept within the items). */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		settling = false;
		scrollOffset = 0;
		int count = itemsCount();
		if (count > 0) {
			index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		} else {
			index = Math.max(0, index);
		}
		changeItem(index);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setVisibleItems(int count) {
		// At least one row; the height in onMeasure depends on it, hence requestLayout.
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	/** A cyclic wheel goes on from the last item to the first. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * Equal values fire nothing; listeners receive the old and the new index.
	 */
	private void changeItem(int item) {
		if (item == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = item;
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, item);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is one "0" per character of the longest item (4 when unknown), plus one row
		// height of margin, plus padding. The height is visibleItems rows plus padding.
		int chars = adapter != null && adapter.getMaximumLength() > 0 ? adapter.getMaximumLength() : 4;
		int width = (int) (currentPaint.measureText("0") * chars) + itemHeight
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The band and its two lines are drawn even when there are no items.
		float cy = centerY();
		float half = itemHeight / 2f;
		canvas.drawRect(0, cy - half, getWidth(), cy + half, bandPaint);
		canvas.drawLine(0, cy - half, getWidth(), cy - half, linePaint);
		canvas.drawLine(0, cy + half, getWidth(), cy + half, linePaint);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moves the baseline so that the text's vertical middle lands on y.
		float toBaseline = -(fm.ascent + fm.descent) / 2f;
		// Rows to draw on each side of the current one. For a height of 395 and rows of 79: 395/79
		// = 5, 5/2 + 1 = 3, so seven rows, enough to cover partly visible rows during a scroll.
		int reach = (getHeight() / itemHeight) / 2 + 1;
		for (int i = -reach; i <= reach; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// A positive offset shifts every row up, bringing the next items toward the middle.
			float y = cy + i * itemHeight - scrollOffset;
			// Only the row within half a row of the middle gets the bold paint.
			canvas.drawText(text, cx, y + toBaseline, Math.abs(y - cy) < half ? currentPaint : textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		// A tracker is obtained per gesture and recycled on up or cancel.
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a fling or settle so the finger catches the wheel. Turning off parent
			// interception keeps a scrolling parent from taking the vertical drag.
			scroller.forceFinished(true);
			settling = false;
			downY = lastY = y;
			dragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Until the slop is passed the gesture stays a tap, so a slightly shaky tap does not
			// turn the wheel.
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				startScrolling();
			}
			if (dragging) {
				// A finger moving up lowers y, which gives a positive delta and turns toward the
				// next items.
				scrollBy((int) (lastY - y));
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocity.computeCurrentVelocity(1000, maxFling);
				int vy = (int) velocity.getYVelocity();
				if (Math.abs(vy) > minFling) {
					lastScrollerY = 0;
					// The velocity is negated to match scrollBy's sign. The bounds are wide so the
					// scroller does not stop the fling; the wheel's own ends stop it when scrollBy
					// returns false.
					scroller.fling(0, 0, 0, -vy, 0, 0, -1000000, 1000000);
					postInvalidateOnAnimation();
				} else {
					settle();
				}
			} else {
				// a tap: turn to the tapped item
				int steps = Math.round((y - centerY()) / itemHeight);
				if (steps != 0) {
					setCurrentItem(currentItem + steps);
				}
				// setCurrentItem already zeroed the offset. With steps of 0, though, an offset
				// left by an interrupted settle is still animated away here.
				settle();
				performClick();
			}
			releaseVelocity();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled tap needs nothing more; a cancelled drag still snaps to an item.
			if (dragging) {
				settle();
			}
			releaseVelocity();
			break;
		}
		return true;
	}

	private void releaseVelocity() {
		if (velocity != null) {
			velocity.recycle();
			velocity = null;
		}
	}

	/** Turns the wheel by delta pixels; returns false when it stopped at an end. */
	private boolean scrollBy(int delta) {
		int count = itemsCount();
		if (count == 0) {
			return false;
		}
		int total = currentItem * itemHeight + scrollOffset + delta;
		boolean free = true;
		if (!cyclic) {
			// Without wrapping, the wheel may go half a row beyond either end: with 10 items of 80
			// px, from -40 to 760.
			int min = -itemHeight / 2;
			int max = (count - 1) * itemHeight + itemHeight / 2;
			if (total < min || total > max) {
				total = Math.max(min, Math.min(total, max));
				free = false;
			}
		}
		int steps = Math.round(total / (float) itemHeight);
		int item = cyclic ? ((steps % count) + count) % count : Math.max(0, Math.min(steps, count - 1));
		// On a cyclic wheel, the offset is measured from the unwrapped step. With 10 items of 80
		// px, item 9, offset 35 and delta 10: total 765 and steps 10, so the item wraps to 0 and
		// the offset becomes -35.
		int itemPos = cyclic ? steps : item;
		scrollOffset = total - itemPos * itemHeight;
		changeItem(item);
		invalidate();
		return free;
	}

	@Override
	public void computeScroll() {
		// Called during drawing; it does nothing once the scroller is idle.
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		int delta = y - lastScrollerY;
		lastScrollerY = y;
		// A delta stopped at an end ends the fling at once, instead of pushing against the end
		// until the fling runs out.
		if (delta != 0 && !scrollBy(delta)) {
			scroller.forceFinished(true);
		}
		if (scroller.isFinished()) {
			// A finished settle forces the offset to exactly 0 and ends the run. A finished fling
			// hands over to settle instead.
			if (settling) {
				settling = false;
				scrollOffset = 0;
				invalidate();
				finishScrolling();
			} else {
				settle();
			}
		} else {
			postInvalidateOnAnimation();
		}
	}

	/** Moves the wheel so that the current item sits in the middle band. */
	private void settle() {
		// With no offset left there is nothing to animate, so the run ends at once.
		if (scrollOffset == 0) {
			finishScrolling();
			return;
		}
		settling = true;
		lastScrollerY = 0;
		// Scrolls by minus the offset, bringing the current row back to the middle without
		// changing the item.
		scroller.startScroll(0, 0, 0, -scrollOffset, SETTLE_MILLIS);
		postInvalidateOnAnimation();
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
	}
}
