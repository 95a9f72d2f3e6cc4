package com.alvotec.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Bitmap Utils */
public final class BitmapUtils {

	/**
	 * Changes a bitmap in color to black and white grayscale
	 *
	 * @param origin
	 * @return Grayscale bitmap
	 */
	public static Bitmap toGrayscale(Bitmap origin) {
		int width, height;
		height = origin.getHeight();
		width = origin.getWidth();
		// The result has no alpha channel.
		Bitmap graBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(graBitmap);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(origin, 0, 0, paint);
		return graBitmap;
	}

	/**
	 * Scales a bitmap
	 * 
	 * @param bitmap_original
	 * @param newWidth
	 * @param newHeight
	 * @return Resized bitmap
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap_original, int newWidth, int newHeight) {
		// 产生reSize后的Bitmap对象
		int width = bitmap_original.getWidth();
		int height = bitmap_original.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newBm = Bitmap.createBitmap(bitmap_original, 0, 0, width, height, matrix, true);
		return newBm;
	}
	/**
	 * Renders a view
	 * 
	 * @param view
	 * @return rendered view
	 */
	public static Bitmap captureView(View view) {
		Bitmap bitmap;
		try {
			view.clearFocus();
			view.setPressed(false);
			// Caching must be enabled and the background colour cleared for the capture; both
			// original values are put back after the copy is made.
			boolean willNotCache = view.willNotCacheDrawing();
			view.setWillNotCacheDrawing(false);
			int color = view.getDrawingCacheBackgroundColor();
			view.setDrawingCacheBackgroundColor(0);

			// A cache built with a non-zero background is discarded so the rebuild uses the
			// cleared colour.
			if (color != 0) {
				view.destroyDrawingCache();
			}
			view.buildDrawingCache();
			Bitmap cacheBitmap = view.getDrawingCache();
			if (cacheBitmap == null) {
				view.setWillNotCacheDrawing(willNotCache);
				view.setDrawingCacheBackgroundColor(color);
				return null;
			}
			// The PNG round trip gives a separate bitmap, because the cache bitmap is destroyed
			// below.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			cacheBitmap.compress(CompressFormat.PNG, 100, baos);

			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

			bitmap = BitmapFactory.decodeStream(isBm, null, null);
			// Restore the view
			view.destroyDrawingCache();
			view.setWillNotCacheDrawing(willNotCache);
			view.setDrawingCacheBackgroundColor(color);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Draws a line of black text onto a white bitmap
	 * 
	 * @param content
	 * @param width bitmap width
	 * @param textSize
	 * @return Bitmap with the text
	 */
	public static Bitmap createTextBitmap( String content, int width,	int textSize )
    {
    	// Height is textSize + 3, plus 5 more below 48; e.g. 24 gives 32, 64 gives 67.
    	int w = textSize ;
    	int h = w + 3;
		if (textSize < 48) {
			h = h + 5;
		}
    	Bitmap bm = Bitmap
                .createBitmap(width, h, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.WHITE);
		Typeface mTypeface = Typeface.create("仿宋", Typeface.NORMAL);
        Paint p = new Paint();
        p.setTypeface(mTypeface);
        p.setTextAlign(Align.LEFT);
        p.setAntiAlias(true);
        p.setTextSize( w );
        p.setColor(Color.BLACK);
        // Above 48 the baseline sits at 80% of the size (64 gives 51), otherwise at the size
        // itself.
        if (textSize > 48) {
            double _w = w * 0.8;
            canvas.drawText(content, 0, (int)_w, p);			
		} else {
            canvas.drawText(content, 0, w, p);			
		}
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();        
        return bm;
    }

	/**
	 * Formats the byte as two hex digits and turns them back into one character, so code 0x41
	 * yields "A".
	 */
	private static String encodeHexByte(byte code)
	{
		return hexToText(String.format("%02X", code & 0xFF).toUpperCase());
	}

	/**
	 * Expects 12 characters; a wrong length, or any 0, 1 or 2, yields the all-zero address.
	 */
	public static String formatMacAddress(String addr)
	{
		if (addr.length() != 12) {
			return "00:00:00:00:00:00";
		}
		addr = addr.toUpperCase();
		String[] digits = addr.split("");
		for(int i = 0; i < digits.length; ++i) {
			if ((digits[i].indexOf("0") >= 0) ||
				(digits[i].indexOf("1") >= 0) ||
				(digits[i].indexOf("2") >= 0)) {
				return "00:00:00:00:00:00";
			}
		}
		digits = addr.split("");
		String str = "";
		for (int i = 0; i < digits.length; ++i) {

			// Each character is replaced by the table entry three places earlier, e.g. '3' becomes
			// '0' and 'Y' becomes 'F'; characters not in the table add nothing.
			for (int j = 0; j < HexConstants.hexDigitCodes.length; ++j) {
				if (digits[i].equals(encodeHexByte(HexConstants.hexDigitCodes[j]))) {
					int shifted = j - 3;
					if (shifted >= 0) {
						str = str + encodeHexByte(HexConstants.hexDigitCodes[shifted]);
					}
				}
			}
		}
		addr = "";
		addr += bitsToHex(str.substring(0, 2));
		addr += bitsToHex(str.substring(2, 4));
		addr += bitsToHex(str.substring(4, 6));
		addr += bitsToHex(str.substring(6, 8));
		addr += bitsToHex(str.substring(8, 10));
		addr += bitsToHex(str.substring(10, 12));

		// Bytes b0 to b5 are written in the order b5:b3:b4:b1:b2:b0.
		str = "";
		str += addr.substring(10, 12) + ":";
		str += addr.substring(6, 8) + ":";
		str += addr.substring(8, 10) + ":";
		str += addr.substring(2, 4) + ":";
		str += addr.substring(4, 6) + ":";
		str += addr.substring(0, 2);
		return str;
	}

	/**
	 * Same bit inversion as BitCodec.encodeByte, with each nibble turned back into a character
	 * through encodeHexByte.
	 */
	private static String bitsToHex(String bits)
	{
		String bitString = Integer.toBinaryString(Integer.parseInt(bits, 16));

		String str = "";

		String[] digits = bitString.split("");
		String pads = "";
		for(int i = 0; i < 8 - bitString.length(); ++i) {
			pads += "1";
		}
		for(int i = 0; i < digits.length; ++i) {
			pads = digits[i].equals("1") ? pads + "0" : pads + "1";
		}
		bitString = pads;

		for (int i = 0; i < BitCodec.nibbleBits.length; ++i) {
			if(BitCodec.nibbleBits[i].equals(bitString.substring(0, 4))) {
				str = encodeHexByte(HexConstants.hexDigitCodes[i]);
			}
		}
		for (int i = 0; i < BitCodec.nibbleBits.length; ++i) {
			if(BitCodec.nibbleBits[i].equals(bitString.substring(4, 8))) {
				str += encodeHexByte(HexConstants.hexDigitCodes[i]);
			}
		}
		return str;
	}

	private static String hexToText(String hexstr) {
		StringBuilder sbu = new StringBuilder();
		// Each hex pair becomes one char; an odd final digit is ignored.
		for (int i = 0; i < hexstr.length() - 1; i += 2) {

			String output = hexstr.substring(i, (i + 2));

			int decimal = Integer.parseInt(output, 16);
			sbu.append((char) decimal);
		}
		return sbu.toString();
	}

	private static int[][] ditherMatrix = new int[][]{
			{0, 128, 32, 160, 8, 136, 40, 168, 2, 130, 34, 162, 10, 138, 42, 170},
			{192, 64, 224, 96, 200, 72, 232, 104, 194, 66, 226, 98, 202, 74, 234, 106},
			{48, 176, 16, 144, 56, 184, 24, 152, 50, 178, 18, 146, 58, 186, 26, 154},
			{240, 112, 208, 80, 248, 120, 216, 88, 242, 114, 210, 82, 250, 122, 218, 90},
			{12, 140, 44, 172, 4, 132, 36, 164, 14, 142, 46, 174, 6, 134, 38, 166},
			{204, 76, 236, 108, 196, 68, 228, 100, 206, 78, 238, 110, 198, 70, 230, 102},
			{60, 188, 28, 156, 52, 180, 20, 148, 62, 190, 30, 158, 54, 182, 22, 150},
			{252, 124, 220, 92, 244, 116, 212, 84, 254, 126, 222, 94, 246, 118, 214, 86},
			{3, 131, 35, 163, 11, 139, 43, 171, 1, 129, 33, 161, 9, 137, 41, 169},
			{195, 67, 227, 99, 203, 75, 235, 107, 193, 65, 225, 97, 201, 73, 233, 105},
			{51, 179, 19, 147, 59, 187, 27, 155, 49, 177, 17, 145, 57, 185, 25, 153},
			{243, 115, 211, 83, 251, 123, 219, 91, 241, 113, 209, 81, 249, 121, 217, 89},
			{15, 143, 47, 175, 7, 135, 39, 167, 13, 141, 45, 173, 5, 133, 37, 165},
			{207, 79, 239, 111, 199, 71, 231, 103, 205, 77, 237, 109, 197, 69, 229, 101},
			{63, 191, 31, 159, 55, 183, 23, 151, 61, 189, 29, 157, 53, 181, 21, 149},
			{254, 127, 223, 95, 247, 119, 215, 87, 253, 125, 221, 93, 245, 117, 213, 85}
	};

	/**
	 * Only the low byte of each pixel (blue in ARGB) is compared; out needs width*height entries
	 * and gets 0 where the pixel is brighter than the threshold and 1 otherwise.
	 */
	public static void ditherOrdered(int[] pixels, int width, int height, byte[] out)
	{
		int pos = 0;
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				// Thresholds are indexed by x, then y, each masked to 0..15, so the pattern
				// repeats every 16 pixels.
				if ((pixels[pos] & 0xFF) > ditherMatrix[(j & 0xF)][(i & 0xF)]) {
					out[pos] = 0;
				} else {
					out[pos] = 1;
				}
				++pos;
			}
		}
	}

