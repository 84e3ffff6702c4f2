package one.widebox.smartimemo.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The luminance of a camera preview frame (NV21: a width×height Y plane, then the colour bytes,
 * which are left out).
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

    private final byte[] yuvData;

    public PlanarYUVLuminanceSource(byte[] yuvData, int width, int height) {
        super(width, height);
        this.yuvData = yuvData;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y of the Y plane starts at y * width; e.g. with width 640, row 2 starts at byte
        // 1280. A row array that is too short is replaced, and a longer one keeps its extra bytes.
        System.arraycopy(yuvData, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        byte[] matrix = new byte[getWidth() * getHeight()];
        // The first width * height bytes are exactly the Y plane, so the colour bytes after it are
        // never copied.
        System.arraycopy(yuvData, 0, matrix, 0, matrix.length);
        return matrix;
    }

    /**
     * The Y plane as an opaque grey bitmap of the source's size.
     */
    public Bitmap renderCroppedGreyscaleBitmap() {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = yuvData[i] & 0xff;
            // Multiplying by 0x010101 puts the grey byte into red, green and blue; e.g. grey 0x80
            // gives 0xFF808080.
            pixels[i] = 0xFF000000 | (grey * 0x00010101);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
