/*
 * Turns a text string into a QR code bitmap with ZXing: the text is encoded into a BitMatrix, each
 * set module becomes an opaque black pixel, and the pixel array is copied into an ARGB_8888
 * Bitmap. The first createQRCode throws WriterException and leaves unset pixels transparent. The
 * second fills them white and uses error correction level H. It returns null on empty content or
 * encoding failure, and when a logo is given it passes the finished code to addLogo, which draws
 * the logo centred at a fifth of the code's width.
 */
package one.widebox.smartimemo.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class EncodingHandler {
	/**
	 * Opaque black in Android's ARGB int layout; pixels that are never set keep the array default
	 * 0, which is fully transparent.
	 */
	private static final int BLACK = 0xff000000;

	/**
	 * 生成二维码
	 * @param str            二维码内容
	 * @param widthAndHeight 图片的宽和高
	 * @return 二维码图片
	 * @throws WriterException 编码失败时抛出
	 */
	public static Bitmap createQRCode(String str, int widthAndHeight)
			throws WriterException {
		// The UTF-8 hint makes non-ASCII content encode as UTF-8 bytes.
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		// Width and height come from the matrix rather than the argument, so the bitmap matches
		// what the writer produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = BLACK;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 生成二维码图片
	 *
	 * @param qrCodeUrl 二维码内容
	 * @param width     图片的宽
	 * @param height    图片的高
	 * @param logo      logo图标
	 * @return Bitmap 二维码图片
	 */
	public static Bitmap createQRCode(String qrCodeUrl, int width, int height, Bitmap logo) {
		Bitmap qrBitmap = null;
		// 产生二维码
		try {
			// 内容为空时返回null
			if (qrCodeUrl == null || "".equals(qrCodeUrl)) {
				return null;
			}

			// 二维码的信息对象
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// 最高等级H
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// Level H, set just above, is the highest error correction level, so the code stays
			// decodable with its centre covered by the logo.
			QRCodeWriter writer = new QRCodeWriter();
			// 生成二维码矩阵信息
			BitMatrix matrix = writer.encode(qrCodeUrl, BarcodeFormat.QR_CODE, width, height, hints);

			int[] pixels = new int[width * height];

			// 将矩阵转换为像素
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) { //数据信息为true，二维码的为黑色块
						pixels[y * width + x] = 0xFF000000;
					} else {
						// -1 is 0xFFFFFFFF, opaque white, so the background is filled instead of
						// left transparent as in the first overload.
						pixels[y * width + x] = -1;
					}
				}
			}

			qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return logo != null ? addLogo(qrBitmap, logo) : qrBitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 添加logo
	 *
	 * @param src  ：原图片
	 * @param logo ：logo效果
	 * @return 添加logo后的图片
	 */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		if (src == null) {
			return null;
		}
		if (logo == null) {
			return src;
		}

		// 源图片的高和宽
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		// logo图片的高和宽
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		if (srcWidth == 0 || srcHeight == 0) {
			return null;
		}
		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}
		// 声明缩放比例
		float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		try {
			// The logo is placed at the centring offset of its unscaled size, and the scale about
			// the code's centre then resizes it in place, so it stays centred.
			Canvas canvas = new Canvas(bitmap);
			// 画二维码原图
			canvas.drawBitmap(src, 0, 0, null);
			//这里是图片缩放
			canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
			// 画logo
			canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
			canvas.save();
			canvas.restore();
		} catch (Exception e) {
			// Any drawing failure yields null rather than a partly drawn image.
			bitmap = null;
			e.getStackTrace();
		}

		return bitmap;
	}

}
