/*
 * Provides the barcode helpers used by the preview screen. format and string map type names to
 * ZXing BarcodeFormat values and back. encodeBitmap draws the barcode with the content as a
 * caption underneath. fileNamePrefix turns content into the start of a file name. The remaining
 * methods store and read the three slider values in preferences, which draw in BarPreviewFragment
 * converts to pixel sizes.
 */
package cn.drabevex.qrcode.barcreater.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.drabevex.easyandroid.util.PreferencesUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Hashtable;
import java.util.Locale;

public class BarUtils {
    /**
     * The name is matched ignoring case, so "code_128" and "CODE_128" both give CODE_128. Any name
     * not listed, and also null, falls back to QR_CODE.
     */
    public static BarcodeFormat format(String format){
        if("CODABAR".equalsIgnoreCase(format)) {
            return BarcodeFormat.CODABAR;
        }else if("CODE_39".equalsIgnoreCase(format)) {
            return BarcodeFormat.CODE_39;
        }else if("CODE_93".equalsIgnoreCase(format)) {
            return BarcodeFormat.CODE_93;
        }else if("CODE_128".equalsIgnoreCase(format)) {
            return BarcodeFormat.CODE_128;
        }else if("EAN_8".equalsIgnoreCase(format)) {
            return BarcodeFormat.EAN_8;
        }else if("EAN_13".equalsIgnoreCase(format)) {
            return BarcodeFormat.EAN_13;
        }else if("ITF".equalsIgnoreCase(format)) {
            return BarcodeFormat.ITF;
        }else if("PDF_417".equalsIgnoreCase(format)) {
            return BarcodeFormat.PDF_417;
        }else if("RSS_14".equalsIgnoreCase(format)) {
            return BarcodeFormat.RSS_14;
        }else if("RSS_EXPANDED".equalsIgnoreCase(format)) {
            return BarcodeFormat.RSS_EXPANDED;
        }else if("UPC_A".equalsIgnoreCase(format)) {
            return BarcodeFormat.UPC_A;
        }else if("UPC_E".equalsIgnoreCase(format)) {
            return BarcodeFormat.UPC_E;
        }else if("UPC_EAN_EXTENSION".equalsIgnoreCase(format)) {
            return BarcodeFormat.UPC_EAN_EXTENSION;
        }else if("AZTEC".equalsIgnoreCase(format)) {
            return BarcodeFormat.AZTEC;
        }else if("DATA_MATRIX".equalsIgnoreCase(format)) {
            return BarcodeFormat.DATA_MATRIX;
        }else if("MAXICODE".equalsIgnoreCase(format)) {
            return BarcodeFormat.MAXICODE;
        }else{
            return BarcodeFormat.QR_CODE;
        }
    }

