/*
 * Performs one HTTP GET or POST as a Callable, so it can be handed to an executor and return an
 * NxResponse. That response holds the status code and, when the server sends any, one line of
 * response text. A Builder gathers the URL, method, body, timeouts and up to two custom headers,
 * and build copies them into a new request. call opens the connection, applies those settings,
 * connects and then hands off to requestPost or requestGet. Network failures are logged and give a
 * null result instead of an exception.
 */
package com.callalin.nexonanalyticssdk;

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
 * Request of log information
 */
class NxRequest implements Callable<NxResponse> {
    /**
     * Always one of the two Type constants, because the Builder only ever assigns Type.GET or
     * Type.POST; this is why call can compare it by reference.
     */
    private String method;
    private String apiKey, apiValue, extraKey, extraValue;
    private URL url;
    private String postData;
    private int readTimeout;
    private int connectionTimeout;

    public interface Type {
        String POST = "POST";
        String GET = "GET";
    }

    /**
     * ProtocolException is a subclass of IOException, so it must be caught first to log its own
     * message. In both cases the method returns null, and it also returns null when the method
     * matches neither constant.
     */
    @Override
    public NxResponse call() {
        NxResponse result = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-type", "application/json; charset=utf-8");
            urlConnection.setRequestMethod(method);
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setConnectTimeout(connectionTimeout);

            if (method == Type.POST) {
                // Output must be enabled before connect for a body to be written. A chunk length
                // of 0 lets HttpURLConnection use its default chunk size, so the body length need
                // not be known in advance.
                urlConnection.setDoOutput(true);
                urlConnection.setChunkedStreamingMode(0);
            }

            // The header is added only when a key was given; its value is passed as it is, even if
            // null.
            if(apiKey != null){
                urlConnection.setRequestProperty(apiKey, apiValue);
            }

            if(extraKey != null){
                urlConnection.setRequestProperty(extraKey, extraValue);
            }
            
            urlConnection.connect();

            if (method == Type.POST) {
                result = requestPost(urlConnection);
            } else if (method == Type.GET) {
                result = requestGet(urlConnection);
            }
            urlConnection.disconnect();
        } catch (ProtocolException e) {
            NxLogcat.e("NxRequest.call(), Protocol error : " + e.getMessage());
        } catch (IOException e) {
            NxLogcat.e("NxRequest.call(), IOException : " + e.getMessage());
        }
        return result;
    }

    /**
     * Writes postData, flushes it, then reads the status code. Only a non-200 reply reads the
     * first line of the error stream, so a 200 reply always comes back with a null message.
     */
    private NxResponse requestPost(HttpURLConnection urlConnection) throws IOException{
        OutputStream os = null;
        BufferedWriter bw = null;
        InputStream is = null;
        BufferedReader br = null;
        int code;
        String message = null;

        os = urlConnection.getOutputStream();
        bw = new BufferedWriter(new OutputStreamWriter(os));
        bw.write(postData);
        bw.flush();

        // 응답 코드 확인하기
        code = urlConnection.getResponseCode();

        if (code != HttpURLConnection.HTTP_OK) {
            is = urlConnection.getErrorStream();
            if (is != null) {
                br = new BufferedReader(new InputStreamReader(is));
                message = br.readLine();
            }
        }

        NxUtils.close(is);
        NxUtils.close(br);
        NxUtils.close(bw);

        return new NxResponse(code, message);
    }

    /**
     * Unlike POST, a 200 reply reads the first line of the normal body. Any other code reads the
     * error stream instead, which can be null and then leaves the message null.
     */
    private NxResponse requestGet(HttpURLConnection urlConnection) throws IOException{
        int responseCode = urlConnection.getResponseCode();
        InputStream inputStream = null;

        if(responseCode == HttpURLConnection.HTTP_OK){
            inputStream = urlConnection.getInputStream();          
        }else{
            inputStream = urlConnection.getErrorStream();
        }

        BufferedReader bufferedReader = null;
        String message = null;
        if (inputStream != null) {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            message = bufferedReader.readLine();
        }
        
        NxUtils.close(inputStream);
        NxUtils.close(bufferedReader);

        return new NxResponse(responseCode, message);
    }

    private NxRequest(Builder builder) {
        url = builder.url;
        postData = builder.postData;
        method = builder.method;
        readTimeout = builder.readTimeout;
        connectionTimeout = builder.connectionTimeout;
        apiKey = builder.apiKey;
        apiValue = builder.apiValue;
        extraKey = builder.extraKey;
        extraValue = builder.extraValue;
    }

    public static class Builder {
        private URL url;
        /**
         * Defaults are GET with 30000 ms read and connect timeouts; calling post switches the
         * method to POST and stores the body.
         */
        private String method = Type.GET;
        private int readTimeout = 30000;
        private int connectionTimeout = 30000;
        private String postData;
        private String apiKey, apiValue, extraKey, extraValue;

        public Builder() {

        }
        public Builder url(String url) throws MalformedURLException{
            this.url = new URL(url);
            return this;
        }

        public Builder connectionTimeout(int time){
            this.connectionTimeout = time;
            return this;
        }

        public Builder readTimeout(int time){
            this.readTimeout = time;
            return this;
        }

        public Builder post(String postData){
            this.postData = postData;
            this.method = Type.POST;
            return this;
        }

        public Builder apiKey(String key, String value){
            this.apiKey = key;
            this.apiValue = value;
            return this;
        }

        /**
         * Only one extra header is held, so a second call replaces the first.
         */
        public Builder extraHeader(String key, String value){
            this.extraKey = key;
            this.extraValue = value;
            return this;
        }
        public NxRequest build() {
            return new NxRequest(this);
        }
    }
}
