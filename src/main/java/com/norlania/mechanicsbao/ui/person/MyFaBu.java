/*
 * Shows six tabbed lists in a ViewPager, under a horizontally scrolling row of radio buttons with
 * a sliding indicator bar. onCreate reads the "ss" extra into the static mode, which picks the
 * title and is put into every page fragment's arguments by the static adapter. findViewById must
 * run before initView sizes the indicator and builds the buttons, and the buttons must exist
 * before setListener wires them up. Swiping a page clicks the matching radio button, and checking
 * a button animates the indicator, switches the page and scrolls the header, so both paths end in
 * onCheckedChanged.
 */
package com.norlania.mechanicsbao.ui.person;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.ui.person.fragment.MyMCheFragment;
import com.norlania.mechanicsbao.ui.person.fragment.MyMaiCheFragment;
import com.norlania.mechanicsbao.ui.person.fragment.MyQiuZhiFragment;
import com.norlania.mechanicsbao.ui.person.fragment.MyQiuZuFragment;
import com.norlania.mechanicsbao.ui.person.fragment.MyZhaoPiFragmet;
import com.norlania.mechanicsbao.ui.person.fragment.MyZuLiFragment;
import com.norlania.mechanicsbao.view.SyncHorizontalScrollView;

public class MyFaBu extends FragmentActivity implements OnClickListener {

    private RelativeLayout rl_nav;
    private RadioGroup rg_nav_content;
    private ImageView iv_nav_indicator;
    private ImageView iv_nav_left;
    private ImageView iv_nav_right;
    private ViewPager mViewPager;
    private SyncHorizontalScrollView mHsv;
    /**
     * head 头部
     **/
    private ImageView tvHeadLeft;
    private TextView tvHeadCent;
    private TextView tvHeadrigth;
    private LayoutInflater mInflater;
    /**
     * X position where the indicator currently sits; it is the start point of the next slide
     * animation.
     */
    private int currentIndicatorLeft = 0;
    /**
     * Width of each tab and of the indicator, a third of the screen width, so three tabs fit on
     * screen at once.
     */
    private int indicatorWidth;
    private TabFragmentPagerAdapter mAdapter;
    /**
     * Static so the static adapter can reach them: mode is written in onCreate and read in getItem
     * each time a page fragment is created, and bundle is replaced on every getItem call.
     */
    private static Bundle bundle;
    private static String mode;

