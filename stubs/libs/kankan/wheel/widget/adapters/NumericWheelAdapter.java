// Stand-in for the android-wheel widget's NumericWheelAdapter: the whole numbers from min to max,
// both included, as WheelView rows.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Unlike the library, there is no range check here: an index out of range still yields a
		// number, not null.
		return String.valueOf(minValue + index);
	}
}
