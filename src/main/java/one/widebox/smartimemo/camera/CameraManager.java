package one.widebox.smartimemo.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera, shows its preview in portrait and hands single preview frames to the
 * handler that asks for them.
 */
public final class CameraManager {

    /**
     * One instance for the process; get is synchronized so only one is made.
     */
    private static CameraManager cameraManager;

    private Camera camera;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Sends the frame as message previewMessage (obj the NV21 bytes, arg1 width, arg2 height),
     * once per request.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                // The size is read per frame, so the width and height always describe the bytes
                // sent.
                Camera.Size size = camera.getParameters().getPreviewSize();
                Message.obtain(previewHandler, previewMessage, size.width, size.height, data).sendToTarget();
                // Cleared after one message, so each requestPreviewFrame yields at most one frame.
                previewHandler = null;
            }
        }
    };

    private CameraManager() {
    }

    public static synchronized CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    /**
     * Opens the camera on the surface, unless it is open already. The sensor is landscape, so the
     * preview is turned 90° for the portrait screen; DecodeHandler turns the frames the same way.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open returns null when the device has no back-facing camera.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when supported, since setting an unsupported mode makes
            // setParameters throw.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        // The flag keeps startPreview from being called twice on one camera.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // Dropping the handler makes a one-shot frame that still arrives after the stop send
            // nothing.
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame, sent to handler as message what.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        // Ignored while the camera is closed or not previewing; no frame and no message follow.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height);
    }
}
