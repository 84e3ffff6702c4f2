package one.widebox.smartimemo.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.camera.CameraManager;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.EventBusUtils;
import one.widebox.smartimemo.decoding.CaptureActivityHandler;
import one.widebox.smartimemo.entity.BaseEvent;
import one.widebox.smartimemo.imageselector.PermissionListener;
import one.widebox.smartimemo.webService.WebServiceClient;

/**
 * Scan check-in: shows the camera preview, decodes a scan point's QR code from its frames and
 * sends the text to the server. On success it closes; on an unknown code it scans again.
 */
public class CaptureActivity extends ProtectedActivity implements SurfaceHolder.Callback {

    /**
     * Set by the preview surface's callbacks; onResume opens the camera at once only while the
     * surface exists, else it waits for surfaceCreated.
     */
    private CaptureActivityHandler captureHandler;
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        AppManager.getAppManager().addActivity(this);
        EventBusUtils.register(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        initToolbar(getString(R.string.scan_check_label), true);
        // Once granted, the camera opens in onResume or surfaceCreated.
        requestRunPermission(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                showToast(R.string.scan_camera_error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // After a pause the surface can still exist, and then surfaceCreated is not called again,
        // so the camera has to be opened here.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The decoding handler is stopped and dropped before the camera is released; getHandler
        // then returns null until the camera reopens.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder holder) {
        // The permission asked in onCreate may not be answered yet; nothing opens now, and the
        // onResume that follows the answer tries again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            showToast(R.string.scan_camera_error);
            return;
        }
        // One handler per open camera; a second call keeps the existing one, as openDriver keeps
        // an open camera.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening twice for one surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then registers the callback and waits for a new surface.
        hasSurface = false;
    }

    /**
     * The handler that receives the decode thread's outcomes; null while the camera is closed.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * Sends the decoded text as a scan check-in.
     */
    public void handleDecode(Result result) {
        // The dialog stays up until success closes the screen or "scanError" dismisses it.
        showProgressDialog();
        WebServiceClient.scanCheckInOutPost(result.getText(), this, handler);
    }

    @Override
    protected void onSuccessFromRequest() {
        // The request has posted "scanUpdateCheckInOut", so the check-in list refreshes itself.
        showToast(R.string.punch_success);
        AppManager.getAppManager().finishActivity();
    }

    @Override
    protected void onAdditionalFromRequest() {
    }

    /**
     * An unknown code ("scanError") has been told with its toast by the request; scanning goes on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BaseEvent event) {
        if ("scanError".equals(event.type)) {
            dismissProgressDialog();
            // The event can come after onPause has dropped the handler; then scanning resumes with
            // the next onResume.
            if (captureHandler != null) {
                captureHandler.restartPreviewAndDecode();
            }
        }
    }
}
