/*
 * Shared contract for every app screen: show, execute, back and touch return the screen to display
 * next.
 */
package com.teltatia.ui;

import android.view.MotionEvent;
import android.view.View;

import java.util.Observer;

public interface Screen extends Observer {
	public Screen show();
	public Screen showAfterDelay(int milliSecondDelay);
	public Screen execute(int action);
	public Screen back();
	public Screen touch(View view, MotionEvent event);
	public boolean canGoBack();
	public void setParent(Object parent);
}
