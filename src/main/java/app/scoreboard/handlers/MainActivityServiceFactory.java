/*
 * Produces one of two services for the main activity when invoked. Variant 0 creates the platform
 * API client over the activity's token store, and any other variant creates a new DeviceTokenStore
 * for the activity. Each invoke call builds a new object, and nothing is cached here.
 */
package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.data.platform.DeviceTokenStore;
import com.lorrinia.scoreboard3.data.platform.PlatformApiClient;
import com.lorrinia.scoreboard3.ui.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivityServiceFactory extends Lambda implements Function0 {
    public final int variant;
    public final MainActivity activity;

    public MainActivityServiceFactory(MainActivity mainActivity, int i) {
        super(0);
        this.variant = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                PlatformApiClient platformApiClient = PlatformApiClient.INSTANCE;
                return platformApiClient.create(this.activity.getTokenStore());
            default:
                return new DeviceTokenStore(this.activity);
        }
    }
}
