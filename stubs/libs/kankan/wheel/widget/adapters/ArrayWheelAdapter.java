// Stand-in for the android-wheel widget's ArrayWheelAdapter: an array's items, as text, as
// WheelView rows.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Unlike the library, there is no range check here: an index out of range throws instead
		// of giving null.
		return items[index].toString();
	}
}
