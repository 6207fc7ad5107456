package ads.player;

import com.google.gson.JsonObject;

/**
 * Controller of the companion session.
 */
public interface CompanionController {
    /** Current status as JSON, or null. */
    JsonObject getStatus();

    /**
     * Push a snapshot to the controller.
     */
    void pushSnapshot(JsonObject snap);

    /**
     * Apply an inbound action with its payload.
     */
    void dispatchAction(JsonObject payload, String action);

    /** Start the controller. */
    void start();

    /** Stop the controller. */
    void stop();
}
