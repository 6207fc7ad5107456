/*
 * Contract for session managers. prepare and release default to no-ops, and the other three
 * methods must be implemented. DUMMY is a single shared UnencryptedDrmSessionManager, implicitly
 * public static final as an interface field.
 */
package drm;

import android.os.Looper;

import n1.p;

import w1.k_2;

public interface DrmSessionManager {
    default void prepare() {}

    default void release() {}

    public static final UnencryptedDrmSessionManager DUMMY = new UnencryptedDrmSessionManager();

    l0.g_2 acquireSession(DrmEventDispatcher drmEventDispatcher, p format);

    int getCryptoType(p format);

    void setPlayer(Looper looper, k_2 playerId);
}