	/**
	 * Same 0/1 output as ditherOrdered, but with a single threshold: the mean low byte over the
	 * image, truncated to an integer.
	 */
	public static void thresholdByAverage(int[] pixels, int width, int height, byte[] out)
	{
		int grayAccumulator = 0;
		int pos = 0;
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				grayAccumulator += (pixels[pos] & 0xFF);
				++pos;
			}
		}
		// Zero width or height throws ArithmeticException here.
		int averageGray = grayAccumulator / height / width;
		pos = 0;
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				if ((pixels[pos] & 0xFF) > averageGray) {
					out[pos] = 0;
				} else {
					out[pos] = 1;
				}
				++pos;
			}
		}
	}

	public static byte[] packBitsToBytes(Bitmap tBitmap) {
		int[] pixels = new int[tBitmap.getWidth() * tBitmap.getHeight()];
		int width = tBitmap.getWidth();
		int height = tBitmap.getHeight();
		int total = width * height;
		byte[] data = new byte[total];

		tBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		thresholdByAverage(pixels, width, height, data);

		int[] selector128 = {0, 128};
		int[] selector64  = {0,  64};
		int[] selector32  = {0,  32};
		int[] selector16  = {0,  16};
		int[] selector8   = {0,   8};
		int[] selector4   = {0,   4};
		int[] selector2   = {0,   2};

		// Pixels past the last multiple of 8 are dropped, so pad the width with padToByteWidth
		// first.
		int c = total / 8;
		byte[] bits = new byte[c];
		for (int i = 0; i < c; ++i) {
			// Most significant bit first: flags 1,0,0,0,0,0,0,1 give 128 + 1 = 129, stored as byte
			// -127. Each flag is 0 or 1, which is why it can index a two-entry selector.
			bits[i] = (byte)(selector128[data[(i * 8 + 0)]] +
				selector64[data[(i * 8 + 1)]] +
				selector32[data[(i * 8 + 2)]] +
				selector16[data[(i * 8 + 3)]] +
				selector8[data[(i * 8 + 4)]] +
				selector4[data[(i * 8 + 5)]] +
				selector2[data[(i * 8 + 6)]] +
				data[(i * 8 + 7)]);
		}
		return bits;
	}

	/**
	 * Returns the same instance when the width is already a multiple of 8.
	 */
	public static Bitmap padToByteWidth(Bitmap bitmap) {
		if (bitmap.getWidth() % 8 == 0) {
			return bitmap;
		}

		int cw = bitmap.getWidth();
		int ch = bitmap.getHeight();
		int[] cOldRGB = new int[cw * ch];
		bitmap.getPixels(cOldRGB, 0, cw, 0, 0, cw, ch);

		cw += (8 - 1);
		// Rounds the width up to a multiple of 8, e.g. 13 becomes 16.
		cw = (cw / 8) << 3;

		int[] cNewRGB = new int[cw * ch];

		Bitmap dstBitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);

		int pos;
		for (int y = 0; y < ch; ++y) {
			for (int x = 0; x < cw; ++x) {
				pos = y * cw + x;
				if (y >= bitmap.getHeight() || x >= bitmap.getWidth()) {
					// Added columns are opaque white.
					cNewRGB[pos] = 0xFFFFFFFF;
				} else {
					cNewRGB[pos] = cOldRGB[(y * bitmap.getWidth() + x)];
				}
			}
		}
		dstBitmap.setPixels(cNewRGB, 0, cw, 0, 0, cw, ch);

		return dstBitmap;
	}
}
