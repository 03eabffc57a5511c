/*
 * Lets the user compose a post from text, up to nine pictures and an optional place, then uploads
 * it. Pictures come from the gallery or the camera through the popup that the grid's add cell
 * opens. onActivityResult hands each picture to addImage, which decodes a downscaled Bitmap into
 * bitmaps and refreshes the grid. The place comes back from LocationActivity and is kept in po.
 * publish reads the text, bitmaps and po, posts them as form fields, and closes the screen with
 * RESULT_OK once the server reports success.
 */
package com.norlania.mechanicsbao.ui.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.king.photo.util.MyToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.BitMapBase64;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.ui.release.LocationActivity;
import com.norlania.mechanicsbao.view.MyProgerssDialog;
import com.norlania.mechanicsbao.view.SelectPicPopupWindow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表朋友圈：文字、图片（相册或拍照）和位置
 */
public class PublicFriendsItemActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell the three launched screens apart; they only
	 * need to differ from each other.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int TAKE_PLACE = 2;
	/**
	 * This cap is enforced only through ImageAdapter.getCount, which drops the add cell once this
	 * many pictures are held.
	 */
	private static final int MAX_IMAGES = 9;

	private EditText edContent;
	private GridView gridView;
	private TextView tvAddress;
	private ImageAdapter imageAdapter;
	/**
	 * Decoded pictures in the order they were added. The grid adapter, the add-cell check and
	 * publish all share this list.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private SelectPicPopupWindow selectPicPopupWindow;
	private MyProgerssDialog myProgerssDialog;
	private AsyncHttpClient client;
	/**
	 * Place returned by LocationActivity. It stays null when none was chosen, and publish then
	 * sends empty address and coordinates.
	 */
	private PoiInfo po;
	/**
	 * Fixed target for camera shots. Each new shot overwrites it, which is harmless because
	 * addImage decodes it into memory as soon as the camera returns.
	 */
	private File tempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_friends_item);
		ImageView tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		TextView tvHeadCent = (TextView) findViewById(R.id.head_cent);
		TextView tvHeadRight = (TextView) findViewById(R.id.head_right);
		tvHeadCent.setText("发表动态");
		tvHeadRight.setText("发布");
		tvHeadRight.setVisibility(View.VISIBLE);
		tvHeadLeft.setOnClickListener(this);
		tvHeadRight.setOnClickListener(this);
		edContent = (EditText) findViewById(R.id.public_content);
		tvAddress = (TextView) findViewById(R.id.public_address);
		findViewById(R.id.public_location).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.public_gridview);
		imageAdapter = new ImageAdapter();
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the trailing add cell opens the picker, because its position equals the
				// picture count. With nine pictures the grid has no such cell, so nothing opens.
				if (position == bitmaps.size()) {
					// The popup is stored before it is shown because itemsOnClick dismisses it
					// through this field.
					selectPicPopupWindow = new SelectPicPopupWindow(PublicFriendsItemActivity.this, itemsOnClick);
					selectPicPopupWindow.showAsDropDown(gridView, 1, 80);
				}
			}
		});
		tempFile = new File(Utils.getFileRoot(this) + File.separator + "publicfriend.jpg");
		myProgerssDialog = new MyProgerssDialog(this);
		myProgerssDialog.SetMessage("");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.head_right:
			publish();
			break;
		case R.id.public_location:
			startActivityForResult(new Intent(this, LocationActivity.class), TAKE_PLACE);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the popup's two buttons; the popup is dismissed first in every case.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// The camera is launched only while external storage is mounted; otherwise the
				// user gets a toast instead.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera saves the picture to tempFile, which is why the
					// camera branch of onActivityResult reads tempFile and ignores data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
				} else {
					MyToast.showToast(PublicFriendsItemActivity.this, "请确认已经插入SD卡");
				}
				break;
			case R.id.btn_pick_photo:
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, IMAGE_REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// Gallery picks deliver the image URI in data; a cancelled or empty result is ignored.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				addImage(data.getData());
			}
			break;
		case CAMERA_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				addImage(Uri.fromFile(tempFile));
			}
			break;
		case TAKE_PLACE:
			// LocationActivity answers with result code 101 on confirm. A back press yields a
			// different code, so the previously chosen place is kept.
			if (resultCode == 101 && data != null) {
				po = data.getParcelableExtra("poinfo");
				if (po != null) {
					tvAddress.setText(po.address);
				}
			}
			break;
		}
	}

	/**
	 * 读取图片，边长缩到 800 以内
	 */
	private void addImage(Uri uri) {
		try {
			// The first pass decodes only the bounds into outWidth and outHeight, without
			// allocating pixels. That read consumes the stream, so a second stream is opened for
			// the real decode.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Doubles the sample size until both sides fit within 800. For example, 3000x2000 is
			// too large at 1 (3000) and at 2 (1500), then gives 750 and 500 at 4, so the bitmap
			// decodes at about 750x500.
			while (options.outWidth / options.inSampleSize > 800
					|| options.outHeight / options.inSampleSize > 800) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// A null result means the data could not be decoded as an image; nothing is added and
			// the user is told.
			if (bitmap != null) {
				bitmaps.add(bitmap);
				imageAdapter.notifyDataSetChanged();
			} else {
				MyToast.showToast(this, "图片读取失败");
			}
		} catch (IOException e) {
			// Also covers a URI that cannot be opened, since FileNotFoundException is an
			// IOException.
			MyToast.showToast(this, "图片读取失败");
		}
	}

	private void publish() {
		String content = edContent.getText().toString().trim();
		// A post needs text or at least one picture. Whitespace-only text counts as empty because
		// of the trim.
		if (TextUtils.isEmpty(content) && bitmaps.isEmpty()) {
			MyToast.showToast(this, "说点什么或者添加图片吧");
			return;
		}
		if (!NetworkUtil.isOnline(this)) {
			MyToast.showToast(this, "请检查网络");
			return;
		}
		List<String> imgs = new ArrayList<String>();
		// Every picture is sent as a string from BitMapBase64, in grid order, together under the
		// single list parameter img.
		for (int i = 0; i < bitmaps.size(); i++) {
			imgs.add(BitMapBase64.bitmapToBase64(bitmaps.get(i)));
		}
		RequestParams params = new RequestParams();
		// The poster is identified by the username stored in preferences.
		params.put("username", SharedPreferencesConfig.getStringConfig3(this, "username"));
		params.put("content", content);
		params.put("address", po == null ? "" : po.address);
		params.put("long", po == null ? "" : String.valueOf(po.location.longitude));
		params.put("lat", po == null ? "" : String.valueOf(po.location.latitude));
		params.put("img", imgs);
		client = new AsyncHttpClient();
		// The request is tied to this activity as its context, so onDestroy can cancel it.
		client.post(this, "http://app.example/index.php?m=mmapi&c=talk&a=friend_publish", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						myProgerssDialog.showDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						myProgerssDialog.dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							// Success requires the JSON field state to equal the string 1. Any
							// other value, a missing field or a body that is not JSON shows the
							// retry message and keeps the screen open.
							if (jsonObject.getString("state").equals("1")) {
								MyToast.showToast(PublicFriendsItemActivity.this, "发布成功");
								// RESULT_OK tells the caller that a post was made.
								setResult(RESULT_OK);
								finish();
							} else {
								MyToast.showToast(PublicFriendsItemActivity.this, "发布失败，请重试");
							}
						} catch (JSONException e) {
							MyToast.showToast(PublicFriendsItemActivity.this, "发布失败，请重试");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						myProgerssDialog.dismissDialog();
						MyToast.showToast(PublicFriendsItemActivity.this, "发布失败，快去看看网络吧！");
					}
				});
	}

	@Override
	protected void onDestroy() {
		if (client != null) {
			// Cancels any request started with this activity as context before the activity goes
			// away.
			client.cancelRequests(this, true);
		}
		// Closes the progress dialog in case a publish was still running.
		myProgerssDialog.dismissDialog();
		super.onDestroy();
	}

	/**
	 * 已选图片，最后一格为添加按钮
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Adds one extra cell for the add button until MAX_IMAGES is reached: 3 pictures give
			// 4 cells, and 9 give 9.
			return bitmaps.size() < MAX_IMAGES ? bitmaps.size() + 1 : bitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no backing item, so it returns null.
			return position < bitmaps.size() ? bitmaps.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled without a holder. Each call therefore looks up the ImageView
			// again and sets either a picture or the add icon, replacing whatever the reused view
			// showed.
			if (convertView == null) {
				convertView = LayoutInflater.from(PublicFriendsItemActivity.this).inflate(
						R.layout.item_grid_images, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageGridview);
			if (position < bitmaps.size()) {
				imageView.setImageBitmap(bitmaps.get(position));
			} else {
				imageView.setImageResource(R.drawable.jy_drltsz_btn_addperson);
			}
			return convertView;
		}
	}
}
