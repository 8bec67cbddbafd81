package com.zenvozo.wylx.activity;

import cn.cloudwalk.libproject.Bulider;

import java.io.FileInputStream;
import java.io.IOException;

import unnamed.ByteArrayHelper;

/**
 * The screen the liveness SDK runs its capture on: it takes the picture through the device's camera
 * and hands it to the SDK, which reports it to the caller's callback.
 */
public class LiveStartActivity extends CameraActivity {

	@Override
	protected void onCaptured(boolean taken, boolean saved) {
		byte[] picture = null;
		if (saved) {
			try {
				picture = ByteArrayHelper.readBytes(new FileInputStream(photo));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Delivered even when nothing was saved or the read failed. In that case the SDK gets
		// null.
		Bulider.deliver(picture);
	}
}
