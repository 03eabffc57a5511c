/*
 * Full-screen popup that shows the popwindowdialog layout over a translucent dark background;
 * popShow centers it on the given view's window, and dismsiPop closes it only if it is showing.
 */
package com.norlania.mechanicsbao.ui.person;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.tools.LogTools;

public class ShowImagePop extends PopupWindow {

    private View mMenuView;
    public ShowImagePop(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindowdialog, null);
        LogTools.showlog("popwinddialog++++++++++");
        setContentView(mMenuView);
        setWidth(FrameLayout.LayoutParams.FILL_PARENT);
        setHeight(FrameLayout.LayoutParams.FILL_PARENT);
        setAnimationStyle(android.R.style.Animation_Dialog);
        // Not focusable, so it does not take focus and key events, such as back, go to the
        // activity beneath.
        setFocusable(false);
        // An ARGB color: alpha 0xb0 (176 of 255) over black, which dims the screen behind the
        // content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
    }

    public void popShow(View v){
        LogTools.showlog("popwinddialog++++++++++");
        showAtLocation(v, Gravity.CENTER, 0, 0);
    }


    /**
     * The isShowing check makes repeated calls harmless; NewpersonInfo calls this method on both
     * its success and failure paths.
     */
    public void dismsiPop(){
        if(isShowing()){
            dismiss();
        }
    }
}
