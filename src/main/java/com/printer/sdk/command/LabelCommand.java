package com.printer.sdk.command;

import android.graphics.Bitmap;
import android.view.View;

import com.alvotec.util.BitmapUtils;
import com.zenrevex.util.ByteUtils;

/**
 * Label commands in TSPL, sent as GBK text; positions and sizes are in dots unless named mm.
 */
public final class LabelCommand {
    private static final String END = "\r\n";
    private static final String FONT = "\"TSS24.BF2\"";
    private static final String[] LEVELS = {"L", "M", "Q", "H"};

    private static byte[] command(String text) {
        return (text + END).getBytes(PrintCommand.GBK);
    }

    /** A new label of width x height mm. */
    public static byte[] begin(int width, int height) {
        return command("SIZE " + width + " mm," + height + " mm" + END + "GAP 2 mm,0 mm" + END + "CLS");
    }

    public static byte[] end() {
        return command("PRINT 1,1");
    }

    /** cell is the module width, level the error correction 0 L to 3 H. */
    public static byte[] qrCode(int x, int y, int cell, int level, String text) {
        String ecc = LEVELS[Math.max(0, Math.min(level, 3))];
        return command("QRCODE " + x + "," + y + "," + ecc + "," + cell + ",A,0,\"" + text + "\"");
    }

    /** Text wrapped inside a width x height box. */
    public static byte[] textArea(int x, int y, int width, int height, String text) {
        return command("BLOCK " + x + "," + y + "," + width + "," + height + "," + FONT + ",0,1,1,\"" + text + "\"");
    }

    /** size and proportion magnify the font across and down; align 1 left, 2 centre, 3 right. */
    public static byte[] text(int x, int y, int size, int proportion, int align, String text) {
        return command("TEXT " + x + "," + y + "," + FONT + ",0," + size + "," + proportion + "," + align + ",\"" + text + "\"");
    }

    /** A CODE128 barcode: narrow and wide bar widths, readable 1 to print its text, height. */
    public static byte[] barcode(int x, int y, int narrow, int wide, int readable, int height, String text) {
        return command("BARCODE " + x + "," + y + ",\"128\"," + height + "," + readable + ",0," + narrow + "," + wide + ",\"" + text + "\"");
    }

    /** Text drawn as an image width dots wide, with text size size. */
    public static byte[] textImage(int x, int y, int size, int width, String text) {
        return image(x, y, width, BitmapUtils.createTextBitmap(text, width, size));
    }

    public static byte[] viewImage(int x, int y, int width, View view) {
        return image(x, y, width, BitmapUtils.captureView(view));
    }

    /** The image scaled to width dots; in TSPL's BITMAP a 0 bit prints black. */
    public static byte[] image(int x, int y, int width, Bitmap bitmap) {
        Bitmap image = BitmapUtils.padToByteWidth(BitmapUtils.toGrayscale(PrintCommand.scaleToWidth(bitmap, width)));
        byte[] bits = BitmapUtils.packBitsToBytes(image);
        for (int i = 0; i < bits.length; i++) {
            bits[i] = (byte) ~bits[i];
        }
        String head = "BITMAP " + x + "," + y + "," + image.getWidth() / 8 + "," + image.getHeight() + ",0,";
        return ByteUtils.concat(new byte[][]{head.getBytes(PrintCommand.GBK), bits, END.getBytes(PrintCommand.GBK)});
    }
}
