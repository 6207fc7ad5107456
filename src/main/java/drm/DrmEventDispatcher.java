/*
 * Forwards each event to every holder in a shared listener list, tagged with one window index and
 * period id. Each dispatch method walks the list, takes each holder's b as the listener, and
 * passes the holder's a to q1.v_2.w together with a new event object. That object is built from
 * this dispatcher, the listener and the event arguments. The list comes from the caller, and this
 * class only reads it.
 */
package drm;

import app.scoreboard.handlers.a0_2;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import v1.i0_2;

import app.media.b0_2;
import app.media.c0_2;
import app.media.d0_2;
import app.media.q_2;
import app.media.v_2;
import app.media.z_2;

public final class DrmEventDispatcher {
    public final z_2 mediaPeriodId;
    /**
     * The list is shared, not copied. Iterating a CopyOnWriteArrayList sees a snapshot, so holders
     * added or removed during a dispatch cause no exception and do not change the current pass.
     */
    public final CopyOnWriteArrayList listenerAndHandlers;
    public final int windowIndex;

    public DrmEventDispatcher(CopyOnWriteArrayList copyOnWriteArrayList, int windowIndex, z_2 mediaPeriodId) {
        this.listenerAndHandlers = copyOnWriteArrayList;
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }

    public void dispatchKeysLoaded(v_2 extractorError) {
        Iterator it = this.listenerAndHandlers.iterator();
        while (it.hasNext()) {
            c0_2 listenerHolder = (c0_2) it.next();
            Object listener = listenerHolder.b;
            q1.v_2.w(listenerHolder.a, new a0_2(this, listener, extractorError, 8));
        }
    }

    /**
     * The listener must be a d0_2, or the cast throws ClassCastException; the same holds for the
     * restored and acquired events. Keys-loaded and error dispatch pass the listener without a
     * cast.
     */
    public void dispatchKeysRemoved(q_2 extractorInput, v_2 extractorError) {
        Iterator it = this.listenerAndHandlers.iterator();
        while (it.hasNext()) {
            c0_2 listenerHolder = (c0_2) it.next();
            Object listener = listenerHolder.b;
            // The trailing int differs per event: 0 here, 2 for restored and 1 for acquired. It is
            // the only thing that tells these three otherwise identical calls apart.
            q1.v_2.w(listenerHolder.a, new b0_2(this, (d0_2) listener, extractorInput, extractorError, 0));
        }
    }

    public void dispatchKeysRestored(q_2 extractorInput, v_2 extractorError) {
        Iterator it = this.listenerAndHandlers.iterator();
        while (it.hasNext()) {
            c0_2 listenerHolder = (c0_2) it.next();
            Object listener = listenerHolder.b;
            q1.v_2.w(listenerHolder.a, new b0_2(this, (d0_2) listener, extractorInput, extractorError, 2));
        }
    }

    public void dispatchSessionAcquired(q_2 extractorInput, v_2 extractorError) {
        Iterator it = this.listenerAndHandlers.iterator();
        while (it.hasNext()) {
            c0_2 listenerHolder = (c0_2) it.next();
            Object listener = listenerHolder.b;
            q1.v_2.w(listenerHolder.a, new b0_2(this, (d0_2) listener, extractorInput, extractorError, 1));
        }
    }

    public void dispatchSessionManagerError(q_2 extractorInput, v_2 extractorError, IOException error, boolean canceled) {
        Iterator it = this.listenerAndHandlers.iterator();
        while (it.hasNext()) {
            c0_2 listenerHolder = (c0_2) it.next();
            Object listener = listenerHolder.b;
            // The IOException and the canceled flag travel in the event object, alongside the two
            // arguments shared with the other dispatch methods.
            q1.v_2.w(listenerHolder.a, new i0_2(this, listener, extractorInput, extractorError, error, canceled, 1));
        }
    }
}
