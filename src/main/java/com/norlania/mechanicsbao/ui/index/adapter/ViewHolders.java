/*
 * Caches a grid cell's ImageView; MyImageAdapter stores it in each cell's tag.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.widget.ImageView;

class ViewHolders {
	ImageView imageView;
}
