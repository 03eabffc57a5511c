/*
 * Non-cancelable loading dialog with an animated image and a message text, inflated from
 * my_dialog. The text starts empty, and the setMsg overloads set it from a string or a resource
 * id.
 */
package com.norlania.mechanicsbao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;

public class ProgersssDialog extends Dialog {

	private TextView txt;

	public ProgersssDialog(Context context) {
		super(context, R.style.loading_dialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.my_dialog, null);
		// Back presses cannot close it, so the caller must dismiss it.
		this.setCancelable(false);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		txt = (TextView) v.findViewById(R.id.text);

		// load animation
		Animation loadAnima = AnimationUtils.loadAnimation(context,
				R.anim.load_animation);
		img.setAnimation(loadAnima);
		txt.setText("");
		setContentView(v);
	}

	public void setMsg(String text) {
		txt.setText(text);
	}

	public void setMsg(int resid) {
		txt.setText(resid);
	}
}
