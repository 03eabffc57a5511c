/*
 * A full-screen activity with no title bar; it sets no content view of its own.
 */
package com.norlania.mechanicsbao.ui.person;

import android.os.Bundle;
import android.view.Window;

import com.norlania.mechanicsbao.base.BaseActivity;

public class YiShouChu extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
