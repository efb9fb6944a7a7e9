/*
 * Runs a horizontal banner carousel that advances on a timer and snaps to whole items after
 * touches. finalized hides the scroll bars, installs the touch listener and starts a
 * java.util.Timer. The timer's task posts updateResults to a handler created with the view, so
 * scrolling runs on that thread. Every period it scrolls one device width and returns to the start
 * once the last child is fully visible. addLayout and setStartXYT must come before the timer
 * fires, since end detection walks the layout's children and compares them with lastElement.
 * itemCounter tracks the current item, and scroll changes report new values to the delegate, which
 * must already be set.
 */
package com.allelix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.allelix.core.Broker;

import java.util.Timer;
import java.util.TimerTask;

public class ScrollViewAdapter extends HorizontalScrollView implements ViewTreeObserver.OnScrollChangedListener {
	private int delay = 5000; //Delay before starting auto scroll in milliseconds
    private int period = 5000; //scroll period in milliseconds
	private int mActiveFeature = 0; 
	/**
	 * This is the horizontal travel in pixels that the distance-based fling branches require.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	/**
	 * This is the minimum fling speed along x, in pixels per second.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 30;
	private GestureDetector mGestureDetector;
	private Context context;
	private int itemCounter=0;
	private ViewGroup layout;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * True when no Timer is scheduled; startTimerTask then creates a new Timer, because a
	 * cancelled one cannot take tasks.
	 */
	private boolean timerIsCancelled;
	private int noOfItems;
	private int startX,startY,previousItem=0;
	private Rect scrollBounds;
	private Rect childBounds;
	private ScrollViewAdapterDelegate delegate;
	private int lastElement;
	private int scrollByWidth;
	private Handler handler;
	
	public ScrollViewAdapter(Context context) {
		super(context);
		this.context = context;
		timerIsCancelled = true;
		handler = new Handler();
		initializeStart();
	}

	/**
	 * This is a post-increment, so it returns the value from before the step.
	 */
	private int incrementCounter(){ 
		return itemCounter++; 
	}
	
	private int decrementCounter(){ 
		return itemCounter--; 
	}
	
	private int resetCounter(){
		return itemCounter = 0; 
	}
	
	private int setCounterValue(int currentItem){
		return itemCounter = currentItem; 
	}
	
	
	public void initializeStart() {
		startX = 0;
		startY = 0;
		noOfItems = 0;
		// Each automatic step scrolls by the device width taken from the broker.
		scrollByWidth = Broker.getDefaultBroker().getDefaultDevice().getWidth();
		scrollBounds = new Rect();
		childBounds = new Rect();
		timer = new Timer();
	}
	
	/**
	 * lastElement is the last index, so 5 items give 4; resetAutoScroll scrolls back to startX and
	 * startY.
	 */
	public void setStartXYT(int startX,int startY,int totalElements) {
		this.startX = startX;
		this.startY = startY;
		this.noOfItems = totalElements;
		this.lastElement = totalElements-1;
	}
	
	// check scrollview end	
	private boolean detectEndOfScroll(int lastElement) {
		// The first child lying wholly inside the visible rect decides the result: true only if
		// its index is at least lastElement. If no child is wholly visible, the result is false.
		// With 5 items and child 4 fully shown, the timer resets.
		getDrawingRect(scrollBounds);
		for (int i = 0; i < layout.getChildCount(); i++) {
		    layout.getChildAt(i).getHitRect(childBounds);
		    if(scrollBounds.contains(childBounds)) {
				if (i == 0) {
					return false;
				} else {
					if (i>=lastElement) {	
						return true;
					} else {
						return false;
					}
				}
		    }
		}
		return false;
	}
	
	// get current focused element
	private int getCurrentFocusedElement() {
		// Uses the same scan as end detection and returns the first fully visible child's index,
		// capped at lastElement, or 0 when no child fits.
		getDrawingRect(scrollBounds);
		for (int i = 0; i < layout.getChildCount(); i++) {
		    layout.getChildAt(i).getHitRect(childBounds);
		    if(scrollBounds.contains(childBounds)) {
		    	if (i == 0) {
					return i;
				}else {
					if (i>=lastElement) {	
						return this.lastElement;
					}else {
						return i;
					}
				}
		    }
		}
		return 0;
	}
	
	
	/**
	 * Advances the counter while it is at most lastElement, so it can reach lastElement + 1; the
	 * delegate check ignores that value.
	 */
	public void startAutoScroll(int scrollPositionX,int scrollPositionY) {
		smoothScrollBy(scrollPositionX, scrollPositionY);
		if(getCurrentItemCounter() <= this.lastElement){
			incrementCounter();
		}
	}
	
	/**
	 * The counter is zeroed before scrolling, so the resulting scroll change can report item 0.
	 */
	public void resetAutoScroll() {
		resetCounter();
		smoothScrollTo(startX, startY);
	}
	
	/**
	 * HorizontalScrollView takes a single direct child, and end detection scans that child's
	 * children.
	 */
	public void addLayout(LinearLayout layout) {
		super.addView(layout);
		this.layout = layout;
	}
	
