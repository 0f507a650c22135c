/*
 * Reports its size after every draw to at most one listener. setCallback replaces that listener
 * and removeCallback clears it; with none set, the view draws like a plain WebView.
 */
package com.bridania.master.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView that captures the draw event and passes the width and height of the WebView to the
 * callback.
 */
public class ProfileWebView extends WebView {

	private Callback callback;

	public ProfileWebView(Context context) {
		super(context);
	}

	public ProfileWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs after super.onDraw, so the size is the one for the frame just drawn. This fires on
		// every redraw, so the callback must stay cheap.
		if (callback != null) {
			callback.reportSizeOnDraw(this, getWidth(), getHeight());
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void removeCallback() {
		this.callback = null;
	}

	public interface Callback {
		void reportSizeOnDraw(View v, int width, int height);
	}
}
