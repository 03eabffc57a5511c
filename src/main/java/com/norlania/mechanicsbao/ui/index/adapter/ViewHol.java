/*
 * Holds one ImageView reference for reuse by a recycled row view.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.widget.ImageView;

class ViewHol {
	ImageView imageView;
}
