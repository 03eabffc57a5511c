/*
 * Shows a titled screen with the installed version name of the app and a back arrow that closes
 * it.
 */
package com.norlania.mechanicsbao.ui.person;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;

/** 关于我们: app name and version */
public class AboutUs extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ImageView headLeft = (ImageView) findViewById(R.id.head_left);
        headLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.head_cent)).setText("关于我们");
        // INVISIBLE hides the right header item but keeps its space in the layout.
        findViewById(R.id.head_right).setVisibility(View.INVISIBLE);

        TextView tvVersion = (TextView) findViewById(R.id.about_version);
        try {
            // The version is read from the package manager for this app's own package. If the
            // lookup fails, the text keeps its layout value.
            tvVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
