/*
 * Decodes camera frames into barcode results on the thread that owns this handler, then reports
 * back to the capture activity's handler. A decode message carries the frame bytes in obj, with
 * width and height in arg1 and arg2. The frame is rotated, wrapped as a luminance bitmap and
 * passed to one reused MultiFormatReader set up with the given hints.
 */
package one.widebox.smartimemo.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.activity.CaptureActivity;
import one.widebox.smartimemo.camera.CameraManager;
import one.widebox.smartimemo.camera.PlanarYUVLuminanceSource;

final class DecodeHandler extends Handler {

	private final CaptureActivity	activity;
	private final MultiFormatReader multiFormatReader;

	DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			// Stops the current thread's looper, ending its message loop, so no later message is
			// handled.
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;

		byte[] rotatedData = new byte[data.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Rotates the first width*height bytes 90 degrees clockwise, so pixel (x, y) goes
				// to row x, column height-1-y; with width 4 and height 3, (0,0) lands at index 2.
				rotatedData[x * height + height - y - 1] = data[x + y * width];
			}
		}

		int tmp = width; // swap width and height for the rotated frame
		width = height;
		height = tmp;

		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// continue
		} finally {
			// Clears the state that decodeWithState keeps, whether or not a code was found.
			multiFormatReader.reset();
		}

		if (rawResult != null) {
			Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
			message.sendToTarget();
		}
	}

}
