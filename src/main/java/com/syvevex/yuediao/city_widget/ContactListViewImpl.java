/*
 * setAdapter scans the items once into two parallel lists, the letters and each letter's first
 * position; dispatchDraw paints the bar from them over the rows, and the touch methods map a y
 * coordinate to a slot and scroll there. Geometry is recomputed from the current height on every
 * draw and touch, but the letters are rebuilt only in setAdapter, so data changed inside the same
 * adapter leaves the bar unchanged until setAdapter runs again.
 */
package com.syvevex.yuediao.city_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of ContactItemInterface items with a letter index bar at its right edge. The bar lists the
 * first letters of the items' index keys; touching or dragging over a letter scrolls the list to
 * the first item of that letter and shows the letter large in the middle. setFastScrollEnabled
 * turns the bar on or off (in place of the platform fast scroller); in search mode the bar is
 * hidden.
 */
public class ContactListViewImpl extends ListView {

	// Not initialised here: AbsListView's constructor already calls setFastScrollEnabled.
	private boolean indexBarEnabled;
	private boolean inSearchMode;
	/**
	 * True from an ACTION_DOWN inside the bar until UP or CANCEL; while it holds, moves keep
	 * jumping even outside the bar, and the bar's backdrop and the preview are drawn.
	 */
	private boolean touchingBar;
	private String touchedSection;
	/**
	 * Parallel with sectionPositions: sections.get(i) is a letter and sectionPositions.get(i) the
	 * adapter position of its first item, both in adapter order.
	 */
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> sectionPositions = new ArrayList<Integer>();
	private Paint letterPaint;
	private Paint barPaint;
	private Paint previewPaint;
	private Paint previewTextPaint;
	private float density;

	public ContactListViewImpl(Context context) {
		super(context);
		init(context);
	}

	public ContactListViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ContactListViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		letterPaint.setColor(Color.parseColor("#2BA739"));
		letterPaint.setTextSize(12 * density);
		letterPaint.setTextAlign(Paint.Align.CENTER);
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(Color.parseColor("#33000000"));
		previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		previewPaint.setColor(Color.parseColor("#99000000"));
		previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		previewTextPaint.setColor(Color.WHITE);
		previewTextPaint.setTextSize(40 * density);
		previewTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** The index letter of an item: the upper-cased first letter of its index key, else "#". */
	public static String getSection(ContactItemInterface item) {
		String key = item == null ? null : item.getItemForIndex();
		if (key == null || key.length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(key.charAt(0));
		// E.g. "beijing" gives "B", while a key starting with a digit or a Chinese character gives
		// "#".
		return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
	}

	/**
	 * super is not called, so the platform fast scroller stays off and only the bar's flag
	 * changes.
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		indexBarEnabled = enabled;
		invalidate();
	}

	public void setInSearchMode(boolean isInSearchMode) {
		inSearchMode = isInSearchMode;
		// Touch state is dropped so a bar drag in progress does not leave a preview behind.
		touchingBar = false;
		touchedSection = null;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Cleared even for a null adapter, which hides the bar because barShown needs at least one
		// letter.
		sections.clear();
		sectionPositions.clear();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (!(item instanceof ContactItemInterface)) {
				continue;
			}
			String section = getSection((ContactItemInterface) item);
			// Only the first position per letter is kept: items A, A, B at 0 to 2 give letters [A,
			// B] and positions [0, 2].
			if (!sections.contains(section)) {
				sections.add(section);
				sectionPositions.add(i);
			}
		}
		invalidate();
	}

	private boolean barShown() {
		// Drawing and both touch methods test this first, so the slot helpers and jumpTo never run
		// with no letters.
		return indexBarEnabled && !inSearchMode && !sections.isEmpty();
	}

	private float barWidth() {
		return 24 * density;
	}

	private float slotHeight() {
		// 4 dp spare at top and bottom, slots capped at 20 dp: 27 letters at density 2 in 600 px
		// give min(584 / 27 ≈ 21.6, 40) = 21.6 px.
		float usable = getHeight() - 8 * density;
		return Math.min(usable / sections.size(), 20 * density);
	}

	private float barTop() {
		return (getHeight() - slotHeight() * sections.size()) / 2;
	}

	private boolean inBar(float x, float y) {
		// Hits count only at the right edge and between the first and last slot, so touches above
		// or below the letters reach the list.
		return x >= getWidth() - barWidth() && y >= barTop()
				&& y <= barTop() + slotHeight() * sections.size();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!barShown()) {
			return;
		}
		float slot = slotHeight();
		float top = barTop();
		float left = getWidth() - barWidth();
		if (touchingBar) {
			canvas.drawRoundRect(new RectF(left, top, getWidth(), top + slot * sections.size()),
					barWidth() / 2, barWidth() / 2, barPaint);
		}
		float center = left + barWidth() / 2;
		// ascent is negative, so this baseline offset puts the text's middle at the slot's middle.
		float textOffset = (slot - letterPaint.descent() - letterPaint.ascent()) / 2;
		for (int i = 0; i < sections.size(); i++) {
			canvas.drawText(sections.get(i), center, top + slot * i + textOffset, letterPaint);
		}
		if (touchingBar && touchedSection != null) {
			float size = 70 * density;
			float px = (getWidth() - size) / 2;
			float py = (getHeight() - size) / 2;
			canvas.drawRoundRect(new RectF(px, py, px + size, py + size), 8 * density, 8 * density,
					previewPaint);
			canvas.drawText(touchedSection, getWidth() / 2f, py + (size - previewTextPaint.descent()
					- previewTextPaint.ascent()) / 2, previewTextPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming the down here keeps the rows from taking the gesture, so its later events come
		// to onTouchEvent.
		if (barShown() && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& inBar(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!barShown()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!inBar(ev.getX(), ev.getY())) {
				return super.onTouchEvent(ev);
			}
			touchingBar = true;
			jumpTo(ev.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag that started on the rows stays a list scroll even if it crosses the bar.
			if (!touchingBar) {
				return super.onTouchEvent(ev);
			}
			jumpTo(ev.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!touchingBar) {
				return super.onTouchEvent(ev);
			}
			touchingBar = false;
			touchedSection = null;
			invalidate();
			return true;
		default:
			return touchingBar || super.onTouchEvent(ev);
		}
	}

	/** Scrolls to the first item of the letter under y. */
	private void jumpTo(float y) {
		// E.g. y 350 with top 300 and slot 40 gives index 1; clamping keeps drags above or below
		// the bar on the first or last letter.
		int index = (int) ((y - barTop()) / slotHeight());
		index = Math.max(0, Math.min(sections.size() - 1, index));
		touchedSection = sections.get(index);
		setSelection(sectionPositions.get(index));
		invalidate();
	}
}
