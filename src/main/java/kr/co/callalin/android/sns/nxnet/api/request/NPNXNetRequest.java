package kr.co.callalin.android.sns.nxnet.api.request;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;

/**
 * A call of the NX.net API (the config's NXNet server): its parameters posted as a form, its
 * JSON answer read into the result class. The answer comes on the main thread; a call that gets no
 * answer is error 999 (server or system error).
 */
public abstract class NPNXNetRequest {

    /**
     * Given for any exception in exec, such as no connection, an unreadable answer, or getParams
     * throwing.
     */
    private static final int SYSTEM_ERROR = 999;

    private final String path;
    private final Class<? extends NPNXNetResult> resultClass;
    private NPNXNetRequestListener listener;

    protected NPNXNetRequest(String path, Class<? extends NPNXNetResult> resultClass) {
        this.path = path;
        this.resultClass = resultClass;
    }

    public void setListener(NPNXNetRequestListener listener) {
        this.listener = listener;
    }

    protected abstract Map<String, String> getParams();

    /** A successful answer as the caller gets it. */
    protected void onSuccess(NPNXNetResult result) {
    }

    public void execAsync() {
        // Each call gets its own thread. The listener is read only when the result is posted, so
        // it can be set after execAsync as long as that happens before the answer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NPNXNetResult result = exec();
                // The listener always runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete(result);
                        }
                    }
                });
            }
        }, "NXNet" + path).start();
    }

    private NPNXNetResult exec() {
        try {
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, String> param : getParams().entrySet()) {
                form.appendQueryParameter(param.getKey(), param.getValue());
            }
            // With no parameters the encoded query is null, and the call answers error 999.
            byte[] body = form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
            String url = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NXNet).getUrl() + path;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // For codes 400 and above the body is in the error stream. That body is parsed too, so
            // NX.net's own error_code reaches the caller.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // getErrorStream can be null when there is no body. The loop then reads nothing, and
            // empty text goes to the parser.
            for (int read; in != null && (read = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, read);
            }
            connection.disconnect();
            NPNXNetResult result = NXJsonUtil.fromObject(answer.toString("UTF-8"), resultClass);
            // onSuccess sees the result before the caller does, so the token requests can rewrite
            // expires_in first.
            if (result.error_code == 0) {
                onSuccess(result);
            }
            return result;
        } catch (Exception e) {
            ToyLog.e("NX.net call failed: " + path + " " + e);
            // error_description carries the exception text, and error_message is empty.
            return new NPNXNetResult(SYSTEM_ERROR, e.toString(), "");
        }
    }
}
