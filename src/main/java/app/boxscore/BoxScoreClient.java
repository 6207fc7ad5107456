/*
 * Sends JSON to a scoreboard box with OkHttp and reports the outcome as a BoxResult. postScore
 * wraps a score object with a sender tag and builds a POST for this client's id. execute runs the
 * request synchronously, logs HTTP errors and exceptions, parses a successful body as a JSON
 * object and closes the response.
 */
package app.boxscore;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Talks to a scoreboard box over HTTP. Failures to reach the box or to read
 * its reply come back as a result instead of an exception.
 */
public final class BoxScoreClient {

    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.Companion.parse("application/json; charset=utf-8");
    public final String baseUrl;
    public final String scoreId;
    public final OkHttpClient httpClient;

    public BoxScoreClient(String baseUrl, String scoreId) {
        this.baseUrl = baseUrl;
        this.scoreId = scoreId;
        // Short timeouts and no automatic retry make an unreachable box fail within seconds
        // instead of stalling the caller.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }

    /**
     * Blocks the calling thread; exceptions, but not Errors, come back as failed results.
     */
    public final BoxResult execute(Request request) {
        HttpUrl url = request.url();
        String method = request.method();
        try {
            Response response = httpClient.newCall(request).execute();
            Throwable failure = null;
            try {
                int code = response.code();
                ResponseBody responseBody = response.body();
                // string() reads the whole body and can be called once, so the text is kept for
                // both the log and the parser; a missing body counts as empty.
                String body = responseBody != null ? responseBody.string() : null;
                if (body == null) {
                    body = "";
                }
                if (!response.isSuccessful()) {
                    // Trim whitespace from both ends before quoting the body in the log.
                    int start = 0;
                    int end = body.length() - 1;
                    boolean startFound = false;
                    // Start moves past leading whitespace, then end moves back past trailing
                    // whitespace: for "  err " start stops at 2 and end at 4, giving "err"; a
                    // blank or empty body gives "".
                    while (start <= end) {
                        char ch = body.charAt(!startFound ? start : end);
                        // isSpaceChar adds Unicode spaces such as the no-break space, which
                        // isWhitespace rejects.
                        boolean isSpace = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
                        if (!startFound) {
                            if (!isSpace) {
                                startFound = true;
                            } else {
                                start++;
                            }
                        } else if (!isSpace) {
                            break;
                        } else {
                            end--;
                        }
                    }
                    String trimmed = body.subSequence(start, end + 1).toString();
                    String snippet = trimmed.substring(0, Math.min(300, trimmed.length()));
                    StringBuilder sb = new StringBuilder();
                    sb.append(method);
                    sb.append(' ');
                    sb.append(url);
                    sb.append(" -> HTTP ");
                    sb.append(code);
                    // The separator appears only with body text, so an empty body logs just
                    // method, URL and code.
                    sb.append(snippet.length() > 0 ? " :: ".concat(snippet) : "");
                    Log.w("BoxScore", sb.toString());
                    return new BoxResult(false, null, "box returned " + code);
                }
                JsonObject state;
                try {
                    // Malformed JSON and JSON that is not an object, such as an array, both end up
                    // as null.
                    state = JsonParser.parseString(body).getAsJsonObject();
                } catch (Throwable parseFailure) {
                    state = null;
                }
                if (state == null) {
                    return new BoxResult(false, null, "box sent something unreadable");
                }
                return new BoxResult(true, state, null);
            } catch (Throwable t) {
                // Kept so a close error in finally is attached as suppressed instead of hiding
                // this failure.
                failure = t;
                throw t;
            } finally {
                if (failure != null) {
                    try {
                        response.close();
                    } catch (Throwable closeFailure) {
                        failure.addSuppressed(closeFailure);
                    }
                } else {
                    response.close();
                }
            }
        } catch (Exception cause) {
            // The exception's message becomes the error, with a fixed text when it has none.
            Log.w("BoxScore", method + " " + url + " failed", cause);
            String message = cause.getMessage();
            if (message == null) {
                message = "cannot reach the box";
            }
            return new BoxResult(false, null, message);
        }
    }

    public final BoxResult postScore(JsonObject score) {
        JsonObject root = new JsonObject();
        root.add("score", score);
        root.addProperty("from", "phone");

        Request.Builder builder = new Request.Builder();
        // The id is appended as is, so id 7 gives a path ending in /api/score/7.
        builder.url(baseUrl + "/api/score/" + scoreId);
        String jsonString = root.toString();

        RequestBody jsonBody = RequestBody.create(jsonString, JSON_MEDIA_TYPE);
        builder.method("POST", jsonBody);
        Request request = builder.build();
        return execute(request);
    }

}
