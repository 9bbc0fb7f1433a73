/*
 * Sends a text body by HTTP POST and returns the reply as a string, through one shared instance
 * that holds no state.
 */
package com.miralix.android.divvydrive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WebRequest {
    private static WebRequest instance;

    public static WebRequest getInstance() {
        if (instance == null) {
            instance = new WebRequest();
        }
        return instance;
    }

    /**
     * Posts param as UTF-8 text and returns the reply body; "" on any failure.
     */
    public String makeWebServiceCall(String url, String param) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body is declared as UTF-8 text, matching the encoding param is written in below.
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(param.getBytes(StandardCharsets.UTF_8));
            outputStream.close();
            // Only 2xx replies are read: after integer division 404 gives 4 and 301 gives 3, both
            // returning "".
            if (connection.getResponseCode() / 100 != 2) {
                return "";
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream cevap = new ByteArrayOutputStream();
            byte[] tampon = new byte[8192];
            int okunan;
            while ((okunan = inputStream.read(tampon)) != -1) {
                cevap.write(tampon, 0, okunan);
            }
            inputStream.close();
            // An empty 2xx body and any failure both give "", so callers cannot tell them apart.
            return cevap.toString("UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
