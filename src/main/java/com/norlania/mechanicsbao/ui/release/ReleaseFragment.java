/*
 * Shows the publish menu: six LinearLayout entries from the inflated layout, each opening its own
 * publishing activity. onCreateView inflates the layout into view, then ininView looks the entries
 * up through view and registers the fragment as their click listener, so the lookup must follow
 * the inflate. onClick picks the target activity by view id.
 */
package com.norlania.mechanicsbao.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseFragment;

public class ReleaseFragment extends BaseFragment implements View.OnClickListener {


    /**
     * One field per menu entry; woYaoQiuZu_ maps to the woyaoqiuzu_int id.
     */
    private LinearLayout woYaoQiuZu_, woYaoZuLi, woYaoMaiChe, woYaoMche, woYaoQiuZhi, woYaoZhaoPi;
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_releser, null);
        ininView();
        return view;
    }

    private void ininView() {
        woYaoQiuZu_ = (LinearLayout) view.findViewById(R.id.woyaoqiuzu_int);
        woYaoZuLi = (LinearLayout) view.findViewById(R.id.woyaozuli);
        woYaoMaiChe = (LinearLayout) view.findViewById(R.id.woyaomaiche);
        woYaoMche = (LinearLayout) view.findViewById(R.id.woyaomche);
        woYaoQiuZhi = (LinearLayout) view.findViewById(R.id.woyaoqiuzhi);
        woYaoZhaoPi = (LinearLayout) view.findViewById(R.id.woyaozhaopin);

        woYaoQiuZu_.setOnClickListener(this);
        woYaoZuLi.setOnClickListener(this);
        woYaoMaiChe.setOnClickListener(this);
        woYaoMche.setOnClickListener(this);
        woYaoZhaoPi.setOnClickListener(this);
        woYaoQiuZhi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Assigned only in the cases that add an extra or build the intent before starting it; the
        // others pass a new Intent straight to startActivity.
        Intent intent;
        switch (v.getId()) {
            case R.id.woyaoqiuzu_int:
                Log.i("re", "--//我要求租");
                intent = new Intent(getActivity(), WantRent.class);
                // WantRent and ReleaseSellCar both receive falg set to ChuShouInfo; the other four
                // targets are started with no extras.
                intent.putExtra("falg", "ChuShouInfo");
                startActivity(intent);
                break;
            case R.id.woyaozuli:
                Log.i("re", "--//我要租赁");
                intent = new Intent(getActivity(), MyChuZu.class);
                startActivity(intent);
                break;
            case R.id.woyaomaiche:
                Log.i("re", "--//我要卖车");
                intent=new Intent(getActivity(),ReleaseSellCar.class);
                intent.putExtra("falg", "ChuShouInfo");
                startActivity(intent);

                break;
            case R.id.woyaomche:
                Log.i("re", "--//我要买车");
                startActivity(new Intent(getActivity(), ReleaseMaiCar.class));
                break;
            case R.id.woyaoqiuzhi:
                Log.i("re", "--//我要求职");
                // Opens the job-seeking form in MyQiuZhi.
                startActivity(new Intent(getActivity(), MyQiuZhi.class));
                break;
            // The only case that writes no log line before starting its activity.
            case R.id.woyaozhaopin:
                startActivity(new Intent(getActivity(), ZhaoPiInfo.class));
                break;

        }

    }
}
