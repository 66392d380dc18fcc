package com.galtenex.plus.zxing.client.android;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galtenex.SWIFTToken.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Runs on the decode thread. It reads a QR code in the framing rectangle of each preview frame it
 * gets and tells the capture handler whether one was found.
 */
final class DecodeHandler extends Handler {

	private final Handler mResultHandler;
	private final Rect mCrop;
	private final QRCodeReader mReader = new QRCodeReader();
	private final Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	DecodeHandler(Looper looper, Handler resultHandler, Rect crop, ResultPointCallback pointCallback) {
		super(looper);
		mResultHandler = resultHandler;
		mCrop = crop;
		mHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, pointCallback);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			getLooper().quit();
			break;
		}
	}

	/**
	 * The frame is NV21: its first width*height bytes are the luminance, which is all the reader
	 * needs.
	 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				mCrop.left, mCrop.top, mCrop.width(), mCrop.height(), false);
		try {
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
		} catch (ReaderException e) {
			// no readable code in this frame
		} finally {
			mReader.reset();
		}
		if (result != null) {
			Message.obtain(mResultHandler, R.id.decode_succeeded, result).sendToTarget();
		} else {
			Message.obtain(mResultHandler, R.id.decode_failed).sendToTarget();
		}
	}

}
