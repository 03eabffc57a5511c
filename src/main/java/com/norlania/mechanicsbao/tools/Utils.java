package com.norlania.mechanicsbao.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.entity.WebServiceItem;
import com.norlania.mechanicsbao.net.NetworkUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 对话框、文件、图片和网络的小工具
 */
public class Utils {

	/** [0] the inflated layout, [1] a dialog showing it, already shown */
	public static ArrayList<Object> getMask(Context context, int layout) {
		ArrayList<Object> list = makeMask(context, layout);
		((Dialog) list.get(1)).show();
		return list;
	}

	/** [0] the loading layout, [1] its dialog, not shown yet (callers show it while loading) */
	public static ArrayList<Object> getMask2(Context context, int layout) {
		ArrayList<Object> list = makeMask(context, layout);
		((Dialog) list.get(1)).setCanceledOnTouchOutside(false);
		return list;
	}

	/** like getMask, for a layout with an input box: the soft keyboard comes up */
	public static ArrayList<Object> getMask3(Context context, int layout) {
		ArrayList<Object> list = makeMask(context, layout);
		Dialog dialog = (Dialog) list.get(1);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
		return list;
	}

	private static ArrayList<Object> makeMask(Context context, int layout) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(view);
		list.add(dialog);
		return list;
	}

	/** folder for the app's photos: external files dir when mounted, else internal */
	public static String getFileRoot(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return context.getExternalFilesDir(null).getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}

	/** null when the text is not a Base64 picture */
	public static Bitmap stringBitmap(String base64) {
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** the text of an asset file, null if it cannot be read */
	public static String readJsonBrand(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			String str = FileTools.inputStream2String(is);
			is.close();
			return str;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** [{"id":..,"name":..}] into maps with the keys id and name */
	public static List<HashMap<String, Object>> readJson(String json) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", object.getString("id"));
				map.put("name", object.getString("name"));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** blocking GET: a Bitmap for Bitmap.class, otherwise the body as a String ("" when empty) */
	public static Object getData(String url, Class<?> c) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		InputStream is = conn.getInputStream();
		try {
			if (c == Bitmap.class) {
				return BitmapFactory.decodeStream(is);
			}
			return FileTools.inputStream2String(is);
		} finally {
			is.close();
			conn.disconnect();
		}
	}

	/** the poster list {"data":[{"imageurl":..}]} */
	public static List<WebServiceItem> fromJson(String json) throws JSONException {
		List<WebServiceItem> list = new ArrayList<WebServiceItem>();
		JSONArray array = new JSONArray(json);
		Gson gson = new Gson();
		for (int i = 0; i < array.length(); i++) {
			list.add(gson.fromJson(array.getJSONObject(i).toString(), WebServiceItem.class));
		}
		return list;
	}

	/**
	 * 获取未读评论: saves the reply to comment.txt and its count to commnetNumber, then tells
	 * the open screens (com.xiazdong, com.example.commentnotify).
	 */
	public static void GetComment(final Context context) {
		String username = SharedPreferencesConfig.getStringConfig3(context, "username");
		if (!NetworkUtil.isOnline(context) || username.equals("")) {
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("username", username);
		client.post("http://app.example/index.php?m=mmapi&c=talk&a=get_evalution", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject object = new JSONObject(new String(responseBody));
							if (object.getString("state").equals("1")) {
								int number = object.getJSONArray("data").length();
								FileTools.saveFile1("comment.txt", context, responseBody);
								SharedPreferencesConfig.saveStringConfig(context, "commnetNumber", "" + number);
								context.sendBroadcast(new Intent("com.xiazdong"));
								context.sendBroadcast(new Intent("com.example.commentnotify"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						LogTools.showlog("GetComment failed: " + statusCode);
					}
				});
	}
}
