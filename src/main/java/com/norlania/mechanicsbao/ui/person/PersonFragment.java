/*
 * Shows the logged-in user's nickname, username and head picture from stored preferences, and
 * routes the personal menu items to their screens. The profile is redrawn from preferences on
 * every resume and also on the action.updateUI broadcast. That broadcast's receiver is registered
 * when the view is created and removed when it is destroyed. showHead decides how the stored head
 * value is displayed, and the QR code dialog encodes the username into a bitmap built by
 * createQrCode.
 */
package com.norlania.mechanicsbao.ui.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseFragment;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.ui.login.SetingActivity;

import java.util.ArrayList;

/** 个人信息: header of the logged-in user and the personal menu */
public class PersonFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private ImageView imHeadImage;
    private TextView tvNickName, tvUserName;

    /**
     * Acts on the first extra present: strfile is a file path decoded straight into the head
     * image, and str replaces only the nickname. A broadcast with neither extra reloads everything
     * from preferences.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("strfile") != null) {
                imHeadImage.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("strfile")));
            } else if (intent.getStringExtra("str") != null) {
                tvNickName.setText(intent.getStringExtra("str"));
            } else {
                showPerson();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_person, null);
        imHeadImage = (ImageView) view.findViewById(R.id.person_head_image);
        tvNickName = (TextView) view.findViewById(R.id.person_nickname);
        tvUserName = (TextView) view.findViewById(R.id.person_username);
        view.findViewById(R.id.person_header).setOnClickListener(this);
        view.findViewById(R.id.wodefabu).setOnClickListener(this);
        view.findViewById(R.id.wodeshoucangs).setOnClickListener(this);
        view.findViewById(R.id.shenhe).setOnClickListener(this);
        view.findViewById(R.id.my_qrcode).setOnClickListener(this);
        view.findViewById(R.id.shezhi).setOnClickListener(this);
        // Registered here and unregistered in onDestroyView, so each created view holds exactly
        // one registration.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("action.updateUI"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens show when the user returns.
        showPerson();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_header:
                startActivity(new Intent(getActivity(), NewpersonInfo.class));
                break;
            case R.id.wodefabu:
                startMyFaBu("我是发布");
                break;
            case R.id.wodeshoucangs:
                startMyFaBu("我是收藏");
                break;
            case R.id.shenhe:
                startMyFaBu("我是审核");
                break;
            case R.id.my_qrcode:
                showQrCode();
                break;
            case R.id.shezhi:
                startActivity(new Intent(getActivity(), SetingActivity.class));
                break;
        }
    }

    /**
     * All three menu entries open MyFaBu and differ only in the mode text passed under the extra
     * ss.
     */
    private void startMyFaBu(String mode) {
        Intent intent = new Intent(getActivity(), MyFaBu.class);
        intent.putExtra("ss", mode);
        startActivity(intent);
    }

    private void showPerson() {
        tvNickName.setText(SharedPreferencesConfig.getStringConfig(getActivity(), "nickname"));
        tvUserName.setText(SharedPreferencesConfig.getStringConfig(getActivity(), "username"));
        showHead(SharedPreferencesConfig.getStringConfig(getActivity(), "hdimg"), imHeadImage);
    }

    /**
     * Chooses by the length of the stored value. Null or empty shows the launcher icon. Up to 50
     * characters is a path appended to the app host, for example the 14-character /uploads/a.jpg.
     * From 51 to 199 characters the value is used as a full URL. At 200 or more it is handed to
     * Utils.stringBitmap to be turned into a bitmap.
     */
    private void showHead(String hdimg, ImageView v) {
        if (hdimg == null || hdimg.equals("")) {
            v.setImageResource(R.drawable.ic_launcher);
        } else if (hdimg.length() <= 50) {
            ConfigUrl.loadingImg.displayImage("http://app.example" + hdimg, v, LoadingImg.option3);
        } else if (hdimg.length() < 200) {
            ConfigUrl.loadingImg.displayImage(hdimg, v, LoadingImg.option3);
        } else {
            v.setImageBitmap(Utils.stringBitmap(hdimg));
        }
    }

    private void showQrCode() {
        // The first element of the list from Utils.getMask is used as the dialog's view, and the
        // widgets below are looked up in it.
        ArrayList<Object> lists = Utils.getMask(getActivity(), R.layout.my_qrcode);
        View dialogView = (View) lists.get(0);
        ImageView userimage = (ImageView) dialogView.findViewById(R.id.qrcode_userimage);
        ImageView qrImage = (ImageView) dialogView.findViewById(R.id.qrcode_image);
        TextView qrCodeUserName = (TextView) dialogView.findViewById(R.id.qrcode_username);
        TextView qrCodeNikeName = (TextView) dialogView.findViewById(R.id.qrcode_nikename);

        String username = SharedPreferencesConfig.getStringConfig(getActivity(), "username");
        showHead(SharedPreferencesConfig.getStringConfig(getActivity(), "hdimg"), userimage);
        qrCodeNikeName.setText(SharedPreferencesConfig.getStringConfig(getActivity(), "nickname"));
        qrCodeUserName.setText(username);
        // The code holds the plain username at 400 by 400 pixels. If encoding fails, the bitmap is
        // null and the image stays empty.
        qrImage.setImageBitmap(createQrCode(username, 400));
    }

    private Bitmap createQrCode(String text, int size) {
        try {
            // Requests a size by size matrix of dark and light points for the text.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // matrix.get takes the column then the row, while pixels is row-major. With
                    // size 400, x = 3 and y = 2 land at index 2 * 400 + 3 = 803.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // The stride equals the width because pixels has no padding between rows.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            // A WriterException yields null instead of a bitmap, which showQrCode passes straight
            // to the ImageView.
            return null;
        }
    }
}
