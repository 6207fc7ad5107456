/*
 * Sits in front of another track output. When the factory supports a track's format, this class
 * buffers the sample bytes itself, decodes each finished sample and gives the delegate a rewritten
 * format; otherwise every call passes straight through. c chooses the decoder, and a, d and b
 * check it on each call, so a format must arrive before the bytes it governs. b takes each sample
 * out of the sampleDataStart to sampleDataEnd region, which ensureBufferCapacity compacts and
 * grows.
 */
package subtitle;

import c2.i0_2;
import c2.j0_2;

import java.io.EOFException;

import n1.o_2;
import n1.p;

import q1.v_2;

public final class SubtitleDecodingTrackOutput implements j0_2 {
    public final j0_2 delegate;
    public final SubtitleDecoderFactory subtitleDecoderFactory;
    public final q1.p scratch;
    public SubtitleDecoder decoder;
    public p currentFormat;
    /**
     * sampleData from sampleDataStart up to sampleDataEnd holds bytes appended but not yet
     * decoded. With a non-negative offset in b, the methods keep 0 <= start <= end <=
     * sampleData.length.
     */
    public byte[] sampleData;
    public int sampleDataStart;
    public int sampleDataEnd;

    public SubtitleDecodingTrackOutput(j0_2 trackOutput, SubtitleDecoderFactory subtitleDecoderFactory) {
        this.delegate = trackOutput;
        this.subtitleDecoderFactory = subtitleDecoderFactory;
        this.sampleDataStart = 0;
        this.sampleDataEnd = 0;
        // ensureBufferCapacity replaces this starting array as soon as a write needs more room
        // than it has.
        this.sampleData = v_2.f;
        this.scratch = new q1.p();
    }

    @Override
    public final void c(p format) {
        // getClass on a null m throws NullPointerException, so a format without m is rejected
        // before anything else happens.
        format.m.getClass();
        String sampleMimeType = format.m;
        q1.b_2.e(n1.i0_2.d(sampleMimeType) == 3);
        SubtitleDecoderFactory subtitleDecoderFactory = this.subtitleDecoderFactory;
        // The decoder is rebuilt only when the format differs by equals. Sending the same format
        // again keeps the current decoder, or keeps passing through if the factory refused it.
        if (!format.equals(this.currentFormat)) {
            this.currentFormat = format;
            this.decoder = subtitleDecoderFactory.supportsFormat(format) ? subtitleDecoderFactory.createDecoder(format) : null;
        }
        SubtitleDecoder subtitleDecoder = this.decoder;
        j0_2 trackOutput = this.delegate;
        // Without a decoder, the delegate gets the original format unchanged, matching the
        // pass-through in a, b and d.
        if (subtitleDecoder == null) {
            trackOutput.c(format);
            return;
        }
        // Otherwise the delegate gets a new format built from this one, with l set to the cue MIME
        // string, i to the original m, q to Long.MAX_VALUE and F to the factory's support level.
        o_2 buildUpon = format.a();
        buildUpon.l = n1.i0_2.h("application/x-media3-cues");
        buildUpon.i = sampleMimeType;
        buildUpon.q = Long.MAX_VALUE;
        buildUpon.F = subtitleDecoderFactory.getSupportLevel(format);
        trackOutput.c(new p(buildUpon));
    }

    // Compacts the pending bytes to the front and grows the buffer so that size more bytes fit.
    public final void ensureBufferCapacity(int size) {
        int length = this.sampleData.length;
        int end = this.sampleDataEnd;
        if (length - end >= size) {
            return;
        }
        int pending = end - this.sampleDataStart;
        // The new size is the larger of double the pending bytes or pending plus size. Example:
        // length 10, start 4, end 9, size 3 gives pending 5 and max(10, 8) = 10. That is not above
        // 10, so the same array is compacted in place and 5 bytes of room open up.
        int max = Math.max(pending * 2, size + pending);
        byte[] buffer = this.sampleData;
        if (max > buffer.length) {
            buffer = new byte[max];
        }
        // System.arraycopy handles overlapping ranges within one array correctly, which the
        // in-place case depends on.
        System.arraycopy(this.sampleData, this.sampleDataStart, buffer, 0, pending);
        this.sampleDataStart = 0;
        this.sampleDataEnd = pending;
        this.sampleData = buffer;
    }

    @Override
    public final void a(q1.p data, int length, int part) {
        if (this.decoder == null) {
            this.delegate.a(data, length, part);
            return;
        }
        // With a decoder, the length bytes are appended after sampleDataEnd, and part is not used.
        ensureBufferCapacity(length);
        data.e(this.sampleData, this.sampleDataEnd, length);
        this.sampleDataEnd += length;
    }

    @Override
    public final void b(long timeUs, int flags, int size, int offset, i0_2 cryptoData) {
        if (this.decoder == null) {
            this.delegate.b(timeUs, flags, size, offset, cryptoData);
            return;
        }
        q1.b_2.f(cryptoData == null, "DRM on subtitles is not supported");
        // The sample is the size bytes that end offset bytes before sampleDataEnd. Example: end
        // 100, offset 10, size 40 gives start 50 and end 90. Bytes 90 to 100 stay pending for the
        // next sample, and any pending bytes before 50 are dropped.
        int sampleStart = (this.sampleDataEnd - offset) - size;
        this.decoder.decode(this.sampleData, sampleStart, size, OutputOptions.DEFAULT, new w1.c_2(this, timeUs, flags));
        int sampleEnd = sampleStart + size;
        this.sampleDataStart = sampleEnd;
        // When nothing is left pending, both indices go back to 0, so later writes reuse the array
        // from its start without a copy.
        if (sampleEnd == this.sampleDataEnd) {
            this.sampleDataStart = 0;
            this.sampleDataEnd = 0;
        }
    }

    @Override
    public final int d(n1.h dataReader, int length, boolean allowEndOfInput) {
        try {
            if (this.decoder == null) {
                return this.delegate.d(dataReader, length, allowEndOfInput);
            }
            ensureBufferCapacity(length);
            // The reader may return fewer than length bytes; only the bytes actually read advance
            // sampleDataEnd.
            int read = dataReader.read(this.sampleData, this.sampleDataEnd, length);
            if (read != -1) {
                this.sampleDataEnd += read;
                return read;
            }
            // -1 is returned only when the caller allows end of input; otherwise EOFException
            // reports that more data was required.
            if (allowEndOfInput) {
                return -1;
            }
            throw new EOFException();
        } catch (Throwable thrown) {
            // The EOFException above and any exception from the reader or delegate leave unchanged
            // through sneakyThrow. The throw statement itself is never reached, because
            // sneakyThrow always throws.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception that the overridden method does not declare.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
