/*
 * Holder pairing an image view with its loading progress bar.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;

class ViewHolder {
    ImageView imageView;
    ProgressBar progressBar;
}
