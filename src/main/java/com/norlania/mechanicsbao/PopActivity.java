/*
 * Shows the static bitmap ImagePerson.bit full screen and closes when the image is tapped. The
 * bitmap must be set before this screen starts, or the image view stays empty.
 */
package com.norlania.mechanicsbao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norlania.mechanicsbao.entity.ImagePerson;

/**
 * 全屏查看头像 ImagePerson.bit，点击关闭
 */
public class PopActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_pop);
		ImageView ivPop = (ImageView) findViewById(R.id.iv_pop_image);
		ivPop.setImageBitmap(ImagePerson.bit);
		ivPop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
