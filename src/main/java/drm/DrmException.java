/*
 * IOException that keeps its cause plus an int error code; UnencryptedDrmSessionManager builds one
 * with code 6001 around a DrmUnsupportedException.
 */
package drm;

import java.io.IOException;

public final class DrmException extends IOException {
    public final int errorCode;

    public DrmException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }
}
