// Stand-in for the android-wheel widget's WheelView: a View, inflatable from XML, showing its
// adapter's current item between the items before and after it. A tap on the upper third moves
// to the item before, on the lower third to the item after; a drag up or down moves one item the
// same way. Changes of the current item are told to the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {
	/** Rows shown: the current item in the middle, one before and one after. */
	private static final int VISIBLE_ITEMS = 3;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final View[] rows = new View[VISIBLE_ITEMS];
	private final Paint linePaint = new Paint();
	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private float downY;

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		linePaint.setColor(0xFF808080);
	}

	/**
	 * The current item stays as it was, even when the new adapter has fewer items.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the adapter's items is ignored. The wheel moves at once; animated is not
	 * used.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float moved = event.getY() - downY;
			if (Math.abs(moved) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// Dragging the rows up brings the next item into the middle.
				setCurrentItem(currentItem + (moved < 0 ? 1 : -1));
			} else if (event.getY() < getHeight() / 3f) {
				setCurrentItem(currentItem - 1);
			} else if (event.getY() > getHeight() * 2 / 3f) {
				setCurrentItem(currentItem + 1);
			}
			return true;
		default:
			return true;
		}
	}

	private View row(int slot, int index) {
		View view = adapter.getItem(index, rows[slot], null);
		// The rows are drawn by this view, not added to it; a TextView needs layout params to
		// take new text.
		if (view != null && view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		rows[slot] = view;
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int rowHeight = 0;
		if (adapter != null && adapter.getItemsCount() > 0) {
			View sample = row(0, Math.min(currentItem, adapter.getItemsCount() - 1));
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			sample.measure(unspecified, unspecified);
			width = sample.getMeasuredWidth();
			rowHeight = sample.getMeasuredHeight();
		}
		width += getPaddingLeft() + getPaddingRight();
		int height = rowHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = (getHeight() - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS;
		// Three rows are always shown, whereas the library's wheel shows five by default and
		// changes the count with setVisibleItems.
		for (int slot = 0; slot < VISIBLE_ITEMS; slot++) {
			View view = row(slot, currentItem + slot - VISIBLE_ITEMS / 2);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + slot * height);
			view.draw(canvas);
			canvas.restore();
		}
		// Two grey lines mark the middle row, whereas the library's wheel draws a centre drawable
		// and fading shadows at top and bottom.
		int top = getPaddingTop() + height * (VISIBLE_ITEMS / 2);
		canvas.drawLine(getPaddingLeft(), top, getPaddingLeft() + width, top, linePaint);
		canvas.drawLine(getPaddingLeft(), top + height, getPaddingLeft() + width, top + height, linePaint);
	}
}
