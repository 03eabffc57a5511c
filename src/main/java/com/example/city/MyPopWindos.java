/*
 * A full-width popup that slides in from the bottom and shows a city picker with save and cancel
 * buttons. The caller's listener handles save and reads the chosen city through getcity. Cancel,
 * or a tap above the content, closes the window.
 */
package com.example.city;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.norlania.mechanicsbao.R;

public class MyPopWindos extends PopupWindow {

	private Button btnQuXiao, btnSave;
	private View mMenuView;
	private CityPicker citypicker;

	/**
	 * Delegates to the picker found in the constructor, so it reflects whatever is selected at the
	 * moment of the call, typically from inside the save listener.
	 */
	public String getcity() {
		return citypicker.getCity_string();
	}

	public MyPopWindos(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popciy, null);
		btnQuXiao = (Button) mMenuView.findViewById(R.id.btnpopquxiao);
		btnSave = (Button) mMenuView.findViewById(R.id.btnpopsave);
		citypicker = (CityPicker) mMenuView.findViewById(R.id.citypicker);
		// Save only runs the caller's listener; the popup stays open unless that listener calls
		// dismiss.
		btnSave.setOnClickListener(itemsOnClick);
		btnQuXiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setContentView(mMenuView);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		// Dismiss when the user taps above the popup content
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are in mMenuView coordinates. If pop_layout starts at 300 and a
				// finger lifts at 120, the window closes; at 400 it stays. Every event is consumed
				// by returning true.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

}
