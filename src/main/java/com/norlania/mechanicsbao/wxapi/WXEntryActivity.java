package com.norlania.mechanicsbao.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @Description 微信登录分享回调WXEntryActivity
 */

public class WXEntryActivity extends WXCallbackActivity{
}
