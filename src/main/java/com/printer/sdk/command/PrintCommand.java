package com.printer.sdk.command;

import android.graphics.Bitmap;
import android.view.View;

import com.alvotec.util.BitmapUtils;
import com.zenrevex.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * ESC/POS receipt commands; text is sent as GBK. Alignments are 1 left, 2 centre, 3 right.
 */
public final class PrintCommand {
    static final Charset GBK = Charset.forName("GBK");
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;
    /** Width of one GBK byte in the standard font, in dots. */
    private static final int DOTS_PER_BYTE = 12;

    private static byte alignment(int align) {
        return (byte) Math.max(0, Math.min(align - 1, 2));
    }

    /**
     * One line of text: size is the character magnification (1 normal, 2 double), contrast the
     * line spacing below it in dots (ESC 3 n).
     */
    public static byte[] text(String value, int align, int size, int contrast) {
        int scale = Math.max(1, Math.min(size, 8)) - 1;
        return ByteUtils.concat(new byte[][]{
                {ESC, 0x61, alignment(align)},
                {GS, 0x21, (byte) (scale << 4 | scale)},
                {ESC, 0x33, (byte) contrast},
                value.getBytes(GBK),
                {LF}});
    }

    /** Four texts on one line, each starting at its position in dots (ESC $). */
    public static byte[] columns(String text1, int x1, String text2, int x2, String text3, int x3, String text4, int x4) {
        return columnLine(new String[]{text1, text2, text3, text4}, new int[]{x1, x2, x3, x4}, -1);
    }

    /**
     * As columns, but the last three texts are right-aligned to end right dots past their
     * positions, so numbers line up under their headings.
     */
    public static byte[] alignedColumns(String text1, int x1, String text2, int x2, String text3, int x3, String text4, int x4, int right) {
        return columnLine(new String[]{text1, text2, text3, text4}, new int[]{x1, x2, x3, x4}, right);
    }

    private static byte[] columnLine(String[] texts, int[] positions, int right) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ESC); out.write(0x61); out.write(0);
        out.write(GS); out.write(0x21); out.write(0);
        for (int i = 0; i < texts.length; i++) {
            byte[] bytes = texts[i].getBytes(GBK);
            int x = positions[i];
            if (right >= 0 && i > 0) {
                x = Math.max(0, x + right - bytes.length * DOTS_PER_BYTE);
            }
            out.write(ESC); out.write(0x24); out.write(x & 0xFF); out.write(x >> 8 & 0xFF);
            out.write(bytes, 0, bytes.length);
        }
        out.write(LF);
        return out.toByteArray();
    }

    /**
     * A raster image (GS v 0): grey, padded to whole bytes and packed one bit a dot, 1 printing
     * black. mode is GS v 0's m: 0 normal, 1 double width, 2 double height, 3 both.
     */
    private static byte[] raster(Bitmap bitmap, int align, int mode) {
        Bitmap image = BitmapUtils.padToByteWidth(BitmapUtils.toGrayscale(bitmap));
        int widthBytes = image.getWidth() / 8;
        int height = image.getHeight();
        return ByteUtils.concat(new byte[][]{
                {ESC, 0x61, alignment(align)},
                {GS, 0x76, 0x30, (byte) (mode & 3), (byte) widthBytes, (byte) (widthBytes >> 8), (byte) height, (byte) (height >> 8)},
                BitmapUtils.packBitsToBytes(image),
                {LF}});
    }

    static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return BitmapUtils.scaleBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()));
    }

    public static byte[] image(Bitmap bitmap, int align) {
        return raster(bitmap, align, 0);
    }

    /** ratio scales the image in percent; chroma is the raster mode. */
    public static byte[] imageWithRatio(Bitmap bitmap, int align, int chroma, int ratio) {
        int width = Math.max(1, bitmap.getWidth() * ratio / 100);
        return raster(scaleToWidth(bitmap, width), align, chroma);
    }

    /** The image scaled to width dots. */
    public static byte[] picture(Bitmap bitmap, int align, int width) {
        return raster(scaleToWidth(bitmap, width), align, 0);
    }

    /** What the view shows, scaled to width dots. */
    public static byte[] viewImage(View view, int align, int width) {
        return picture(BitmapUtils.captureView(view), align, width);
    }

    /** Text drawn as an image fw dots wide with text size size; dp is its alignment. */
    public static byte[] textImage(String text, int fw, int size, int dp) {
        return raster(BitmapUtils.createTextBitmap(text, fw, size), dp, 0);
    }

    /**
     * A QR code (GS ( k, model 2): size is the module size in dots, corrector the error
     * correction level 0 L, 1 M, 2 Q, 3 H.
     */
    public static byte[] qrCode(String text, int size, int corrector) {
        byte[] data = text.getBytes(GBK);
        int length = data.length + 3;
        return ByteUtils.concat(new byte[][]{
                {GS, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00},
                {GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) size},
                {GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (0x30 + corrector)},
                {GS, 0x28, 0x6B, (byte) length, (byte) (length >> 8), 0x31, 0x50, 0x30},
                data,
                {GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30},
                {LF}});
    }

    /**
     * A CODE128 barcode with its text below: chroma is the module width in dots, at most max;
     * height in dots. ESC/POS sizes barcodes in dots, so dpi does not change the bytes.
     */
    public static byte[] barcode(String text, int chroma, int height, int dpi, int max, int align) {
        byte[] data = ("{B" + text).getBytes(GBK);
        return ByteUtils.concat(new byte[][]{
                {ESC, 0x61, alignment(align)},
                {GS, 0x48, 0x02},
                {GS, 0x68, (byte) height},
                {GS, 0x77, (byte) Math.min(chroma, max)},
                {GS, 0x6B, 0x49, (byte) data.length},
                data,
                {LF}});
    }
}
