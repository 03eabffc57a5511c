/*
 * Sends form-encoded POST requests and returns the response body as a string. The constructor
 * stores a Context in a static field that post later reads to check connectivity, so an instance
 * must be created before post is called. The result and the last parameter lists are also kept in
 * static fields that every call shares.
 */
package com.norlania.mechanicsbao.net;

import android.content.Context;

import com.norlania.mechanicsbao.tools.LogTools;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.List;

import org.apache.http.Header;

public class PostNetDate {
	private static List<String> strList, requsList;
	private static String requerContent;
	private static Context context;

	public PostNetDate(Context context) {
		PostNetDate.context = context;
		requerContent = "";
	}

	/*
	 * The request is synchronous: the returned value is the response of this
	 * request, or "" when it failed or was not sent.
	 */
	public static String post(String url, List<String> strList,
			List<String> requesList) {
		requerContent = "";
		// If either list is null, no request is made and "" is returned.
		if ((strList == null) || (requesList == null)) {
		} else {
			PostNetDate.strList = strList;
			PostNetDate.requsList = requesList;
			if (NetworkUtil.isOnline(context)) {
				SyncHttpClient sendPostDate = new SyncHttpClient();
				RequestParams params = new RequestParams();
				// Names and values are paired by index, so requesList must be at least as long as
				// strList: ["phone","pwd"] with ["13812345678","x"] sends phone=13812345678 and
				// pwd=x.
				for (int i = 0; i < strList.size(); i++) {
					LogTools.showlog("strList-->>" + strList.get(i)
							+ "<<--requsList->>" + requsList.get(i));
					params.put(strList.get(i), requsList.get(i));
				}
				// SyncHttpClient runs the handler on the calling thread before post returns, which
				// is why requerContent is already filled at the return. The blocking call cannot
				// run on Android's main thread.
				sendPostDate.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						LogTools.showlog("响应：" + new String(responseBody));
						// An empty body leaves the result as "".
						if (!(new String(responseBody).equals(""))) {
							requerContent = new String(responseBody);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// 请求失败处理
						LogTools.showToast(context, "请求失败！-code=地址错误！");
					}
				});
			}
		}
		// When the device is offline the request is skipped and "" comes back with no message.
		return requerContent;
	}
}
