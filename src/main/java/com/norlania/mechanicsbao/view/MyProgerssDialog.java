package com.norlania.mechanicsbao.view;

import android.content.Context;

/** Loading dialog with a message, built on ProgersssDialog. */
public class MyProgerssDialog extends ProgersssDialog {

	public MyProgerssDialog(Context context) {
		super(context);
	}

	public void SetMessage(String message) {
		setMsg(message);
	}

	public void showDialog() {
		show();
	}

	public void dismissDialog() {
		dismiss();
	}
}
