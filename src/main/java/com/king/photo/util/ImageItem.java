/*
 * Pairs a picture's file path with its decoded bitmap.
 */
package com.king.photo.util;

import android.graphics.Bitmap;

/**
 * 一张已选的图片
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
