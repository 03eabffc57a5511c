/*
 * Shows three pages in a ViewPager (home, release, person) with a header title and three bottom
 * tabs that follow the selected page. onCreate binds the views, resets the tab styling and then
 * builds the pager and its listeners, in that order. Tab taps and swipes end in the same styling
 * step. inintViewDate clears all three tabs to their normal icon and black text. The chosen tab
 * then gets its selected icon, the #FF8C00 colour and its title. The release and person pages need
 * a non-empty stored username; without one a toast appears and LoginActivity opens. Back asks for
 * confirmation before finishing.
 */
package com.norlania.mechanicsbao.ui.index;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.adpter.FragmentAdapter;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.LoginCheck;
import com.norlania.mechanicsbao.ui.login.LoginActivity;
import com.norlania.mechanicsbao.ui.person.PersonFragment;
import com.norlania.mechanicsbao.ui.release.ReleaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：主界面
 */
public class IndexActivity extends FragmentActivity {

    /******************* 控件 ********************************/
    public ViewPager viewPager;
    /* 头部控件 */
    public ImageView headTextLift;// 返回键
    public TextView headTextRight;// 右侧链接
    public TextView headTitleText;// 头部标题

    /* 底部按钮控件 */
    public LinearLayout bLayoutOne; // 首页
    public ImageView indexImage;
    public TextView indexText;

    public LinearLayout bLayoutTwo; // 发布
    public ImageView releseImage;
    public TextView releseText;

    public LinearLayout bLayoutThree; // 个人信息
    public ImageView aboutImage;
    public TextView aboutText;


    /**
     * Pages in tab order: list index equals pager position, which the switches on 0, 1 and 2
     * depend on.
     */
    private List<Fragment> list = new ArrayList<Fragment>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MechanicsApplication.getInstance().addActivity(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must run before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
        setContentView(R.layout.activity_index);

        // Order matters: inintViewDate and loadViewDate use the fields inintView fills, and would
        // throw NullPointerException if run first.
        inintView();
        inintViewDate();
        loadViewDate();
    }

    // 初始化所有控件
    private void inintView() {
        // Each cast throws ClassCastException if the layout holds a view of another type. An ID
        // missing from activity_index leaves null, which fails on first use.
        viewPager = (ViewPager) findViewById(R.id.MainPager);
        // 头部按钮初始化
        headTextLift = (ImageView) findViewById(R.id.head_left);
        headTextRight = (TextView) findViewById(R.id.head_right);
        headTitleText = (TextView) findViewById(R.id.head_cent);
        //首页按钮
        bLayoutOne = (LinearLayout) findViewById(R.id.bottom_one);
        indexImage = (ImageView) findViewById(R.id.index_image);
        indexText = (TextView) findViewById(R.id.index_txt);

        // 发布按钮
        bLayoutTwo = (LinearLayout) findViewById(R.id.bottom_two);
        releseImage = (ImageView) findViewById(R.id.relese_iamge);
        releseText = (TextView) findViewById(R.id.relese_txt);

        // 关于按钮初始化
        bLayoutThree = (LinearLayout) findViewById(R.id.bottom_three);
        aboutImage = (ImageView) findViewById(R.id.about_image);
        aboutText = (TextView) findViewById(R.id.about_txt);

        TextView tvshare = (TextView) this.findViewById(R.id.tv_share);//分享
        // INVISIBLE hides the share text but keeps its space in the header, unlike GONE.
        tvshare.setVisibility(View.INVISIBLE);
    }

    // 控件数据初始化设置到初始状态
    private void inintViewDate() {
        // Every selection path calls this first, so only the tab styled afterwards looks selected.
        // It also sets the home title, which callers then overwrite.
        headTitleText.setText(R.string.index);

        indexImage.setImageResource(R.drawable.index_nomal);

        releseImage.setImageResource(R.drawable.release_nomal);

        aboutImage.setImageResource(R.drawable.person_nomal);

        indexText.setTextColor(getResources().getColor(R.color.black));
        releseText.setTextColor(getResources().getColor(R.color.black));
        aboutText.setTextColor(getResources().getColor(R.color.black));

    }

