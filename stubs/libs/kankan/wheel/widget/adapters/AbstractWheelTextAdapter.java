// Stand-in for the android-wheel widget's AbstractWheelTextAdapter: builds a WheelView's rows as
// TextViews showing getItemText(index), styled by configureTextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	private static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	private static final int DEFAULT_TEXT_SIZE = 24;

	private final Context context;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The rows' text size, in scaled pixels.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Styles a row: called each time the row is filled, so it resets what a subclass may change.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
	}

	/**
	 * The row for the item at index, reusing cachedView when it is a TextView; null when the
	 * index is out of range.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Every row is a plain TextView, new or reused, and parent goes unused, whereas the
		// library adapter can inflate a row layout resource into parent.
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}
}
