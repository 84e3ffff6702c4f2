/*
 * Tests that the scan screen turns camera preview frames carrying QR codes into check-ins. Each
 * test signs in, launches CaptureActivity, then calls openCamera so the camera exists before any
 * frame is fed. Frames are built as NV21 images with a QR code drawn into the luma plane and
 * passed through the shadow camera's preview callback. Outcomes are read from the latest toast,
 * from whether the screen finishes, and from the cached daily check-ins.
 */
package one.widebox.smartimemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import one.widebox.smartimemo.activity.CaptureActivity;
import one.widebox.smartimemo.camera.CameraManager;
import one.widebox.smartimemo.webService.WebServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanCheckInTest extends AppTestBase {

    /** An NV21 frame: white, with the QR code of the text at (16, 16), its side 5/8 of the height. */
    public static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 holds a full-size Y plane plus interleaved V/U bytes at quarter resolution, so the
        // size is 1.5 × width × height; for example, 640×480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Chroma bytes of 128 carry no colour, so the whole frame is plain white.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        if (text != null) {
            // Integer division sets the side; for example, a height of 480 gives a 300-pixel
            // square.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height * 5 / 8, height * 5 / 8);
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) {
                        // Only the Y plane is written, so the width must be at least 16 plus the
                        // side, or dark modules wrap into the next row.
                        frame[(16 + y) * width + 16 + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /** Lets the preview surface appear, as the screen opens the camera then; returns that camera. */
    private static Camera openCamera(CaptureActivity capture) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The loop runs over a copy, so callbacks that register or remove themselves inside
        // surfaceCreated do not disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The camera is a private field of the CameraManager singleton, and the test needs it to
        // drive the shadow preview callback.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.get());
    }

    @Test
    public void scanPointCodeAddsPunchAndUnknownCodeShows8003() throws Exception {
        signIn("demo", "E001", "123456");
        CaptureActivity capture = launch(CaptureActivity.class);
        Camera camera = openCamera(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A frame without a code fails, and the next frame is asked for.
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        byte[] unknown = frame("NO-SUCH-POINT", size.width, size.height);
        // The frame is fed again on each poll, because decoding is asynchronous and the screen
        // takes a frame only after asking for one.
        waitUntil(() -> {
            shadowOf(camera).invokePreviewCallback(unknown);
            return app.getString(R.string.app_8003).equals(ShadowToast.getTextOfLatestToast());
        });
        // Waits for the failed lookup's request threads to end, so they cannot overlap the next
        // scan.
        waitUntilNoThreadIn(WebServiceClient.class);
        // After the unknown code the screen scans again.
        byte[] lobby = frame("DEMO-LOBBY-01", size.width, size.height);
        waitUntil(() -> {
            shadowOf(camera).invokePreviewCallback(lobby);
            // An accepted point closes the screen, which ends the wait.
            return capture.isFinishing();
        });
        assertEquals(app.getString(R.string.punch_success), ShadowToast.getTextOfLatestToast());

        SharedPreferences daily = app.getSharedPreferences("dailyCheckInOut", Context.MODE_PRIVATE);
        // Fetches today's records into the "dailyCheckInOut" preferences, and the wait ends once
        // the scanned point appears there.
        WebServiceClient.findDailyCheckInOutPost(app, new Handler(Looper.getMainLooper()));
        waitUntil(() -> daily.getString("dailyCheckInOut", "").contains("Lobby terminal"));
        String today = daily.getString("dailyCheckInOut", "");
        assertTrue(today, today.contains("SCAN"));
        assertTrue(today, !today.contains("Back gate"));
    }

    @Test
    public void anAnswerThatIsNotJsonIsAFailedScan() throws Exception {
        signIn("demo", "E001", "123456");
        CaptureActivity capture = launch(CaptureActivity.class);
        Camera camera = openCamera(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // From here the API answers with a page that is not JSON, so the scan ends in the app_400
        // toast and the screen stays open.
        pointApiAt(PAGE);
        byte[] lobby = frame("DEMO-LOBBY-01", size.width, size.height);
        waitUntil(() -> {
            shadowOf(camera).invokePreviewCallback(lobby);
            return app.getString(R.string.app_400).equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(!capture.isFinishing());
    }
}
