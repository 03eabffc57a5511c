/*
 * Shows a full-screen pager of images whose URLs and starting index come from the intent extras
 * "imagelist" and "position". Each page is inflated when the pager asks for it and loads its URL
 * into a DragImageView through the shared ImageLoader. A spinner shows until the load completes or
 * fails, and a failure also produces a toast. Pages are added to and removed from the pager
 * container directly, and each page view serves as its own key object.
 */
package com.norlania.mechanicsbao.ui.index.info;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.tools.DragImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 首页机器详情页面图片信息页面
 *
 */

public class IndexImagePage extends BaseActivity {
    /**
     * URL list from the intent; getCount reads it, so the extras must include it.
     */
    List<String> list;
    DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉页面上的标题栏
        // Each view is cleared before loading; images are cached on disk only, scaled exactly to
        // the view, decoded as RGB_565 and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        setContentView(R.layout.fr_image_pager);
        // getExtras returns null when the intent carries no extras, so the caller must supply the
        // bundle, as IndexCarInfo does.
        Bundle bundle = getIntent().getExtras();
        list=bundle.getStringArrayList("imagelist");
        int pagerPosition = bundle.getInt("position");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImageAdapter());
        // Set after the adapter so the pager has pages to move to; ViewPager clamps an index
        // outside the list.
        pager.setCurrentItem(pagerPosition);
    }
    /**
     * Builds one page per URL in list, created and destroyed as the pager scrolls.
     */
    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImageAdapter() {
            inflater = LayoutInflater.from(IndexImagePage.this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view returned by instantiateItem, so removing it from the
            // container is all the cleanup needed.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated against the pager for its layout parameters but not attached, because it is
            // added explicitly below.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view,false);
            assert imageLayout != null;
            final DragImageView imageView = (DragImageView) imageLayout
                    .findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout
                    .findViewById(R.id.loading);

            // Loads with the activity-wide options; the listener closes over this page's spinner,
            // so each page hides only its own.
            ImageLoader.getInstance().displayImage(list.get(position).toString(), imageView, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            String message = null;
                            // Turns the failure type into a short toast message; a type not listed
                            // leaves the message null.
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            Toast.makeText(IndexImagePage.this, message,
                                    Toast.LENGTH_SHORT).show();
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                        }
                    });

            // Adding at index 0 attaches the page; the returned view is the key later passed to
            // isViewFromObject and destroyItem.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself as its key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores what it receives, so pages are
            // rebuilt from list alone.
            return null;
        }
    }
}
