/*
 * Lets a user fill in and publish a job-seeking post. onCreate builds the screen, then inintView
 * binds the header, the submit button and the form fields, and sends their clicks to onClick. Sex,
 * birthday and education are picked through dialogs or a popup that write the choice back into
 * text views; the other fields are typed. Pressing submit runs check, and only when it passes does
 * postNetDate send every field as a form POST and react to the JSON reply with a toast, closing
 * the screen on success.
 */
package com.norlania.mechanicsbao.ui.release;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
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
import com.norlania.mechanicsbao.view.SelectBirthday;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要求职
 */

public class MyQiuZhi extends BaseActivity {
    private ImageView tvHeadLeft;
    private TextView tvHeadCent;
    private TextView tvHeadrigth;
    private Button btnSubit;
    private EditText edJob, edName;
    private TextView edSex;
    private TextView edBrithday;
    private EditText edHousehold;
    private TextView edEducational;
    private EditText edSalary;
    private EditText edPhone;
    private EditText edWorkplace;
    private EditText edJobtype;
    private EditText edJogback;
    private EditText edhytype;
    /**
     * Created fresh for each submit in postNetDate and dismissed by both response callbacks of
     * that request.
     */
    MyProgerssDialog myProgerssDialog;
    /**
     * Option arrays for the sex and education dialogs, kept as fields so each dialog's click
     * listener can index them with the tapped position.
     */
    String[] strings ;
    String[] strings2;
    /**
     * Birthday popup; set only when the birthday field is tapped, and read again when its confirm
     * button arrives in onClick as R.id.submit.
     */
    SelectBirthday birth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myqiuzhi);
        inintView();
    }

    private void inintView() {
        tvHeadLeft = (ImageView) findViewById(R.id.head_left);
        tvHeadCent = (TextView) findViewById(R.id.head_cent);
        tvHeadrigth = (TextView) findViewById(R.id.head_right);

        // The activity itself handles these clicks; onClick tells the views apart by id.
        tvHeadCent.setOnClickListener(this);
        tvHeadLeft.setOnClickListener(this);
        tvHeadrigth.setOnClickListener(this);


        tvHeadLeft.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the right header item still takes up its space.
        tvHeadrigth.setVisibility(View.INVISIBLE);
        tvHeadCent.setText("发布求职");

        btnSubit = (Button) findViewById(R.id.btnsub);
        btnSubit.setOnClickListener(this);

        edJob = (EditText) findViewById(R.id.job);
        edName = (EditText) findViewById(R.id.name);
        // Sex, birthday and education are TextViews opened by a click rather than typed; check
        // treats the text 请选择 in them as not yet chosen.
        edSex = (TextView) findViewById(R.id.sex);
        edSex.setOnClickListener(this);

        edBrithday = (TextView) findViewById(R.id.brithday);
        edBrithday.setOnClickListener(this);

        edHousehold = (EditText) findViewById(R.id.household);

        edEducational = (TextView) findViewById(R.id.educational);
        edEducational.setOnClickListener(this);

        edSalary = (EditText) findViewById(R.id.salary);
        edPhone = (EditText) findViewById(R.id.phone);
        edWorkplace = (EditText) findViewById(R.id.workplace);
        edJobtype = (EditText) findViewById(R.id.jobtype);
        edJogback = (EditText) findViewById(R.id.jogback);
        edhytype=(EditText) findViewById(R.id.hytype);


    }
    /**
     * Returns true only when name, salary and phone are filled, sex, birthday and education no
     * longer read 请选择, the phone passes CheckPhone, and workplace, job type and job background are
     * filled. Title, household and hytype are not required. A phone that fails CheckPhone is
     * cleared and the method returns false, so the caller shows the incomplete-form toast.
     */
    private boolean check() {


        if(!edName.getText().toString().equals("")&&
                !edSex.getText().toString().equals("请选择")&&
                !edBrithday.getText().toString().equals("请选择")&&
                !edEducational.getText().toString().equals("请选择")&&
                !edSalary.getText().toString().equals("")&&
                !edPhone.getText().toString().equals("")){
            if (!CheckPhone(edPhone)){
                edPhone.setText("");
            }else if( !edWorkplace.getText().toString().equals("")&&
                    !edJobtype.getText().toString().equals("")&&
                    !edJogback.getText().toString().equals("")) {
                return true;
            }
        }
        //没有通过验证

        return false;
    }
    /**
     * Does nothing when NetworkUtil reports no connection, so no dialog or message appears in that
     * case.
     */
    private void postNetDate() {
        if (NetworkUtil.isOnline(this)) {
            myProgerssDialog = new MyProgerssDialog(this);
            myProgerssDialog.SetMessage("加载中...");
            myProgerssDialog.showDialog();

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // catid is always 10 for posts sent from this screen.
            params.put("catid", "10");
            params.put("name", edName.getText().toString());
            params.put("sex", edSex.getText().toString());
            params.put("brithday", edBrithday.getText().toString());
            params.put("household", edHousehold.getText().toString());
            params.put("educational", edEducational.getText().toString());
            params.put("salary", edSalary.getText().toString());
            params.put("phone", edPhone.getText().toString());
            params.put("workplace", edWorkplace.getText().toString());
            params.put("jobtype", edJobtype.getText().toString());
            params.put("hytype",edhytype.getText().toString());
            params.put("jobback", edJogback.getText().toString());
            params.put("title", edJob.getText().toString());
            // The poster is identified by the username stored in shared preferences, not by any
            // form field.
            params.put("username", SharedPreferencesConfig.getStringConfig(this, "username"));

            client.post("http://app.example/index.php?m=mmapi&c=sale&a=yp_publish", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Dismissed first so the dialog closes whatever the body holds.
                    myProgerssDialog.dismissDialog();
                    LogTools.showlog("qiuzhi:" + new String(responseBody));
                    // An empty body leaves the screen open with no toast; a body that is not valid
                    // JSON or lacks an integer state is caught below and shown as a failure.
                    if (!new String(responseBody).equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            // Only state 1 counts as published; any other value shows the failure
                            // toast and keeps the form filled for another try.
                            if (jsonObject.getInt("state") == 1) {
                                LogTools.showToast(MyQiuZhi.this, "发布成功！等待审核！");
                                onBackPressed();
                            } else {
                                LogTools.showToast(MyQiuZhi.this, "发布失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogTools.showToast(MyQiuZhi.this, "发布失败！");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Any HTTP or connection failure gets the same toast; statusCode and error are
                    // not inspected.
                    myProgerssDialog.dismissDialog();
                    LogTools.showToast(MyQiuZhi.this, "请求失败-地址错误！");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_left:
                onBackPressed();
                break;
            case R.id.sex:
                LogTools.showlog("性别选择");
                strings= new String[] {
                        "男","女"};
                new AlertDialog.Builder(MyQiuZhi.this).setTitle("性别选择").setItems(strings,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's index into strings, so tapping the
                                // second row writes 女.
                                edSex.setText(""+strings[which]);
                            }
                        }).create().show();
                break;

            case R.id.brithday:
                // This activity is passed to the popup as its listener, so the popup's confirm
                // button comes back into this method as the R.id.submit case.
                birth = new SelectBirthday(MyQiuZhi.this, this);
                birth.showAtLocation(edBrithday, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.educational:
                strings2= new String[] {
                        "初高中以下", "大专", "本科","硕士","博士"};
                new AlertDialog.Builder(MyQiuZhi.this).setTitle("学历选择").setItems(strings2,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Same index lookup as for sex; for example position 2 writes 本科.
                                edEducational.setText(""+strings2[which]);
                            }
                        }).create().show();
                break;
            case R.id.btnsub:
                // Validation gates the request; a failing check only shows a toast and sends
                // nothing.
                if (check()) {
                    postNetDate();
                }else{
                    LogTools.showToast(this,"信息请填写完整!");
                }
                break;
            case R.id.submit:
                // Copies the popup's chosen date into the birthday field and closes it; birth is
                // set only by the birthday case, so this relies on that popup having been opened
                // first.
                edBrithday.setText(birth.getTimeDate());
                birth.dismiss();
                break;

        }
    }

}
