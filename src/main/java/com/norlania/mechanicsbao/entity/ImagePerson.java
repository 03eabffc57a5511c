package com.norlania.mechanicsbao.entity;

import android.graphics.Bitmap;

/** Static hand-over between screens: the picked listing and the bitmap being shown. */
public class ImagePerson {
	public static IndexMaiCheEntity indexMaiCheEntity;
	public static Bitmap bit;
}
