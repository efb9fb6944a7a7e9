// Stand-in for the android-wheel widget's OnWheelChangedListener: told when a WheelView's current
// item changes. The widget's code cannot be had; this small replacement compiles and runs with the app.
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
