/*
 * Has the camera app write a photo to a fixed file under Photo_LJ, then reads a QR code from it.
 * If a code is found, the friend search screen opens with the decoded text as its phoneNuber
 * extra. The screen shows no layout of its own and finishes after any result.
 */
package com.norlania.mechanicsbao.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：拍一张二维码照片，识别出号码后打开添加联系人搜索
 */
public class MipcaActivityCapture extends Activity {
	private static final int TAKE_QRCODE = 1;
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = new File(Environment.getExternalStorageDirectory() + "/Photo_LJ/");
		dir.mkdirs();
		photoFile = new File(dir, "qrcode.jpg");
		// The camera starts only on a fresh launch, so a recreated activity, e.g. after rotation,
		// does not start a second capture.
		if (savedInstanceState == null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, TAKE_QRCODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_QRCODE && resultCode == RESULT_OK) {
			String text = decode(photoFile.getPath());
			if (text == null) {
				Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, SeachFriendActivity.class);
				intent.putExtra("phoneNuber", text);
				startActivity(intent);
			}
		}
		// The screen finishes on every result, including cancel and other request codes.
		finish();
	}

	private String decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Integer division gives about longer side / 1024, at least 1; e.g. a 4000 px side gives
		// 3. The decoder rounds down to a power of two, so the image can come out larger than
		// 1024.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Pixels are copied into an int array before the bitmap is recycled, since the luminance
		// source reads only that array.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades decoding speed for a more thorough search of the photo.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
