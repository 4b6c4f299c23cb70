package com.adrian.gestosandroid;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Detects a drag of one or more fingers. The focus is the mean position of the fingers down; each
 * move reports how far it moved since the previous event. A finger going down or up takes the
 * focus afresh, so the count of fingers changing is no move.
 */
public class MoveGestureDetector {

	public static class SimpleOnMoveGestureListener {
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	private final SimpleOnMoveGestureListener listener;
	private final PointF focus = new PointF();
	private final PointF focusDelta = new PointF();

	public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A pointer going up still counts in this event: leave it out of the focus.
		int up = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != up) {
				x += event.getX(i);
				y += event.getY(i);
				n++;
			}
		}
		if (n == 0) {
			return true;
		}
		x /= n;
		y /= n;
		if (action == MotionEvent.ACTION_MOVE) {
			focusDelta.set(x - focus.x, y - focus.y);
			listener.onMove(this);
		} else {
			focusDelta.set(0, 0);
		}
		focus.set(x, y);
		return true;
	}

	public PointF getFocusDelta() {
		return focusDelta;
	}
}
