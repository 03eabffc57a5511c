/*
 * Pages through the bitmaps in the shared Bimp.tempSelectBitmap list, starting at the index passed
 * as the ID extra, and shows "position/total" as the title. The delete button removes the page
 * shown from that shared list and closes the screen, so the opener sees the shorter list when it
 * returns. The pager itself is never refreshed in place.
 */
package com.king.photo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.photo.util.Bimp;
import com.norlania.mechanicsbao.R;

/** 预览: the chosen pictures of Bimp.tempSelectBitmap; 删除 removes the one shown */
public class GalleryActivity extends Activity {

    private ViewPager pager;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.head_cent);
        TextView tvDelete = (TextView) findViewById(R.id.head_right);
        tvDelete.setText("删除");
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's current page equals the list index because the adapter maps position
                // straight to get(position). The int argument removes by index.
                Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
                finish();
            }
        });

        pager = (ViewPager) findViewById(R.id.gallery_pager);
        // Each page is a new ImageView built on demand and removed when the pager drops it. The
        // view is its own key, which isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Bimp.tempSelectBitmap.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(GalleryActivity.this);
                image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // A missing ID opens the first page. showTitle is then called directly, so the starting
        // title does not rely on a page-selected callback.
        int current = getIntent().getIntExtra("ID", 0);
        pager.setCurrentItem(current);
        showTitle(current);
    }

    private void showTitle(int position) {
        // Converts the zero-based position to one-based, e.g. position 0 of 3 shows "1/3".
        tvTitle.setText((position + 1) + "/" + Bimp.tempSelectBitmap.size());
    }
}
