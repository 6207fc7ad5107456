// Stand-in for Play services' com.google.mlkit.vision.codescanner.GmsBarcodeScanner. There is no camera here: the
// camera frame is the image file named by the system property "codescanner.frame", decoded with ZXing (QR codes only).
// No property (nobody showed a code) or no QR code in the frame: the scan is canceled. An unreadable file: it fails.
package com.google.mlkit.vision.codescanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class GmsBarcodeScanner {
    public static final String FRAME_PROPERTY = "codescanner.frame";

    private final GmsBarcodeScannerOptions options;

    GmsBarcodeScanner(GmsBarcodeScannerOptions options) {
        this.options = options;
    }

    public Task<Barcode> startScan() {
        Task<Barcode> task = new Task<>();
        String path = System.getProperty(FRAME_PROPERTY);
        Bitmap frame = path != null ? BitmapFactory.decodeFile(path) : null;
        if (path == null || (options.formats & Barcode.FORMAT_QR_CODE) == 0) {
            task.complete(null, null);
        } else if (frame == null) {
            task.complete(null, new IOException("Cannot read the camera frame " + path));
        } else {
            int w = frame.getWidth(), h = frame.getHeight();
            int[] pixels = new int[w * h];
            frame.getPixels(pixels, 0, w, 0, 0, w, h);
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
                task.complete(new Barcode(text), null);
            } catch (ReaderException noCode) {
                task.complete(null, null);
            }
        }
        return task;
    }
}
