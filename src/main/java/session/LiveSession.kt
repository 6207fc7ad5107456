package session

import ads.player.CompanionController
import ads.player.ObserverRegistrar
import ads.player.StreamController
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

/**
 * Process-wide state: the managed event this phone was enrolled in by a court link, and the
 * companion remote session that lets the platform wake this device and make it go live.
 */
object LiveSession {
    @JvmField var managedEvent = false
    @JvmField var eventName: String? = null
    @JvmField var publishUrl: String? = null

    @JvmField var appContext: Context? = null
    /** The screen that takes remote actions and reports status; null when none is in front. */
    @JvmField var controller: CompanionController? = null
    @JvmField var streamController: StreamController? = null
    @JvmField var connection: Connection? = null
    @JvmField var active = false
    @JvmField var status = "ready"
    @JvmField var phase = "idle"
    @JvmField var streamRequested = false
    /** Relay address (tcp://host:port) from the setting playcam.relay_url; blank means no relay. */
    @JvmField var streamUrl = ""
    @JvmField var streamKey = ""
    @JvmField var token: String? = null

    var listener: CompanionController?
        get() = controller
        set(value) {
            controller = value
        }

    @JvmStatic
    fun isStartUri(uri: Uri): Boolean = isManagedEventUri(uri)

    /**
     * A court link playcam://event?publish=<box address>&name=<event name> puts the app in
     * managed-event mode; anything else is left alone.
     */
    @JvmStatic
    fun isManagedEventUri(uri: Uri): Boolean {
        if (uri.scheme != "playcam" || uri.host != "event") return false
        val publish = uri.getQueryParameter("publish")?.trim()
        if (publish.isNullOrEmpty()) return false
        managedEvent = true
        publishUrl = publish
        eventName = uri.getQueryParameter("name")?.trim()?.ifEmpty { null }
        return true
    }

    /** Readies the remote session for this stream key and device token. */
    @JvmStatic
    fun prepare(context: Context, key: String, deviceToken: String) {
        val app = context.applicationContext
        appContext = app
        streamKey = key
        token = deviceToken
        streamUrl = System.getProperty("playcam.relay_url", "").trim()
        if (streamController == null) {
            streamController = StreamController()
            connection = Connection()
            Handler(Looper.getMainLooper()).post(ObserverRegistrar())
        }
    }

    class Connection {
        fun connect() {
            active = true
            streamRequested = true
            if (streamUrl.isNotBlank()) streamController?.begin(streamUrl, streamKey)
        }

        fun disconnect() {
            streamRequested = false
            streamController?.end()
        }
    }
}
