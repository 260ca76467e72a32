/*
 * Draws an adapter's items as a vertical wheel with the current item centred between two lines,
 * and turns vertical drags into a settled selection. Touch handling builds up the drag in offset,
 * which onDraw adds to every item's position so the items follow the finger. On release or cancel
 * the offset is rounded to whole item heights and applied to currentItem through setCurrentItem,
 * which zeroes the offset, and then the listener hears the new index. Item height is text size
 * times the spacing multiplier, so the size and spacing setters request a new layout while the
 * scale setter only redraws.
 */
package com.evreNix.view.widget.wheeelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.evreNix.view.widget.wheeelview.adapter.WheelAdapter;
import com.evreNix.view.widget.wheeelview.listener.OnItemSelectedListener;

/**
 * A vertical wheel of the adapter's items with the current item in the middle. Dragging moves
 * the items; on release the wheel settles on the item nearest the middle and reports it.
 */
public class WheelView extends View {
	// Items drawn above and below the middle one.
	private static final int HALF_VISIBLE = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private WheelAdapter<?> adapter;
	private OnItemSelectedListener onItemSelectedListener;
	/**
	 * Index of the item drawn in the middle when offset is zero; it is not range-checked here, but
	 * onDraw skips indexes outside the adapter.
	 */
	private int currentItem;
	private float lineSpacingMultiplier = 2.0f;
	/**
	 * Scale for every item except the one within half an item height of the centre.
	 */
	private float scaleContent = 0.8f;
	// Drag distance since the touch went down; positive moves the items down.
	private float offset;
	/**
	 * Y of the previous touch event, so each move adds only the distance since then.
	 */
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xFF333333);
		// Runs after the paint is set up, because setTextSize writes the paint's size from the
		// display metrics.
		setTextSize(16.0f);
	}

	public void setAdapter(WheelAdapter<?> adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
		// Clearing the drag puts the new item exactly in the middle.
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
		this.lineSpacingMultiplier = lineSpacingMultiplier;
		requestLayout();
		invalidate();
	}

	public void setScaleContent(float scaleContent) {
		this.scaleContent = scaleContent;
		invalidate();
	}

	/** @param size text size in sp */
	public void setTextSize(float size) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics()));
		requestLayout();
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	// The text size stands for the text height.
	private float itemHeight() {
		return paint.getTextSize() * lineSpacingMultiplier;
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width fits twice the width of four digits plus padding; height fits the middle item plus
		// HALF_VISIBLE items on each side, e.g. 5 items of 2 × text size each.
		int width = (int) paint.measureText("0000") * 2 + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(itemHeight() * (HALF_VISIBLE * 2 + 1));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
		// Whole items the drag has moved, so the drawn range follows the items now near the
		// centre; e.g. offset 70 with h 40 gives round(1.75) = 2.
		int shift = Math.round(offset / h);
		// Negating half of ascent plus descent lowers the baseline so the text's vertical middle
		// sits on y.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		// One extra item on each side keeps partly shown items drawn at the edges.
		for (int i = currentItem - shift - HALF_VISIBLE - 1; i <= currentItem - shift + HALF_VISIBLE + 1; i++) {
			if (i < 0 || i >= count()) {
				continue;
			}
			float y = centerY + (i - currentItem) * h + offset;
			float scale = Math.abs(y - centerY) < h / 2 ? 1.0f : scaleContent;
			canvas.save();
			canvas.scale(scale, scale, centerX, y);
			canvas.drawText(String.valueOf(adapter.getItem(i)), centerX, y + baseline, paint);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items the wheel does not take the touch, so the event goes elsewhere.
		if (count() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Stops a scrolling parent from taking the drag away from the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float h = itemHeight();
				// Keep the first and last items from moving past the middle.
				offset = Math.max(-(count() - 1 - currentItem) * h,
						Math.min(currentItem * h, offset + event.getY() - lastY));
				lastY = event.getY();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Items moved down by 1.6 items bring earlier ones to the middle, so currentItem
				// drops by round(1.6) = 2.
				setCurrentItem(currentItem - Math.round(offset / itemHeight()));
				if (onItemSelectedListener != null) {
					onItemSelectedListener.onItemSelected(currentItem);
				}
				break;
		}
		return true;
	}
}
