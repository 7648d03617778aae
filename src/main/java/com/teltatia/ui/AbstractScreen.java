/*
 * Gives screens default behaviour for the Screen interface: back navigation off, no touch
 * handling, an empty observer update and delayed showing. findViewById and setContentView go to
 * whichever Dialog or Activity was passed to setParent.
 */
package com.teltatia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.Observable;

public abstract class AbstractScreen implements Screen {

	protected Object parent;
	
	@Override
	public void setParent(Object parent) {
		this.parent = parent;
	}
	
	@Override
	public Screen showAfterDelay(int delay) {
		// The Handler binds to the calling thread's looper, so show runs there after delay
		// milliseconds; this method returns at once, before show has run.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				show();
			}
		}, delay);
		return this;
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public Screen back() {
		return null;
	}

	@Override
	public void update(Observable o, Object arg) {
	}

	@Override
	public Screen touch(View v, MotionEvent m) {
		return null;
	}
	
	final protected View findViewById(int id) {
		if (parent instanceof Dialog)
			return ((Dialog)parent).findViewById(id);
		if (parent instanceof Activity)
			return ((Activity)parent).findViewById(id);
		// Null when parent is neither a Dialog nor an Activity, as before setParent;
		// setContentView does nothing in that case.
		return null;
	}

	final protected void setContentView(int id) {
		if (parent instanceof Dialog)
			((Dialog)parent).setContentView(id);
		else if (parent instanceof Activity)
			((Activity)parent).setContentView(id);
	}
}