    /**
     * Order matters: index i names tab i, becomes radio button id i, and getItem maps the same
     * index to its fragment; the length is also the page count.
     */
    public static String[] tabTitle = {"我要出租", "我要求租", "我要卖车", "我要买车", "我要招聘", "我要求职"};
    public static final String ARGUMENTS_NAME = "arg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "ss" extra falls back to "我是发布"; the value also decides the title text in
        // inintView.
        mode = getIntent().getStringExtra("ss") == null ? "我是发布" : getIntent().getStringExtra("ss");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wodefabu);
        findViewById();
        TextView tv_share = (TextView) findViewById(R.id.tv_share);
        tv_share.setVisibility(View.INVISIBLE);
        initView();
        inintView();
        setListener();
    }

    private void inintView() {
        tvHeadLeft = (ImageView) findViewById(R.id.head_left);
        tvHeadCent = (TextView) findViewById(R.id.head_cent);
        tvHeadrigth = (TextView) findViewById(R.id.head_right);
        tvHeadCent.setOnClickListener(this);
        tvHeadLeft.setOnClickListener(this);
        tvHeadrigth.setOnClickListener(this);
        tvHeadLeft.setVisibility(View.VISIBLE);
        tvHeadrigth.setVisibility(View.INVISIBLE);
        // Only "我是收藏" and "我是审核" get their own titles; any other mode, including the default,
        // shows "我的发布".
        tvHeadCent.setText("我是收藏".equals(mode) ? "我的收藏" : "我是审核".equals(mode) ? "审核" : "我的发布");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                onBackPressed();
                break;
        }
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {

            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Clicking the button checks it and fires onCheckedChanged, which calls setCurrentItem
            // with the page already shown, so the two listeners do not keep calling each other;
            // the bound check skips positions without a button.
            public void onPageSelected(int position) {
                LogTools.showlog("position" + position);
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    ((RadioButton) rg_nav_content.getChildAt(position)).performClick();

                }
            }
        });
        rg_nav_content.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                // This works because initNavigationHSV gave each button its index as id, so
                // checkedId is also the child index and the page number.
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    // Slides the indicator horizontally from where the last animation left it to
                    // the left edge of the checked button.
                    TranslateAnimation animation = new TranslateAnimation(
                            // 位移动画
                            currentIndicatorLeft, ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(),
                            // 获得应该移动到的X坐标
                            0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    // 动画改变是线性
                    animation.setDuration(100); // 动画持续时间
                    animation.setFillAfter(true); // 动画完成后保持状态
                    iv_nav_indicator.startAnimation(animation);
                    LogTools.showlog("checkedeid" + checkedId);
                    mViewPager.setCurrentItem(checkedId);
                    // Stored after the animation starts so the next animation begins where this
                    // one ends; setFillAfter keeps the indicator drawn there in the meantime.
                    currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
                    // Places the chosen tab in the third visible slot: with a 1080 px screen each
                    // tab is 360 px wide, so tab 4 (left 1440) scrolls to 1440 − 720 = 720. Tabs 0
                    // and 1 ask for 0 − 720, a target left of the row's start.
                    mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft()
                            : 0)
                            - ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0);
                }
            }
        });
    }

    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 px wide screen gives 360 px per tab and indicator.
        indicatorWidth = dm.widthPixels / 3;
        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
        cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
        iv_nav_indicator.setLayoutParams(cursor_Params);
        mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, MyFaBu.this);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initNavigationHSV();
        mViewPager.setOffscreenPageLimit(0);
        // Pages are not built here; the adapter creates each fragment on demand in getItem.
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
    }

    private void initNavigationHSV() {
        rg_nav_content.removeAllViews();
        for (int i = 0; i < tabTitle.length; i++) {
            // Inflated without a parent, so the params set below are its only size: one indicator
            // width wide and the group's full height.
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
            rb.setId(i);
            rb.setText(tabTitle[i]);
            rb.setLayoutParams(new LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT));
            rg_nav_content.addView(rb);
        }
    }

    private void findViewById() {
        rl_nav = (RelativeLayout) this.findViewById(R.id.rl_nav);
        mHsv = (SyncHorizontalScrollView) this.findViewById(R.id.mHsv);
        rg_nav_content = (RadioGroup) this.findViewById(R.id.rg_nav_content);
        iv_nav_indicator = (ImageView) this.findViewById(R.id.iv_nav_indicator);
        iv_nav_left = (ImageView) this.findViewById(R.id.iv_nav_left);
        iv_nav_right = (ImageView) this.findViewById(R.id.iv_nav_right);
        mViewPager = (ViewPager) this.findViewById(R.id.mViewPager);
    }

    public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            LogTools.showlog(fm + "----ddfm---");
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment ft = null;
            // A fresh bundle per call carries mode under "ss", so each fragment gets its own
            // arguments object holding the mode current at its creation.
            bundle = new Bundle();
            bundle.putString("ss", mode);
            switch (pos) {
                case 0:
                    // Tab 0 alone also gets a fixed string through its constructor, in addition to
                    // the same bundle the others receive.
                    ft = new MyQiuZuFragment("我是发布");
                    ft.setArguments(bundle);
                    break;
                case 1:
                    ft = new MyZuLiFragment();
                    ft.setArguments(bundle);
                    break;
                case 2:
                    ft = new MyMCheFragment();
                    ft.setArguments(bundle);
                    break;
                case 3:
                    ft = new MyMaiCheFragment();
                    ft.setArguments(bundle);
                    break;
                case 4:
                    ft = new MyZhaoPiFragmet();
                    ft.setArguments(bundle);
                    break;
                case 5:
                    ft = new MyQiuZhiFragment();
                    ft.setArguments(bundle);
                    break;
                default:
                    Bundle args = new Bundle();
                    args.putString(ARGUMENTS_NAME, tabTitle[pos]);
                    ft.setArguments(args);
                    break;
            }
            return ft;
        }

        @Override
        public int getCount() {
            // Six pages, one per title, matching the six radio buttons.
            return tabTitle.length;
        }
    }

}
