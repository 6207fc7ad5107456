/*
 * Source of decoders per format. SubtitleDecodingTrackOutput calls createDecoder only after
 * supportsFormat returns true, and stores getSupportLevel in the rewritten format. DEFAULT is one
 * shared instance.
 */
package subtitle;

import n1.p;

import u0.s_2;

public interface SubtitleDecoderFactory {
    boolean supportsFormat(p format);

    s_2 DEFAULT = new s_2();

    SubtitleDecoder createDecoder(p format);

    int getSupportLevel(p format);
}