	/**
	 * The frame layout is stored like the LinearLayout, for end detection.
	 */
	public void addLayout(FrameLayout layout) {
		super.addView(layout);
		this.layout = layout;
	}
	private LinearLayout.LayoutParams params;
	public void addLayout(LinearLayout layout,LinearLayout.LayoutParams params) {
		super.addView(layout,params);
		this.layout = layout;
		this.params = params;
	}
	
	public void setDelegate(ScrollViewAdapterDelegate delegate) {
		this.delegate = delegate;
	}
	/**
	 * Runs on the handler's thread. It steps one width, then returns to the start if the last item
	 * is in view.
	 */
	private Runnable updateResults = new Runnable() {

		
		public void run() {
			
				startAutoScroll(scrollByWidth, 0);
				if (ScrollViewAdapter.this.detectEndOfScroll(lastElement)) {
						resetAutoScroll();
					}
		}
	};
	/**
	 * The returned task is the one scheduled; it fires first after delay ms and then every period
	 * ms.
	 */
	public TimerTask finalized(){
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setTouchListener();
		return startTimerTask();
	}
	
	/**
	 * Cancelling first leaves a single schedule. Scheduling on a cancelled Timer throws
	 * IllegalStateException, and the catch replaces the Timer.
	 */
	private TimerTask startTimerTask(){
		endTimerTask();
		if(this.timerIsCancelled){
			timer = new Timer();
			timerIsCancelled = false;
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(updateResults);
			}
		};
		try{
			timer.scheduleAtFixedRate(timerTask,delay,period);
		} catch (java.lang.IllegalStateException e){
			timer = new Timer();
			timerIsCancelled = false;
			timer.scheduleAtFixedRate(timerTask,delay,period);
		}
		return timerTask;
	}
	/**
	 * On the first call timerTask is null and the exception is ignored. The flag then stays true
	 * from the constructor, so startTimerTask still builds a new Timer.
	 */
	public void endTimerTask(){
		try{
			timer.cancel();
			timer.purge();
			timerTask.cancel();
			timerIsCancelled = true;
		}catch(Exception e){
		}
		
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		callDelegateOnItemValueChanged(delegate);
		super.onScrollChanged(l, t, oldl, oldt);
	}
	@Override
	public void onScrollChanged() {
	}
	


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Any touch stops the timer, and every branch restarts it, so auto scroll resumes a delay
	 * after the last touch event.
	 */
	public void setTouchListener() {
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        endTimerTask();
		        boolean touchResult = true;
		    	if(mGestureDetector.onTouchEvent(event)){	
		    		startTimerTask();
		        }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
		        	int scrollX = ScrollViewAdapter.this.getScrollX();
					int featureWidth = v.getMeasuredWidth();
					// Rounds to the nearest item: with width 1080 and scrollX 1700, (1700 + 540) /
					// 1080 = 2, so the view snaps to 2160.
					mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth);        
					int scrollTo   = mActiveFeature*featureWidth;
					smoothScrollTo(scrollTo, 0, mActiveFeature);
		        	startTimerTask();
		        }else{
		        	touchResult = false;	
		        	startTimerTask();
		        }
		    	return touchResult;
		    }
		});
	}
	
	private void smoothScrollTo(int x,int y,int currentItem){
		setCounterValue(currentItem);
		smoothScrollTo(x, y);
	}

	/**
	 * Reports only a value that differs from the last one reported and is no more than
	 * lastElement; the call goes to the delegate field.
	 */
	private void callDelegateOnItemValueChanged(ScrollViewAdapterDelegate delegate) {
		if (getCurrentItemCounter() !=previousItem && getCurrentItemCounter()<=lastElement ) {
			previousItem = getCurrentItemCounter();
			ScrollViewAdapter.this.delegate.onMoveToNextBanner(getCurrentItemCounter());
		}
	}
	
	private int getCurrentItemCounter(){
		return itemCounter;
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
        		// A fling to the left (negative velocity) moves to the next item, capped at
        		// noOfItems - 1; a fling to the right moves back, floored at 0. The step width is
        		// the strip's own measured width. It steps from the current item, which auto scroll
        		// may have moved on.
        		mActiveFeature = getCurrentItemCounter();
        		if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && velocityX <0) {        
        			int featureWidth = getMeasuredWidth();	
        			mActiveFeature = (mActiveFeature < (noOfItems-1))? mActiveFeature + 1:noOfItems -1;
					smoothScrollTo(mActiveFeature*featureWidth, 0,mActiveFeature);
					return true;
				} else if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && velocityX >0) { 
					int featureWidth = getMeasuredWidth();
					mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
					smoothScrollTo(mActiveFeature*featureWidth, 0,mActiveFeature);
					return true;
				}else  if((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {        
        			int featureWidth = getMeasuredWidth();	
        			mActiveFeature = (mActiveFeature < (noOfItems-1))? mActiveFeature + 1:noOfItems -1;
					smoothScrollTo(mActiveFeature*featureWidth, 0,mActiveFeature);
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int featureWidth = getMeasuredWidth();
					mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;											
					smoothScrollTo(mActiveFeature*featureWidth, 0,mActiveFeature);
					return true;
				}
			} catch (Exception e) {

			}
			return false;
		}
	}
}
