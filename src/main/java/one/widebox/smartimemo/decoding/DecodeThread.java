package one.widebox.smartimemo.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

import one.widebox.smartimemo.activity.CaptureActivity;

/**
 * The decode thread: its own Looper runs a DecodeHandler that reads QR codes from camera frames.
 */
final class DecodeThread extends Thread {

    private final CaptureActivity activity;
    private final Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
    /**
     * Released once the handler exists, so getHandler waits until run has set it.
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivity activity) {
        this.activity = activity;
        // Only QR codes are looked for; other formats are not tried.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
    }

    /**
     * Waits until the thread has made its handler.
     */
    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // continue
        }
        // After an interrupt during the wait, this may still be null.
        return handler;
    }

    @Override
    public void run() {
        // The looper must be prepared before the handler is made, since the handler binds to this
        // thread's looper.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        // Blocks until the looper quits.
        Looper.loop();
    }
}
