// Stand-in for Play services' com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions (which code formats to scan).
package com.google.mlkit.vision.codescanner;

/**
 * Formats only: unlike ML Kit, no auto-zoom or manual input.
 */
public class GmsBarcodeScannerOptions {
    final int formats;

    GmsBarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    public static class Builder {
        private int formats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats) formats |= f;
            return this;
        }

        public GmsBarcodeScannerOptions build() {
            return new GmsBarcodeScannerOptions(formats);
        }
    }
}
