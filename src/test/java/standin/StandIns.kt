package standin

import com.lorrinia.scoreboard3.data.platform.PlatformApiClient
import standin.box.BoxServer
import standin.platform.PlatformServer

/**
 * The stand-ins the tests run against, started once per class loader. The platform sets the app's
 * `playcam.platform_url` setting, so touch [platform] before the app's platform code first runs.
 */
object StandIns {
    val platform: PlatformServer by lazy {
        PlatformServer.start(0).also {
            System.setProperty("playcam.platform_url", it.url())
            check(PlatformApiClient.BASE_URL == it.url()) { "PlatformApiClient was loaded before the stand-in started" }
        }
    }
    /** On port 80: the app reads the box's HTTP address from the publish URL's host alone (urls.UrlParts). */
    val box: BoxServer by lazy { BoxServer.start(80) }
}
