/*
 * Sends one HTTP request per call() and returns its status code with at most one line of response
 * text as an NxResponse. Builder gathers the URL, method, POST body, timeouts and up to two custom
 * headers, and build() copies them into a new request. call() gets a configured connection from
 * initConnection, connects, hands it to requestPost or requestGet depending on the method, then
 * disconnects. An IOException anywhere in that path is logged and call() returns null.
 */
package com.callalin.nexonanalyticssdk.network;

import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Can only be created through Builder because the constructor is private; each call() opens a
 * fresh connection from the stored settings.
 */
public class NxRequest implements Callable<NxResponse> {
    /**
     * Holds the method strings passed to setRequestMethod; Builder starts at GET and post()
     * switches it to POST.
     */
    public interface Type {
        String POST = "POST";
        String GET = "GET";
    }

    private URL url;
    /**
     * Written to the connection only when the method is POST.
     */
    private String postData;
    private String method;

    /**
     * Header name and value, added only when the name is non-null.
     */
    private String apiKey;
    private String apiValue;

    private String extraKey;
    private String extraValue;

    /**
     * Values are in milliseconds, as HttpURLConnection expects; Builder defaults both to 30000,
     * which is 30 seconds.
     */
    private int readTimeout;
    private int connectionTimeout;

    @Override
    public NxResponse call() {

        // Stays null when an exception is thrown before a response is built, or when the method
        // matches neither constant.
        NxResponse response = null;
        try {
            HttpURLConnection con = initConnection();
            con.connect();
            if( method == Type.POST ){
                response = requestPost(con);
            }
            else if ( method == Type.GET ){
                response = requestGet(con);
            }
            con.disconnect();  // http 접속 해제.
        } catch (ProtocolException e) {
            NxLogcat.e("NxRequest.call(), Protocol error : " + e.getMessage());
        } catch (IOException e) {
            NxLogcat.e("NxRequest.call(), IOException : " + e.getMessage());
        }
        return response;
    }

    /**
     * Settings are applied in order: the JSON content type, method and timeouts, then POST
     * streaming, then the custom headers. setRequestProperty replaces an earlier value, so a
     * custom header named "Content-type" overrides the JSON one.
     */
    public HttpURLConnection initConnection() {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Content-type", "application/json; charset=utf-8");
            con.setRequestMethod(method);
            con.setReadTimeout(readTimeout);
            con.setConnectTimeout(connectionTimeout);
        } catch (IOException e) {
            NxLogcat.e("initConnection, IOException : " + e.getMessage());
        }

        if (method == Type.POST) {
            con.setDoOutput(true);
            // A chunk length of 0 asks for the default chunk size, so the body is streamed without
            // declaring its length first.
            con.setChunkedStreamingMode(0);
        }

        if( apiKey != null ){
            con.setRequestProperty(apiKey, apiValue);
        }

        if( extraKey != null ){
            con.setRequestProperty(extraKey, extraValue);
        }

        return con;
    }

    /**
     * Writes postData and reads the status. A 200 returns a null body because the success body is
     * never read; any other code keeps the first line of the error stream.
     */
    public NxResponse requestPost(HttpURLConnection con) throws IOException {
        int responseCode = 0;

        OutputStream out = con.getOutputStream();

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        writer.write(postData);
        // BufferedWriter holds characters until flushed; without this, getResponseCode would
        // complete the request without the body.
        writer.flush();

        InputStream in = null;
        BufferedReader reader = null;

        String body = null;

        // 요청 실패시에만 에러 데이터 읽기.
        responseCode = con.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            in = con.getErrorStream();
            // Only the first line of the error body is kept; an error with no error stream leaves
            // body null.
            if (in != null) {
                reader = new BufferedReader(new InputStreamReader(in));
                body = reader.readLine();
            }
        }

        // Streams are closed only after the status and error line have been read.
        NxUtils.close(in);
        NxUtils.close(reader);
        NxUtils.close(writer);

        return new NxResponse(responseCode, body);
    }

    /**
     * Reads the first line of the input stream on 200, or of the error stream otherwise. For
     * example, a 200 with two lines of JSON returns only the first line, and an error with no
     * error stream returns null text.
     */
    public NxResponse requestGet(HttpURLConnection con) throws IOException {
        int responseCode = con.getResponseCode();
        InputStream in;
        if (responseCode == HttpURLConnection.HTTP_OK) {
            in = con.getInputStream();
        } else {
            in = con.getErrorStream();
        }

        BufferedReader reader = null;
        String line = null;
        if (in != null) {
            reader = new BufferedReader(new InputStreamReader(in));
            line = reader.readLine();
        }

        NxUtils.close(in);
        NxUtils.close(reader);

        return new NxResponse(responseCode, line);
    }

    /**
     * Copies the builder's values, so changing the builder afterwards does not affect this
     * request.
     */
    private NxRequest(Builder builder) {
        this.url = builder.url;
        this.postData = builder.postData;
        this.method = builder.method;
        this.readTimeout = builder.readTimeout;
        this.connectionTimeout = builder.connectionTimeout;

        this.apiKey = builder.apiKey;
        this.apiValue = builder.apiValue;

        this.extraKey = builder.extraKey;
        this.extraValue = builder.extraValue;
    }

    /**
     * url(...) must be called before the request runs, because initConnection opens the connection
     * from it.
     */
    public static class Builder{
        private URL url;
        private String postData;
        private String method = NxRequest.Type.GET;

        private String apiKey;
        private String apiValue;

        private String extraKey;
        private String extraValue;

        private int readTimeout = 30000;
        private int connectionTimeout = 30000;


        /**
         * The string is parsed here, so a malformed URL throws at build time rather than inside
         * call().
         */
        public Builder url(String url) throws MalformedURLException {
            this.url = new URL(url);
            return this;
        }

        public Builder connectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * Sets the body and the POST method together; the builder offers no way back to GET.
         */
        public Builder post(String postData) {
            this.postData = postData;
            this.method = NxRequest.Type.POST;
            return this;
        }

        /**
         * A second call replaces the earlier pair, so only one such header is kept.
         */
        public Builder apiKey(String apiKey, String apiValue){
            this.apiKey = apiKey;
            this.apiValue = apiValue;
            return this;
        }

        /**
         * Also kept as a single pair and replaced by a later call.
         */
        public Builder extraHeader(String extraKey, String extraValue){
            this.extraKey = extraKey;
            this.extraValue = extraValue;
            return this;
        }

        public NxRequest build() {
            NxRequest request = new NxRequest(this);

            return request;
        }
    }
}
