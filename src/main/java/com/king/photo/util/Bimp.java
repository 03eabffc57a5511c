/*
 * Holds static picture state for the whole process; the album and preview screens read and change
 * tempSelectBitmap.
 */
package com.king.photo.util;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 已选图片
 */
public class Bimp {
	public static int max = 0;
	public static Bitmap bimap;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
