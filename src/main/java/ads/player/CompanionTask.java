/*
 * Four shared zero-argument tasks read or drive the companion session held in LiveSession,
 * selected by kind. Kind 0 returns a status JSON: the bound controller's status, or an idle
 * placeholder when there is none. Either way it is stamped with the current phase and, if it lacks
 * meta, given the app version, the device model and, when an app context exists, battery level and
 * thermal state. Kinds 1 and 2 start or stop the bound controller and do nothing without one; any
 * other kind returns the phase.
 */
package ads.player;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.google.gson.JsonObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import session.LiveSession;

/**
 * Zero-argument tasks on the companion session; {@code kind} selects status, start, stop or phase.
 */
public final class CompanionTask extends Lambda implements Function0 {
    public static final CompanionTask statusTask;
    public static final CompanionTask startTask;
    public static final CompanionTask stopTask;
    public static final CompanionTask phaseTask;
    /**
     * Selects the branch in invoke; the four static instances use 0 to 3.
     */
    public final int kind;

    static {
        statusTask = new CompanionTask(0, 0);
        startTask = new CompanionTask(0, 1);
        stopTask = new CompanionTask(0, 2);
        phaseTask = new CompanionTask(0, 3);
    }

    /**
     * arity is passed to Lambda; every instance here uses 0, matching Function0.
     */
    public CompanionTask(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                CompanionController controller = LiveSession.controller;
                JsonObject status = controller != null ? controller.getStatus() : null;
                if (status == null) {
                    status = new JsonObject();
                    JsonObject live = new JsonObject();
                    live.addProperty("streaming", Boolean.FALSE);
                    live.addProperty("status", "idle");
                    status.add("live", live);
                }
                // Set on every call, so the session phase overwrites any phase value the
                // controller's status carried.
                status.addProperty("phase", LiveSession.phase);
                // A controller-supplied meta object is kept as is; device data is gathered only
                // when none exists.
                if (!status.has("meta")) {
                    JsonObject meta = new JsonObject();
                    meta.addProperty("appVersion", "1.3.3");
                    String deviceLabel = Build.MODEL;
                    // Build.MODEL can be null; an empty label keeps the property a string.
                    if (deviceLabel == null) {
                        deviceLabel = "";
                    }
                    meta.addProperty("deviceLabel", deviceLabel);
                    Context context = LiveSession.appContext;
                    if (context != null) {
                        try {
                            Object systemService = context.getSystemService(Context.BATTERY_SERVICE);
                            BatteryManager batteryManager = null;
                            if (systemService instanceof BatteryManager) {
                                batteryManager = (BatteryManager) systemService;
                            }
                            if (batteryManager != null) {
                                int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                                // Only 0 to 100 is kept; a negative value such as -1, or anything
                                // above 100, leaves out the battery property.
                                Integer battery = capacity < 0 || capacity >= 101 ? null : Integer.valueOf(capacity);
                                if (battery != null) {
                                    meta.addProperty("battery", battery);
                                }
                            }
                        } catch (Throwable th) {
                            // Battery probing failures are swallowed so status is still returned;
                            // the thermal probe runs in its own try and is unaffected.
                            ResultKt.createFailure(th);
                        }
                        try {
                            Object systemService = context.getSystemService(Context.POWER_SERVICE);
                            if (!(systemService instanceof PowerManager)) {
                                systemService = null;
                            }
                            PowerManager powerManager = (PowerManager) systemService;
                            if (powerManager != null) {
                                int currentThermalStatus = powerManager.getCurrentThermalStatus();
                                // Maps NONE to nominal, LIGHT and MODERATE to fair, SEVERE to
                                // serious, and every other status, such as CRITICAL or SHUTDOWN,
                                // to critical.
                                String thermal = currentThermalStatus != PowerManager.THERMAL_STATUS_NONE ? currentThermalStatus != PowerManager.THERMAL_STATUS_LIGHT ? currentThermalStatus != PowerManager.THERMAL_STATUS_MODERATE ? currentThermalStatus != PowerManager.THERMAL_STATUS_SEVERE ? "critical" : "serious" : "fair" : "fair" : "nominal";
                                meta.addProperty("thermal", thermal);
                            }
                        } catch (Throwable th2) {
                            ResultKt.createFailure(th2);
                        }
                    }
                    status.add("meta", meta);
                }
                return status;
            case 1:
                CompanionController companionController3 = LiveSession.controller;
                if (companionController3 != null) {
                    companionController3.start();
                }
                return Unit.INSTANCE;
            case 2:
                CompanionController companionController4 = LiveSession.controller;
                if (companionController4 != null) {
                    companionController4.stop();
                }
                return Unit.INSTANCE;
            // Kind 3 and any unexpected kind return the phase unchanged.
            default:
                return LiveSession.phase;
        }
    }
}
