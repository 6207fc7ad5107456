package urls;

import android.net.Uri;

import com.lorrinia.scoreboard3.ui.ManagedEventActivity;

import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

/**
 * Reads the box's score address out of a publish address: the box that takes the stream at
 * rtmp://192.168.0.250:1935/court1 takes the score for court1 at http://192.168.0.250.
 */
public final class UrlParts {
    private UrlParts() {
    }

    /** "http://" and the host of the publish address, with no trailing slash; null without a host. */
    public static String baseUrlOf(String publishUrl) {
        String host = Uri.parse(StringsKt.trim((CharSequence) publishUrl).toString()).getHost();
        if (host == null || StringsKt.isBlank(host)) {
            return null;
        }
        return "http://" + host;
    }

    /**
     * The court name the box files the score under, read the same way as the court label: an r=
     * parameter first, else the RTMP path. Null when neither is there.
     */
    public static String scoreIdOf(String publishUrl) {
        String url = StringsKt.trim((CharSequence) publishUrl).toString();
        MatchResult match = ManagedEventActivity.COURT_PARAM_PATTERN.find(url, 0);
        if (match != null) {
            return match.getGroupValues().get(1);
        }
        MatchResult rtmpMatch = ManagedEventActivity.RTMP_PATTERN.find(url, 0);
        if (rtmpMatch != null) {
            String path = rtmpMatch.getGroupValues().get(1);
            if (!StringsKt.isBlank(path)) {
                return path;
            }
        }
        return null;
    }
}
