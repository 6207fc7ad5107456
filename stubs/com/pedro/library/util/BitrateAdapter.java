// Stand-in for RootEncoder's com.pedro.library.util.BitrateAdapter (adaptive bitrate), written from the app's callers:
// fed the measured send rate each second, it suggests 20% less when the link falls clearly (over 10%) behind the current
// bitrate, and 10% more (up to the maximum) when it keeps up; each new suggestion goes to the listener.
package com.pedro.library.util;

public class BitrateAdapter {
    public interface Listener {
        void onBitrateAdapted(int bitrate);
    }

    private final Listener listener;
    private int maxBitrate, bitrate;

    public BitrateAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setMaxBitrate(int bitrate) {
        this.maxBitrate = bitrate;
        this.bitrate = bitrate;
    }

    public void adaptBitrate(long actualBitrate) {
        int next = actualBitrate < bitrate * 0.9 ? (int) (bitrate * 0.8) : Math.min(maxBitrate, (int) (bitrate * 1.1));
        if (next != bitrate) {
            bitrate = next;
            listener.onBitrateAdapted(next);
        }
    }
}
