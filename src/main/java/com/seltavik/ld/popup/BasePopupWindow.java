package com.seltavik.ld.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow holder: keeps the window and the window manager, and readies the window (size,
 * focus, outside touch closes it) before it is shown.
 */
public class BasePopupWindow {
	protected PopupWindow window;
	protected WindowManager windowManager;

	public BasePopupWindow(Context context) {
		this.window = new PopupWindow(context);
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Subclasses call this before each show. It gives wrap-content size, focus so back reaches the
	 * popup, and dismissal on an outside touch.
	 */
	protected void preShow() {
		// Transparent, so only the content view's own background shows. On older Android, a
		// background drawable is needed before outside touches close the window.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void setContentView(View root) {
		window.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void dismiss() {
		window.dismiss();
	}
}
