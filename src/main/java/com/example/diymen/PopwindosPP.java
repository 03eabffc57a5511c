/*
 * A bottom popup that lists entries from a list of maps, showing each map's "name" value, with
 * save and cancel buttons. The caller supplies both the row-click and save listeners, so selection
 * handling lives outside. Cancel, or any touch on the content that no child takes, closes it.
 */
package com.example.diymen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.norlania.mechanicsbao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopwindosPP extends PopupWindow {
	private List<HashMap<String, Object>> list;
	private Button btnQuXiao, btnSave;
	private View mMenuView;
	private ListView listView;

	/**
	 * The boolean is ignored; this overload only forwards to the four-argument constructor.
	 */
	public PopwindosPP(Activity context,
			AdapterView.OnItemClickListener onemClickListener, View.OnClickListener itemsOnClick,
			List<HashMap<String, Object>> list, boolean unused) {
		this(context, onemClickListener, itemsOnClick, list);
	}

	@SuppressWarnings("deprecation")
	public PopwindosPP(Activity context,
			AdapterView.OnItemClickListener onemClickListener, View.OnClickListener itemsOnClick,
			List<HashMap<String, Object>> list) {
		super(context);
		// On null, the adapter is built from a new empty list, so the ListView shows no rows
		// instead of failing.
		if (list != null) {
			this.list = list;
		} else {
			list = new ArrayList<HashMap<String, Object>>();
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popmenu, null);
		btnQuXiao = (Button) mMenuView.findViewById(R.id.btnpopquxiao);
		btnSave = (Button) mMenuView.findViewById(R.id.btnpopsave);
		listView = (ListView) mMenuView.findViewById(R.id.list);
		listView.setOnItemClickListener(onemClickListener);
		// Each map fills one list_index_item row, its "name" entry copied into R.id.name; a map
		// holding "name" → X shows X, and other keys are not displayed.
		listView.setAdapter(new SimpleAdapter(context, list,
				R.layout.list_index_item, new String[] { "name" },
				new int[] { R.id.name }));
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
		// The list and buttons handle their own touches first, so this listener only sees touches
		// on bare content, and it dismisses on the first event (usually ACTION_DOWN) without
		// checking position.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
}
