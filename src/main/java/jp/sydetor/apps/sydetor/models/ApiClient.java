/*
 * post rebases the URL, sends the request on one shared OkHttpClient, reads the whole body on
 * OkHttp's worker thread and then posts the outcome to the main looper. A network error reaches
 * onFailure with a null response, and an HTTP error status reaches it with the response and an
 * IOException naming the status code.
 */
package jp.sydetor.apps.sydetor.models;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous POST with OkHttp. The callbacks run on the main thread, and a non-2xx answer is a
 * failure. The system property "sydetor.api.base" (for example http://127.0.0.1:8080) replaces
 * the scheme, host and port of every URL posted to.
 */
public class ApiClient {

    public static final String BASE_PROPERTY = "sydetor.api.base";

    /**
     * One client for all requests, so they share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ResponseCallback {
        void onSuccess(Response response, String body);

        void onFailure(Response response, Throwable throwable);
    }

    public static void post(String url, RequestBody body, final ResponseCallback callback) {
        Request request = new Request.Builder().url(rebase(url)).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No response exists on a network failure, so callbacks must accept null
                        // here.
                        callback.onFailure(null, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the main thread, because reading it is blocking I/O;
                // only the text and the status are used afterwards.
                final String text = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isSuccessful is true for codes 200 to 299; for example a 404 reaches
                        // onFailure with the message "HTTP 404".
                        if (response.isSuccessful()) {
                            callback.onSuccess(response, text);
                        } else {
                            callback.onFailure(response, new IOException("HTTP " + response.code()));
                        }
                    }
                });
            }
        });
    }

    private static HttpUrl rebase(String url) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, before any request is
        // made.
        HttpUrl target = HttpUrl.get(url);
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.isEmpty()) {
            return target;
        }
        HttpUrl baseUrl = HttpUrl.get(base);
        // Only the scheme, host and port are swapped, so path and query stay; a base without a
        // port gets its scheme's default port.
        return target.newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build();
    }
}
