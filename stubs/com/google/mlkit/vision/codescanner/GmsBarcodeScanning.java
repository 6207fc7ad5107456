// Stand-in for Play services' com.google.mlkit.vision.codescanner.GmsBarcodeScanning (entry point of the code scanner).
package com.google.mlkit.vision.codescanner;

import android.content.Context;

public class GmsBarcodeScanning {
    public static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
        return new GmsBarcodeScanner(options);
    }
}
