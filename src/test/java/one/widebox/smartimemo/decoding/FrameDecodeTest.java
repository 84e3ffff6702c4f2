/*
 * Checks the camera decode path and the frame's luminance reading. A probe capture screen keeps
 * each message the decode thread sends it. A landscape frame holding a QR code goes to a real
 * DecodeThread, and the success message must carry the decoded text plus a bitmap turned
 * clockwise. A tiny NV21 buffer shows that only the Y plane is used and that its bytes are read as
 * unsigned.
 */
package one.widebox.smartimemo.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import one.widebox.smartimemo.AppTestBase;
import one.widebox.smartimemo.R;
import one.widebox.smartimemo.ScanCheckInTest;
import one.widebox.smartimemo.activity.CaptureActivity;
import one.widebox.smartimemo.camera.CameraManager;
import one.widebox.smartimemo.camera.PlanarYUVLuminanceSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FrameDecodeTest extends AppTestBase {

    /** A capture screen whose decode outcomes the test keeps. */
    public static class ProbeActivity extends CaptureActivity {
        /**
         * Filled on the main looper by the probe handler and polled by the test thread through
         * waitUntil.
         */
        final List<Message> outcomes = new ArrayList<>();
        final Handler probe = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // A copy is kept because the looper recycles the delivered Message once
                // handleMessage returns.
                outcomes.add(Message.obtain(message));
            }
        };

        @Override
        public Handler getHandler() {
            // The decode thread's results reach the test through this handler instead of the
            // screen's own.
            return probe;
        }
    }

    @Test
    public void landscapeFrameIsTurnedClockwiseBeforeDecoding() throws Exception {
        int width = 320;
        int height = 240;
        byte[] frame = ScanCheckInTest.frame("DEMO-GATE-02", width, height);
        // A dark mark in the frame's bottom-right corner, away from the code.
        for (int y = 200; y < 232; y++) {
            // Blackens rows 200–231 and columns 280–311, so frame point (295, 215) lies inside the
            // mark.
            Arrays.fill(frame, y * width + 280, y * width + 312, (byte) 0);
        }
        ProbeActivity activity = new ProbeActivity();
        DecodeThread thread = new DecodeThread(activity);
        thread.start();
        // Sends the frame to the decode thread, with width as arg1, height as arg2 and the frame
        // as obj.
        Message.obtain(thread.getHandler(), R.id.decode, width, height, frame).sendToTarget();
        waitUntil(() -> !activity.outcomes.isEmpty());
        // Quit then join, so the thread has ended before the assertions run.
        Message.obtain(thread.getHandler(), R.id.quit).sendToTarget();
        thread.join();

        Message outcome = activity.outcomes.get(0);
        assertEquals(R.id.decode_succeeded, outcome.what);
        assertEquals("DEMO-GATE-02", ((Result) outcome.obj).getText());
        Bitmap turned = outcome.getData().getParcelable("barcode_bitmap");
        // The turn swaps the dimensions: 240 wide, 320 high.
        assertEquals(height, turned.getWidth());
        assertEquals(width, turned.getHeight());
        // Frame (x, y) shows at column height-1-y, row x: the mark is now bottom-left.
        assertEquals(0xFF000000, turned.getPixel(height - 1 - 215, 295));
        // Column 215, row 295 is the mirror image across the vertical axis and must stay white,
        // which rules out a counter-clockwise turn.
        assertEquals(0xFFFFFFFF, turned.getPixel(215, 295));
        // Row 320-1-295 = 24 is the mirror across the horizontal axis and must also stay white.
        assertEquals(0xFFFFFFFF, turned.getPixel(height - 1 - 215, width - 1 - 295));
    }

    @Test
    public void luminanceIsTheYPlaneReadUnsigned() {
        // Width 4 and height 2 give an 8-byte Y plane; the last four bytes are chroma and must not
        // show up.
        byte[] nv21 = {10, 20, 30, 40, (byte) 200, (byte) 210, (byte) 220, (byte) 230, 1, 2, 3, 4};
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(nv21, 4, 2);
        assertArrayEquals(Arrays.copyOfRange(nv21, 4, 8), source.getRow(1, new byte[2]));
        assertArrayEquals(Arrays.copyOf(nv21, 8), source.getMatrix());
        Bitmap grey = source.renderCroppedGreyscaleBitmap();
        assertEquals(4, grey.getWidth());
        assertEquals(2, grey.getHeight());
        // Byte 10 becomes grey 0x0A.
        assertEquals(0xFF0A0A0A, grey.getPixel(0, 0));
        // Byte 230 is stored as -26 in Java but reads as 230 = 0xE6, so the read is unsigned.
        assertEquals(0xFFE6E6E6, grey.getPixel(3, 1));
    }
}
