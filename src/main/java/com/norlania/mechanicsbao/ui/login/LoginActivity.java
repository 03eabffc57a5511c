/*
 * Drives the login screen: the header right button opens RegisterActivity, the forget-password
 * link opens ForgetPwdActivity, and the login button runs checkview before login(). checkview
 * requires a name and password that are not empty and a name that passes the inherited CheckPhone
 * test. login() posts username and password to the login endpoint. When the reply has state 1 and
 * a "data" object, the username, nickname and hdimg values from it are saved to
 * SharedPreferencesConfig and to a "person" map in MechanicsApplication. The activity then opens
 * IndexActivity and finishes. Every other reply ends in a failure toast.
 */
package com.norlania.mechanicsbao.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.base.MechanicsApplication;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.ui.index.IndexActivity;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private Button btnLogoin;
    private EditText edName;
    private EditText edPwd;
    private CheckBox checkLogin;

    private ImageView tvHeadLeft;
    private TextView tvHeadCent;
    private TextView tvHeadrigth;

    /**
     * Built in onCreate, but login() shows and closes myProgerssDialog instead.
     */
    private MyProgerssDialog dialog;
    private TextView forgetPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        inintView();
        dialog = new MyProgerssDialog(this);
    }

    private void inintView() {

        // All clickable views register this activity as their listener, so onClick tells them
        // apart by view id.
        forgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        forgetPwd.setOnClickListener(this);

        tvHeadLeft = (ImageView) findViewById(R.id.head_left);
        tvHeadCent = (TextView) findViewById(R.id.head_cent);
        tvHeadrigth = (TextView) findViewById(R.id.head_right);
        tvHeadCent.setOnClickListener(this);
        tvHeadLeft.setOnClickListener(this);
        tvHeadrigth.setOnClickListener(this);

        tvHeadLeft.setVisibility(View.VISIBLE);
        tvHeadrigth.setVisibility(View.VISIBLE);
        // Turns the right header slot into the entry point for registration.
        tvHeadrigth.setText("注册");
        tvHeadCent.setText("登录");

        btnLogoin = (Button) findViewById(R.id.btn_login);
        btnLogoin.setOnClickListener(this);
        edName = (EditText) findViewById(R.id.ed_name);
        edPwd = (EditText) findViewById(R.id.ed_pwd);
        checkLogin = (CheckBox) findViewById(R.id.check_login);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;

            case R.id.btn_login:
                // Any failed check gives the same toast, whether a field is empty or the name
                // fails CheckPhone.
                if (checkview()) {
                    login();
                } else {
                    LogTools.showToast(this, "请输入正确的手机号码或者密码！");
                }
                break;
            case R.id.head_left:
                onBackPressed();
                break;
            case R.id.head_right:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    private boolean checkview() {
        // Empty fields are rejected before CheckPhone runs, so the phone check only ever sees a
        // name that is not empty.
        if (edName.getText().toString().equals("")
                || edPwd.getText().toString().equals("")) {
            return false;
        } else if (CheckPhone(edName)) {
            return true;
        } else {
            return false;
        }
    }

    MyProgerssDialog myProgerssDialog;

    /**
     * 登录
     */

    private void login() {
        // A new dialog is built for each login attempt; onStart shows it, and both callbacks close
        // it before doing anything else.
        myProgerssDialog = new MyProgerssDialog(this);
        myProgerssDialog.SetMessage("登录中...");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams paramsRequestParams = new RequestParams();
        // Values are sent as typed, without trimming.
        paramsRequestParams.put("username", edName.getText().toString() + "");
        paramsRequestParams.put("password", edPwd.getText().toString() + "");
        asyncHttpClient.post("https://service.example/index.php?m=mmapi&c=member&a=login", paramsRequestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        myProgerssDialog.showDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        myProgerssDialog.dismissDialog();
                        LogTools.showlog("响应：" + new String(responseBody));
                        // An empty body counts as a failed login and is never parsed.
                        if (!new String(responseBody).equals("")) {
                            try {
                                JSONObject object = new JSONObject(new String(
                                        responseBody));
                                // A state other than 1 is reported as a wrong account or password.
                                if (object.getInt("state") == 1) {
                                    LogTools.showToast(LoginActivity.this, "登录成功！");
                                    // getJSONObject and getString throw JSONException when "data"
                                    // or one of its three keys is missing, which lands in the
                                    // catch and shows a failure toast.
                                    JSONObject personObject = object
                                            .getJSONObject("data");
                                    // Saves the three profile values in preferences so they are
                                    // kept after the app restarts.
                                    SharedPreferencesConfig.saveStringConfig(
                                            LoginActivity.this, "username",
                                            personObject.getString("username"));
                                    SharedPreferencesConfig.saveStringConfig(
                                            LoginActivity.this, "nickname",
                                            personObject.getString("nickname"));
                                    SharedPreferencesConfig.saveStringConfig(
                                            LoginActivity.this, "hdimg",
                                            personObject.getString("hdimg"));
                                    // The same three values also go into an in-memory map that is
                                    // stored on the application object under "person".
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("username",
                                            personObject.getString("username"));
                                    map.put("nickname",
                                            personObject.getString("nickname"));
                                    map.put("hdimg",
                                            personObject.getString("hdimg"));
                                    MechanicsApplication.getInstance().put(
                                            "person", map);
                                    startActivity(new Intent(
                                            LoginActivity.this,
                                            IndexActivity.class));
                                    // Finishing removes the login screen from the back stack, so
                                    // Back from IndexActivity does not return here.
                                    finish();
                                } else {
                                    LogTools.showToast(LoginActivity.this,
                                            "登录失败!code=账号密码错误!");
                                }
                            } catch (JSONException e) {
                                // Bad JSON gets the same generic failure toast as an empty reply.
                                e.printStackTrace();
                                LogTools.showToast(LoginActivity.this, "登录失败！");
                            }
                        } else {
                            LogTools.showToast(LoginActivity.this, "登录失败！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // Network errors and HTTP error statuses end here and get the generic
                        // failure toast.
                        myProgerssDialog.dismissDialog();
                        LogTools.showToast(LoginActivity.this, "登录失败！");
                    }
                });
    }
}