    /**
     * Returns the lower-case name of the format. Because format ignores case, format(string(f))
     * gives back f for every listed format. Any format not listed, and also null, gives "qr_code".
     */
    public static String string(BarcodeFormat format){
        if(format == BarcodeFormat.CODABAR) {
            return "CODABAR".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.CODE_39) {
            return "CODE_39".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.CODE_93) {
            return "CODE_93".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.CODE_128) {
            return "CODE_128".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.EAN_8) {
            return "EAN_8".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.EAN_13) {
            return "EAN_13".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.ITF) {
            return "ITF".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.PDF_417) {
            return "PDF_417".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.RSS_14) {
            return "RSS_14".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.RSS_EXPANDED) {
            return "RSS_EXPANDED".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.UPC_A) {
            return "UPC_A".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.UPC_E) {
            return "UPC_E".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.UPC_EAN_EXTENSION) {
            return "UPC_EAN_EXTENSION".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.AZTEC) {
            return "AZTEC".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.DATA_MATRIX) {
            return "DATA_MATRIX".toLowerCase(Locale.ROOT);
        }else if(format == BarcodeFormat.MAXICODE) {
            return "MAXICODE".toLowerCase(Locale.ROOT);
        }else{
            return "QR_CODE".toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Draws the encoded barcode in the foreground color on the background color, with whiteMargin
     * pixels on each side, and draws the content below it as centered text. The encoder's
     * WriterException passes to the caller, which shows the capacity dialog.
     */
    public static Bitmap encodeBitmap(String type, String content, String forColor, String bgColor, int width, int height, int whiteMargin, int fontSize, float letterSpacing) throws WriterException {
        int forColorInt = Color.parseColor(forColor);
        int bgColorInt = Color.parseColor(bgColor);
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        //指定字符编码为“utf-8”
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The encoder adds no quiet zone of its own, so the only border is the whiteMargin added
        // around the barcode below.
        hints.put(EncodeHintType.MARGIN, 0);
        //生成二维矩阵,编码时指定大小
        BitMatrix matrix = new BarcodeEncoder().encode(content, format(type), width, height, hints);

        //二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        // The matrix size may differ from the requested width and height, so every later size
        // comes from the matrix.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        for (int y = 0; y < matrixHeight; y++) {
            // The pixels are stored row by row: the cell at (x, y) goes to index y * matrixWidth +
            // x.
            int pixelsY = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[pixelsY + x] = matrix.get(x, y) ? forColorInt : bgColorInt;
            }
        }
        Bitmap barBitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        // The stride equals the matrix width because the pixel rows have no padding.
        barBitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

        // The height holds the margins, the barcode, one line of text and a further 20% of the
        // font size below the baseline for descenders. With margin 0, a barcode 400 high and font
        // size 30, this is 0 + 400 + 30 + 6 = 436.
        int newHeight = whiteMargin * 2 + matrixHeight + fontSize + (int) (0.2f * fontSize);
        int newWidth = whiteMargin * 2 + matrix.getWidth();
        Bitmap contentBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(contentBitmap);
        // The canvas is filled with the background color so the margins and the text area match
        // the barcode background.
        canvas.drawColor(bgColorInt);
        canvas.drawBitmap(barBitmap, whiteMargin, whiteMargin, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setLetterSpacing(letterSpacing);
        paint.setTextSize(fontSize);
        paint.setColor(forColorInt);
        // The text is centered horizontally over the barcode; with margin 0 and width 1080, x is
        // 540. The baseline sits one font size below the barcode, at 400 + 30 + 0 = 430 in the
        // example above.
        canvas.drawText(content, (newWidth - whiteMargin * 2) / 2f + whiteMargin, matrixHeight + fontSize + whiteMargin, paint);
        return contentBitmap;
    }

    /**
     * The content as the start of a file name: every character but letters and digits becomes "_",
     * and at most 32 are kept, so any content gives a valid name.
     */
    public static String fileNamePrefix(String content){
        // For example, "abc 12/3" becomes "abc_12_3". Non-ASCII letters are also replaced, because
        // the class lists only A–Z, a–z and 0–9.
        String safeContent = content.replaceAll("[^0-9A-Za-z]", "_");
        return safeContent.substring(0, Math.min(safeContent.length(), 32));
    }

    public static void setWhiteMarginProgress(Context context, int progress){
        PreferencesUtils.set(context, "white_margin_progress", progress);
    }

    public static int getWhiteMarginProgress(Context context){
        // The stored defaults are 0 for the white margin, 20 for the font size and 0 for the
        // letter spacing. draw in BarPreviewFragment turns these into 0 dp, 30 sp and 0 em.
        return PreferencesUtils.get(context, "white_margin_progress", 0);
    }

    public static void setFontSizeProgress(Context context, int progress){
        PreferencesUtils.set(context, "font_size_progress", progress);
    }

    public static int getFontSizeProgress(Context context){
        return PreferencesUtils.get(context, "font_size_progress", 20);
    }

    public static void setLetterSpacingProgress(Context context, int progress){
        PreferencesUtils.set(context, "letter_spacing_progress", progress);
    }

    public static int getLetterSpacingProgress(Context context){
        return PreferencesUtils.get(context, "letter_spacing_progress", 0);
    }
}
