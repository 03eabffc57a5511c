/*
 * Collects a job-posting form and submits it to a web service. inintView binds the fields and
 * registers this activity for clicks. The job type field opens a three-choice dialog instead of
 * taking typed text. The submit button runs check and then postNetDate, which sends every field
 * with a fixed catid and the stored username, and goes back once the server answers with state 1.
 */
package com.norlania.mechanicsbao.ui.release;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhaoPiInfo extends BaseActivity {

    private EditText edComper, edZTye, edZlang, edZhiYaoQiu, edZhiWei, edGJingYe, edAddress, edCallPhone, editZnum;
    private ImageView tvHeadLeft;
    private TextView tvHeadCent;
    private TextView tvHeadrigth;
    private Button btnsubit;
    MyProgerssDialog myProgerssDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before setContentView, which Android requires; here it
        // is also called before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //设置窗口布局
        setContentView(R.layout.activity_zhaopi_info);
        inintView();
    }

    /**
     * Returns true only when address, phone, number of people, job type and requirements are all
     * filled and CheckPhone accepts the phone. Company, job title, experience and highlights are
     * optional. Example: if every field is filled but CheckPhone rejects the phone, the phone
     * field is cleared and the result is false.
     */
    private boolean check() {

        boolean flag = false;
        if (!edAddress.getText().toString().equals("")) {
            if (!edCallPhone.getText().toString().equals("")) {
                if (CheckPhone(edCallPhone)) {
                    if (!editZnum.getText().toString().equals("")) {
                        if (!edZTye.getText().toString().equals("")) {
                            if (!edZhiYaoQiu.getText().toString().equals("")) {
                                flag = true;
                            }
                        }
                    }
                } else {
                    edCallPhone.setText("");
                }

            }

        }

        return flag;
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
        tvHeadCent.setText("发布招聘");
        btnsubit = (Button) findViewById(R.id.btnsubit);
        btnsubit.setOnClickListener(this);
        edZhiWei = (EditText) findViewById(R.id.edzhiwei);
        edComper = (EditText) findViewById(R.id.edgongsiname);
        edAddress = (EditText) findViewById(R.id.edaddress);
        edCallPhone = (EditText) findViewById(R.id.edcallname);
        edGJingYe = (EditText) findViewById(R.id.edjinyan);
        editZnum = (EditText) findViewById(R.id.edpersonnum);
        edZTye = (EditText) findViewById(R.id.edzhitye);
        // The job type field is an EditText with a click listener, so a tap opens the choice
        // dialog in onClick.
        edZTye.setOnClickListener(this);
        edZlang = (EditText) findViewById(R.id.edzhite);
        edZhiYaoQiu = (EditText) findViewById(R.id.edzhiyaoqiu);
    }

    /**
     * Unlike the sale form, any state other than 1 and any JSON error show a failure toast, and a
     * network failure shows its own toast. An empty body only closes the dialog. When offline
     * nothing is sent and nothing is shown.
     */
    private void postNetDate() {
        if (NetworkUtil.isOnline(this)) {
            myProgerssDialog = new MyProgerssDialog(this);
            myProgerssDialog.SetMessage("加载中...");
            myProgerssDialog.showDialog();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // The category id is a fixed value; it is not taken from any field.
            params.put("catid", "11");
            params.put("companyname", edComper.getText().toString());
            params.put("place", edAddress.getText().toString());
            params.put("phone", edCallPhone.getText().toString());
            params.put("workback", edGJingYe.getText().toString());
            params.put("numbers", editZnum.getText().toString());
            params.put("jobtype", edZTye.getText().toString());
            params.put("highlights", edZlang.getText().toString());
            params.put("content", edZhiYaoQiu.getText().toString());
            params.put("title", edZhiWei.getText().toString());
            params.put("username", SharedPreferencesConfig.getStringConfig(this, "username"));
            client.post("http://service.example/index.php?m=mmapi&c=sale&a=zp_publish", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    myProgerssDialog.dismissDialog();
                    LogTools.showlog("zhaoping:" + new String(responseBody));
                    if (!new String(responseBody).equals("")) {
                        try {
                            JSONObject object = new JSONObject(new String(responseBody));
                            if (object.getInt("state") == 1) {
                                LogTools.showToast(ZhaoPiInfo.this, "发布成功！等待审核！");
                                // After success the user is sent back from the form.
                                onBackPressed();
                            } else
                                LogTools.showToast(ZhaoPiInfo.this, "发布失败！");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogTools.showToast(ZhaoPiInfo.this, "发布失败！");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    myProgerssDialog.dismissDialog();
                    LogTools.showToast(ZhaoPiInfo.this, "请求失败-地址错误！");
                }
            });
        }
    }

    /**
     * A field so the dialog's anonymous listener can read the choices; which is an index into it,
     * so which 1 writes "全职".
     */
    String[] strings2;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_left:
                onBackPressed();
                break;
            case R.id.btnsubit:
                if (check())
                    postNetDate();
                else
                    LogTools.showToast(this, "信息请填写完整");
                break;
            case R.id.edzhitye:
                // The array is rebuilt on each tap, so the listener always reads the choices shown
                // in the current dialog.
                strings2 = new String[]{"兼职", "全职", "其他"};
                AlertDialog alertDialog2 = new AlertDialog.Builder(this)
                        .setTitle("职位类型选择")
                        .setItems(strings2, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                edZTye.setText(strings2[which] + "");
                            }
                        }).create();
                alertDialog2.show();
                break;
        }
    }
}
