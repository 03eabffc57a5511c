/*
 * Binds a list of string maps to list rows, one row per map, showing title, price, posting time,
 * work time, address and an image. Each row is inflated once, and its child views are cached in an
 * ItemViewCache stored as the row's tag, so recycled rows skip the view lookups. Each row's image
 * is fetched through the shared ImageLoader singleton with the caller's display options, and the
 * row's progress bar follows that load. For type ids "13" and "14" the price and work-time views
 * are hidden.
 */
package com.norlania.mechanicsbao.ui.index.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.net.AsyncImageLoader;
import com.norlania.mechanicsbao.tools.LogTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexMaiCheAdapter extends BaseAdapter {
    private Context context;
    DisplayImageOptions options;
    private List<HashMap<String, String>> list;
    private AsyncImageLoader asyncImageLoader;
    /**
     * Type id compared against "13" and "14" for every row; it must be non-null, because the
     * constructor assigns whatever is passed and equals is called on it.
     */
    private String tyeid="";
    public IndexMaiCheAdapter(Context context,
                              List<HashMap<String, String>> list,DisplayImageOptions options,String typeid) {
        this.context = context;
        this.tyeid = typeid;
        this.options=options;
        asyncImageLoader = new AsyncImageLoader();
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<HashMap<String, String>>();
        }
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and has its views looked up; a recycled convertView already
        // carries its cache as the tag, which is read back below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_fragment_maiche, null);
            ItemViewCache viewCache = new ItemViewCache();
            viewCache.tvJiage = (TextView) convertView.findViewById(R.id.jiage);
            viewCache.tvBiaoTi = (TextView) convertView.findViewById(R.id.title);
            viewCache.tvTime= (TextView) convertView.findViewById(R.id.time);
            viewCache.tvWorkTime= (TextView) convertView.findViewById(R.id.timeworlk);
            viewCache.tvAddress=(TextView)convertView.findViewById(R.id.address);
            viewCache.imageHead= (ImageView) convertView.findViewById(R.id.pic_photo);
            viewCache.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(viewCache);
        }
        LogTools.showlog("--shipeiqi:"+list.toString());
        final ItemViewCache cache = (ItemViewCache) convertView.getTag();
        // The type id never changes after construction, so every row of one adapter hides the same
        // views and recycled rows stay consistent.
        if(tyeid.equals("13")||tyeid.equals("14")){
            cache.tvJiage.setVisibility(View.GONE);
            cache.tvWorkTime.setVisibility(View.GONE);
        }
        // Each text comes from the map at this position by key; a key the map lacks yields null.
        cache.tvBiaoTi.setText(list.get(position).get("biaoti"));
        cache.tvJiage.setText(list.get(position).get("jiage"));
        cache.tvTime.setText(list.get(position).get("inputtime"));
        cache.tvWorkTime.setText(list.get(position).get("worktime"));
        cache.tvAddress.setText(list.get(position).get("address"));
            // Binds the URL stored under "image" to the cached ImageView; the listeners close over
            // this row's cache, so progress lands in this row's own bar.
            ImageLoader.getInstance().displayImage(
                    list.get(position).get("image"), cache.imageHead,
                    options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Reset to 0 before showing, so a recycled row does not briefly show
                            // the previous load's progress.
                            cache.progressBar.setProgress(0);
                            cache.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // A failed load also hides the bar, leaving whatever failure image the
                            // options supply.
                            cache.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            cache.progressBar.setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view,
                                                     int current, int total) {
                            // Float arithmetic keeps the fraction before rounding: 512 of 2048
                            // bytes gives 100.0 * 512 / 2048 = 25.0, shown as 25, where integer
                            // division of 512 / 2048 would give 0 first.
                            cache.progressBar.setProgress(Math.round(100.0f
                                    * current / total));
                        }
                    });
        return convertView;
    }

    /**
     * Holds a row's child views so each is found once per inflated row and reused on every later
     * bind.
     */
    class ItemViewCache {
        public TextView tvAddress,tvBiaoTi,tvJiage,tvTime,tvWorkTime;
        public ImageView imageHead;
        ProgressBar progressBar;
    }
}
