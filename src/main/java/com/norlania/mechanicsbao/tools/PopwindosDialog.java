/*
 * Full-screen popup that inflates the popwindowdialog layout, dims everything behind it with a
 * translucent black background and uses the platform dialog animation. popShow centres it in the
 * window of the given view, and dismsiPop closes it only while it is showing.
 */
package com.norlania.mechanicsbao.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.norlania.mechanicsbao.R;

public class PopwindosDialog extends PopupWindow {
	private View mMenuView;
	public PopwindosDialog(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindowdialog, null);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		// Kept non-focusable, so the popup does not take input focus from the window beneath it.
		this.setFocusable(false);
		// Alpha 0xb0 out of 0xff makes the black roughly 69 percent opaque.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

	public void popShow(View v) {
		this.showAtLocation(v, Gravity.CENTER, 0, 0);
		
	}
	
	public void dismsiPop(){
		if (this.isShowing()) {
			this.dismiss();
		}
	}
}
