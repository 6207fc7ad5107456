/*
 * Decodes length bytes starting at offset in data, with the given options and a q1.e_2 argument.
 * reset defaults to a no-op, and SubtitleExtractor calls it on each track's decoder.
 */
package subtitle;

public interface SubtitleDecoder {
    void decode(byte[] data, int offset, int length, OutputOptions outputOptions, q1.e_2 cancelable);

    default void reset() {}
}
