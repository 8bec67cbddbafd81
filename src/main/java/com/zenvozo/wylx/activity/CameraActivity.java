package com.zenvozo.wylx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.AppConfig;

/**
 * Takes a front-camera photo through the device's camera into wylx/yanzheng.jpg. Result 1 means
 * the photo is there, 2 that the camera gave none, -1 that it was cancelled.
 */
public class CameraActivity extends Activity {

	protected File photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photo = new File(AppConfig.getRootDir(), "yanzheng.jpg");
		// Only on a fresh start. After recreation the capture started earlier is still running,
		// and its result arrives in onActivityResult.
		if (savedInstanceState == null) {
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Asks for the front camera.
			capture.putExtra("android.intent.extras.CAMERA_FACING", 1);
			startActivityForResult(capture, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no EXTRA_OUTPUT given, ACTION_IMAGE_CAPTURE returns its picture as a Bitmap in the
		// "data" extra. When that is missing or the result is not RESULT_OK, nothing is saved.
		Bitmap picture = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
		onCaptured(resultCode == RESULT_OK, picture != null && save(picture));
		finish();
	}

	private boolean save(Bitmap picture) {
		// The wylx folder may not exist yet. If mkdirs fails, opening the stream throws and this
		// returns false.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	protected void onCaptured(boolean taken, boolean saved) {
		// -1 means cancelled, 1 means saved, and 2 means taken but not saved.
		setResult(!taken ? -1 : saved ? 1 : 2);
	}
}
