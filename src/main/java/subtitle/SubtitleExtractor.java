/*
 * Wraps another extractor and sends its output through an n4.e_2 built from the real output and
 * the parser factory. That object's g holds the SubtitleDecodingTrackOutput entries. d resets each
 * entry's decoder before forwarding, the other methods delegate unchanged, and a returns the
 * wrapped extractor itself.
 */
package subtitle;

import android.util.SparseArray;

import c2.p;
import c2.q_2;
import c2.r_2;
import c2.t_2;

import java.io.IOException;

import r3.m_2;

public final class SubtitleExtractor implements p {
    public final m_2 subtitleParserFactory;
    public final p extractor;
    public n4.e_2 output;

    public SubtitleExtractor(p extractor, m_2 subtitleParserFactory) {
        this.extractor = extractor;
        this.subtitleParserFactory = subtitleParserFactory;
    }

    @Override
    public final p a() {
        return this.extractor;
    }

    @Override
    public final void g(r_2 extractorOutput) {
        n4.e_2 tsOutput = new n4.e_2(extractorOutput, this.subtitleParserFactory);
        // Kept so d can reach the SubtitleDecodingTrackOutput entries in its g; it stays null
        // until g runs.
        this.output = tsOutput;
        this.extractor.g(tsOutput);
    }

    @Override
    public final int b(q_2 extractorInput, t_2 positionHolder) throws IOException {
        return this.extractor.b(extractorInput, positionHolder);
    }

    @Override
    public final void release() {
        this.extractor.release();
    }

    @Override
    public final void d(long position, long timeUs) {
        SparseArray sparseArray;
        n4.e_2 tsOutput = this.output;
        // Before g has been called there is no output, and only the wrapped extractor gets the
        // call.
        if (tsOutput != null) {
            int i = 0;
            while (true) {
                sparseArray = (SparseArray) tsOutput.g;
                if (i >= sparseArray.size()) {
                    break;
                }
                // Each value must be a SubtitleDecodingTrackOutput, or the cast throws. Tracks
                // whose format the factory refused have a null decoder and are skipped.
                SubtitleDecoder subtitleDecoder = ((SubtitleDecodingTrackOutput) sparseArray.valueAt(i)).decoder;
                if (subtitleDecoder != null) {
                    subtitleDecoder.reset();
                }
                i++;
            }
        }
        // Decoders are reset first, and then the wrapped extractor receives the same position and
        // time.
        this.extractor.d(position, timeUs);
    }

    @Override
    public final boolean l(q_2 extractorInput) {
        return this.extractor.l(extractorInput);
    }
}
