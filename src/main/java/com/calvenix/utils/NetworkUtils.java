/*
 * Sends a blocking HTTP POST through one shared OkHttp client and returns the response body as
 * text.
 */
package com.calvenix.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtils {

    private static final OkHttpClient client = new OkHttpClient();

    // posts the form and returns the answer's body text
    public static String postRequest(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        // This blocks the calling thread, and the try block closes the response once its body is
        // read.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
