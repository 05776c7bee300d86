/*
 * Turns a held press into repeated clicks. It clicks once on touch-down, again after initialDelay,
 * then every repeatInterval until the finger lifts, the gesture is cancelled or the view becomes
 * disabled. With 400 and 100 ms, clicks come at 0, 400, 500, 600 ms and so on.
 */
package org.welveto.simpletapmetronome;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatListener implements View.OnTouchListener {

	/**
	 * Bound to the looper of the thread that builds the listener, so the repeats run on that
	 * thread.
	 */
	private Handler handler = new Handler();
	private int initialDelay;
	private final int repeatInterval;
	private View pressedView;
	private final View.OnClickListener clickListener;

	public RepeatListener(int initialDelay, int repeatInterval,
			View.OnClickListener clickListener) {
		if (clickListener == null)
			throw new IllegalArgumentException("null runnable");
		if (initialDelay < 0 || repeatInterval < 0)
			throw new IllegalArgumentException("negative interval");

		this.initialDelay = initialDelay;
		this.repeatInterval = repeatInterval;
		this.clickListener = clickListener;

	}

	private Runnable repeatRunnable = new Runnable() {
		public void run() {

			if (pressedView.isEnabled()) {
				// Rescheduling before the click keeps the interval measured from the start of each
				// run.
				handler.postDelayed(this, repeatInterval);
				clickListener.onClick(pressedView);

			} else {

				// el boton se ha deshabilitado asi que detenemos las
				// repeticiones del event handler
				handler.removeCallbacks(repeatRunnable);
				pressedView.setPressed(false);
				pressedView = null;
			}
		}
	};

	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Remove los callbacks

			// empieza la repeticion

			handler.removeCallbacks(repeatRunnable);
			// Removing first keeps a new press from starting a second repeat chain.
			handler.postDelayed(repeatRunnable, initialDelay);
			pressedView = view;
			pressedView.setPressed(true);

			clickListener.onClick(view);
			// Consuming ACTION_DOWN is what makes the view deliver the later UP or CANCEL to this
			// listener.
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(repeatRunnable);
			// Puede ser null si la repeticion ya se detuvo al deshabilitarse el boton
			if (pressedView != null) {
				pressedView.setPressed(false);
			}
			pressedView = null;
			return true;
		}

		return false;
	}

}
