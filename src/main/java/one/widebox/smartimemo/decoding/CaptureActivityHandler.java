package one.widebox.smartimemo.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.activity.CaptureActivity;
import one.widebox.smartimemo.camera.CameraManager;

/**
 * Runs on the main thread for the capture screen: starts the preview and the decode thread, asks
 * for a new frame after each failed one, and hands a decoded code to the screen.
 */
public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;

    public CaptureActivityHandler(CaptureActivity activity) {
        this.activity = activity;
        // The decode thread starts before the first frame request, whose target handler getHandler
        // waits for.
        decodeThread = new DecodeThread(activity);
        decodeThread.start();
        // The preview runs before the first frame is requested.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case R.id.decode_succeeded:
            // No frame is asked for until restartPreviewAndDecode.
            activity.handleDecode((Result) message.obj);
            break;
        case R.id.decode_failed:
            // Each failed frame asks for the next one, until a code is decoded or the thread
            // quits.
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            break;
        default:
            break;
        }
    }

    /**
     * Asks for a frame to decode.
     */
    public void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }

    /**
     * Stops the preview and ends the decode thread, then drops its outcomes still queued here.
     */
    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        // The quit message stops the decode thread's looper; join waits until the thread has
        // ended.
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }
        // An outcome posted just before the thread quit may still be queued. Removing it keeps
        // handleDecode and new frame requests from running after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
