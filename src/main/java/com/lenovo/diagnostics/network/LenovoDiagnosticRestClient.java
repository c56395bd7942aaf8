/*
 * Sends GET requests to the codes service and hands each parsed response to a callback. start
 * creates one worker thread, and request queues work on it only while the worker exists, so calls
 * made before start or after stop are dropped without a callback. Each queued request opens its
 * connection through open, parses the body with a Reader and posts a non-null result to the main
 * looper. A failure is logged and no callback is made. ESupportClient reuses open, so both clients
 * reach the same address with the same timeouts.
 */
package com.lenovo.diagnostics.network;

import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.util.Log;

import com.lenovo.diagnostics.models.Code;
import com.lenovo.diagnostics.util.JsonUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Client of the codes service. Requests run on a worker between start and stop, and a callback is
 * called on the main thread, only when its request succeeded.
 */
public class LenovoDiagnosticRestClient {
    /**
     * The system property that holds the services' address, shared with ESupportClient.
     */
    public static final String SERVER_PROPERTY = "diagnostics.server";
    /**
     * Used when SERVER_PROPERTY is unset.
     */
    private static final String DEFAULT_SERVER = "http://localhost:8080";
    /**
     * Applied separately to connecting and to each read, so a stalled request ends in an exception
     * after about 10 s.
     */
    private static final int TIMEOUT_MS = 10000;

    public interface VersionCallback {
        void onVersion(String version);
    }

    public interface CodesCallback {
        void onCodes(List<Code> codes);
    }

    /**
     * Parses one response body; a null result means there is nothing to deliver.
     */
    private interface Reader<T> {
        T read(JsonReader reader) throws Exception;
    }

    /**
     * Null while stopped; it is read and written only under this object's lock, in start, stop and
     * request.
     */
    private ExecutorService worker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The property is read on every call, so a change to it takes effect at the next request.
     */
    public static String serverUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /**
     * Opens a GET request to path on the services' address. A status other than 200 throws.
     */
    static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // getResponseCode sends the request and waits for the status line, so the timeouts already
        // apply here.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
        }
        return connection;
    }

    public synchronized void start() {
        // A second start keeps the existing worker, so queued requests keep their order.
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void stop() {
        if (worker != null) {
            // shutdownNow interrupts the running request and drops the queued ones, so none of
            // their callbacks run.
            worker.shutdownNow();
            worker = null;
        }
    }

    public void getVersion(VersionCallback callback) {
        request("/codes/version", JsonUtils::readVersionResponse, callback::onVersion);
    }

    public void getCodes(String localeCode, CodesCallback callback) {
        // The locale code is appended as given, e.g. "en_US" gives /codes/en_US.
        request("/codes/" + localeCode, JsonUtils::readCodeArray, callback::onCodes);
    }

    private synchronized <T> void request(String path, Reader<T> reader, Consumer<T> callback) {
        if (worker == null) {
            // Not started: the request is dropped without logging.
            return;
        }
        worker.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = open(path);
                T result;
                try (JsonReader json = new JsonReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    result = reader.read(json);
                }
                if (result != null) {
                    // The whole body has already been read, so the callback later runs on the main
                    // thread with a complete result.
                    mainHandler.post(() -> callback.accept(result));
                }
            } catch (Exception e) {
                // Every failure lands here, including a status other than 200, a parse error and
                // an interruption by stop.
                Log.w("RestClient", "Request " + path + " failed: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
