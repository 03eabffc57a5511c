/*
 * Lists every image path from the external media store, newest first, in a grid where a tap
 * toggles a picture in a local pending list. Pending pictures plus those already in the shared
 * Bimp.tempSelectBitmap are capped at MAX, and the total is shown on the done button. Only when
 * done is pressed are the pending paths decoded into downscaled bitmaps and appended to the shared
 * list. Leaving through the back button discards them.
 */
package com.king.photo.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.king.photo.util.MyToast;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.tools.LoadingImg;

import java.util.ArrayList;
import java.util.List;

/** 相册: pick pictures of the device into Bimp.tempSelectBitmap */
public class AlbumActivity extends Activity {

    /**
     * This cap covers the shared list and the pending picks combined.
     */
    private static final int MAX = 9;
    /**
     * Holds image file paths from the media query in display order; grid positions index straight
     * into this list.
     */
    private List<String> paths = new ArrayList<String>();
    /**
     * Paths ticked on this screen that have not yet been added to Bimp.tempSelectBitmap.
     */
    private List<String> chosen = new ArrayList<String>();
    private TextView tvDone;
    private AlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.head_cent)).setText("相册");
        tvDone = (TextView) findViewById(R.id.head_right);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // This runs before any image is loaded because the count depends only on the shared list,
        // which may already hold pictures.
        showCount();

        loadImages();
        GridView grid = (GridView) findViewById(R.id.album_grid);
        // With no images the grid is hidden and the empty view shown, but the adapter is still
        // attached with a count of zero.
        if (paths.isEmpty()) {
            grid.setVisibility(View.GONE);
            findViewById(R.id.album_empty).setVisibility(View.VISIBLE);
        }
        adapter = new AlbumAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // A second tap unticks. Because lookup is by path, rows that share a path show and
                // toggle the same state.
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (Bimp.tempSelectBitmap.size() + chosen.size() < MAX) {
                    chosen.add(path);
                } else {
                    MyToast.showToast(AlbumActivity.this, "最多选择" + MAX + "张图片");
                }
                // Redraws so every visible check box re-reads chosen, then refreshes the count.
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
    }

    private void loadImages() {
        // Only the file path column is fetched, sorted by DATE_ADDED descending. A null cursor
        // leaves paths empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    private void showCount() {
        tvDone.setText("完成(" + (Bimp.tempSelectBitmap.size() + chosen.size()) + "/" + MAX + ")");
    }

    /**
     * Each pending path becomes an ImageItem with its path and a bitmap no longer than 1024 on its
     * longer side. The files are decoded one by one on the calling thread before the screen
     * closes.
     */
    private void done() {
        for (String path : chosen) {
            ImageItem item = new ImageItem();
            item.setImagePath(path);
            item.setBitmap(decode(path, 1024));
            Bimp.tempSelectBitmap.add(item);
        }
        finish();
    }

    /**
     * A first pass reads only the dimensions, then the sample size doubles until the longer side
     * fits maxSide. For example, 4000x3000 with 1024 goes 4000/2 = 2000, then 4000/4 = 1000,
     * giving sample 4 and a 1000x750 bitmap. If the bounds cannot be read, the loop never runs and
     * the second decode returns null.
     */
    private Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Binds grid cells to paths. Tick state is taken from chosen on every bind, so recycled cells
     * never keep a stale tick.
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.item_album, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.album_image);
                holder.check = (CheckBox) convertView.findViewById(R.id.album_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = paths.get(position);
            ConfigUrl.loadingImg.displayImage("file://" + path, holder.image, LoadingImg.option2);
            holder.check.setChecked(chosen.contains(path));
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView image;
        CheckBox check;
    }
}