    // 数据的初始化
    public void loadViewDate() {
        // 实例化所有界面
        list.add(new IndexFragment());
        // Each call appends three more fragments, so it runs once, from onCreate; IndexFragment,
        // added just above, is page 0.
        list.add(new ReleaseFragment());
        list.add(new PersonFragment());
        // 设置适配器
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),
                list));
        // 当前显示那个界面
        viewPager.setCurrentItem(0);
        // 设置头部标题
        headTitleText.setText(R.string.index);
        // The page-change listener is attached only at the end of this method, so nothing styles
        // the home tab after setCurrentItem(0); it is done by hand here.
        indexImage.setImageResource(R.drawable.index_passed);
        indexText.setTextColor(Color.parseColor("#FF8C00"));

        // One listener serves all three tabs and tells them apart by view ID.
        MyBtnOnclick mytouchlistener = new MyBtnOnclick();
        // 给底部三个按钮设置点击监听器
        bLayoutOne.setOnClickListener(mytouchlistener);
        bLayoutThree.setOnClickListener(mytouchlistener);
        bLayoutTwo.setOnClickListener(mytouchlistener);

        // ViewPager 翻页 监听
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    // 底部三个按钮监听器类
    private class MyBtnOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 获取点击的按钮ID
            int mBtnid = v.getId();
            switch (mBtnid) {
                case R.id.bottom_one:// ------------------------首页按钮
                    // When page 0 is already showing, setCurrentItem does not change the page and
                    // onPageSelected is not called. The styling below is therefore applied here
                    // directly.
                    viewPager.setCurrentItem(0);// 选中第一页
                    inintViewDate();
                    headTitleText.setText(R.string.index);
                    indexImage.setImageResource(R.drawable.index_passed);
                    indexText.setTextColor(Color.parseColor("#FF8C00"));

                    break;
                case R.id.bottom_two:// ------------------------发布按钮
                    // The constructor stores this activity in LoginCheck's static context, which
                    // the no-argument loginCheck then reads. loginCheck is static, so lc serves
                    // only that constructor call.
                    LoginCheck lc = new LoginCheck(IndexActivity.this);
                    boolean isLogin = lc.loginCheck();
                    if (isLogin) {
                        // If the page actually changes, onPageSelected(1) also runs, checks the
                        // login again and applies the same styling, so the result matches either
                        // way.
                        viewPager.setCurrentItem(1);
                        inintViewDate();
                        headTitleText.setText(R.string.release);
                        releseImage.setImageResource(R.drawable.release_passed);
                        releseText.setTextColor(Color.parseColor("#FF8C00"));
                    } else {
                        LogTools.showToast(IndexActivity.this, "请先登录！");
                        // The pager stays on its current page and keeps its tab styling; only the
                        // login screen is opened on top.
                        startActivity(new Intent(IndexActivity.this, LoginActivity.class));
                    }

                    break;
                case R.id.bottom_three:// ------------------------个人信息（关于）按钮

                    // Same login gate as the release tab, for page 2.
                    LoginCheck lcc = new LoginCheck(IndexActivity.this);
                    boolean islogin = lcc.loginCheck();
                    if (islogin) {
                        viewPager.setCurrentItem(2);
                        inintViewDate();
                        headTitleText.setText(R.string.person);
                        aboutImage.setImageResource(R.drawable.peson_passed);
                        aboutText.setTextColor(Color.parseColor("#FF8C00"));
                    } else {
                        LogTools.showToast(IndexActivity.this, "请先登录！");
                        startActivity(new Intent(IndexActivity.this, LoginActivity.class));
                    }

                    break;
            }
        }
    }


    /**
     * 监听 ViewPager 翻页
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Handles swipes as well as taps, keeping the head title and tab highlight in step
            // with the page; a swipe to 发布 or 个人信息 needs a login as the tabs do.
            if (position > 0 && !LoginCheck.loginCheck(IndexActivity.this)) {
                // The page has already changed when this callback runs. Calling setCurrentItem(0)
                // here therefore fires onPageSelected(0), which restyles the home tab before the
                // toast and login screen follow.
                viewPager.setCurrentItem(0);
                LogTools.showToast(IndexActivity.this, "请先登录！");
                startActivity(new Intent(IndexActivity.this, LoginActivity.class));
                return;
            }
            switch (position) {
                case 0:// 首页
                    inintViewDate();
                    headTitleText.setText(R.string.index);
                    indexImage.setImageResource(R.drawable.index_passed);
                    indexText.setTextColor(Color.parseColor("#FF8C00"));
                    break;
                case 1:// 发布
                    // The pager is already on page 1 here, so this returns without firing
                    // onPageSelected again and cannot recurse.
                    viewPager.setCurrentItem(1);// 选中第二页
                    inintViewDate();
                    headTitleText.setText(R.string.release);
                    releseImage.setImageResource(R.drawable.release_passed);
                    releseText.setTextColor(Color.parseColor("#FF8C00"));
                    break;
                case 2:// 个人信息
                    viewPager.setCurrentItem(2);// 选中第三页
                    inintViewDate();
                    headTitleText.setText(R.string.person);
                    aboutImage.setImageResource(R.drawable.peson_passed);
                    aboutText.setTextColor(Color.parseColor("#FF8C00"));
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * 按返回键弹出退出确认框
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("你确定要退出吗？");
                builder.setIcon(R.drawable.out_logo);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // BUTTON_POSITIVE is labelled 取消 here, so it only closes the dialog;
                        // BUTTON_NEGATIVE, labelled 确定, finishes this activity.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.cancel();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            finish();
                        }

                    }
                };
                builder.setPositiveButton("取消", listener);
                builder.setNegativeButton("确定", listener);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();


            }
        }
        // Returns false for every key, back included, and never calls super.onKeyDown, so the base
        // class's key handling is not run from here.
        return false;
    }
}
