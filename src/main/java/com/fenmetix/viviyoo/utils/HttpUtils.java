/*
 * Performs a blocking GET with HttpURLConnection and returns the whole body as a UTF-8 string, or
 * null on a non-200 status or any IOException.
 */
package com.fenmetix.viviyoo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求
 */
public class HttpUtils {

    /**
     * GET 请求，返回 UTF-8 的响应体，请求失败时返回 null
     */
    public static String doGet(String url) {
        HttpURLConnection connection = null;
        try {
            // The cast means the URL must use http or https.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 10 seconds, which surfaces as an IOException and
            // so as a null result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 4096 bytes at a time into memory until end of stream; any charset named in the
            // response headers is not consulted.
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
