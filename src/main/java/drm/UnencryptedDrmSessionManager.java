/*
 * Handles formats by whether their q is null. A null q means acquireSession returns null and the
 * crypto type is 0. Any other format gets crypto type 1, and acquireSession returns a new l0.g_2
 * built with a DrmException of code 6001 around DrmUnsupportedException. setPlayer ignores its
 * arguments.
 */
package drm;

import android.os.Looper;

import n1.p;

import w1.k_2;

public final class UnencryptedDrmSessionManager implements DrmSessionManager {
    @Override
    public final l0.g_2 acquireSession(DrmEventDispatcher drmEventDispatcher, p format) {
        if (format.q == null) {
            return null;
        }
        return new l0.g_2(23, new DrmException(new DrmUnsupportedException(), 6001));
    }

    @Override
    public final int getCryptoType(p format) {
        return format.q != null ? 1 : 0;
    }

    @Override
    public final void setPlayer(Looper looper, k_2 playerId) {
    }
}
