package com.lenovo.diagnostics.network;

import com.lenovo.diagnostics.models.SystemInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the warranty service, at the address that LenovoDiagnosticRestClient uses.
 */
public class ESupportClient {

    /**
     * Asks the warranty service about a serial. Any failure gives a SystemInfo built from null,
     * whose success is false.
     */
    public SystemInfo getSystemInfo(String sn) {
        HttpURLConnection connection = null;
        try {
            connection = LenovoDiagnosticRestClient.open("/warranty/" + URLEncoder.encode(sn, "UTF-8"));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
            }
            return new SystemInfo(new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return new SystemInfo(null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
