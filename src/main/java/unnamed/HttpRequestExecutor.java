/*
 * Performs one blocking HTTP exchange described by a RequestConfig and returns the response body
 * as a String. send builds the query string and opens an HttpURLConnection with a 5 s connect
 * timeout and a 10 s read timeout. It applies headers through setHeaders, writes a text or binary
 * body for POST, and reads the reply with readStream. Status codes 200, 201, 202 and 204 count as
 * success; any other status reads the error stream and throws HttpException carrying that text.
 */
package unnamed;

import com.andriod.lib.exceptions.HttpException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class HttpRequestExecutor {

    public static final String TAG = "c3";

    /**
     * Taken from the request when the request provides one; otherwise set lazily to a
     * RequestCallback on the first call to send.
     */
    public ResultCallback<String> responseParser;
    public final RequestConfig request;

    public HttpRequestExecutor(RequestConfig request) {
        this.request = request;
        if (request.getResponseParser() != null) {
            responseParser = request.getResponseParser();
        }
    }

    /**
     * Sends the request and returns the response body.
     * A non-success status code raises an HttpException carrying the error body.
     */
    public final String send() throws IOException {
        InputStream in = null;
        String resultString = null;

        if (responseParser == null) {
            responseParser = new RequestCallback(this);
        }

        // Only values are URL-encoded; keys are appended as given. Example: q="a b" then n="1"
        // yields "?q=a+b&n=1", because the '&' test passes only once the builder holds more than
        // the leading '?'. Entry order follows the map's iteration order.
        StringBuilder query = new StringBuilder();
        if (!request.queryParams.isEmpty()) {
            query.append("?");
            for (Map.Entry<String, String> entry : request.queryParams.entrySet()) {
                if (query.length() > 1) {
                    query.append("&");
                }
                query.append(String.format("%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8")));
            }
        }

        URL url = new URL(request.url + query.toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);

        // Headers and the method are set before getOutputStream or getResponseCode, because those
        // calls connect and HttpURLConnection then rejects further changes.
        setHeaders(connection);

        connection.setRequestMethod(request.method.toString());

        if (request.method == HttpMethod.POST) {
            connection.setDoOutput(true);
            if (request.contentType != null) {
                connection.setRequestProperty("Content-Type", request.contentType);
            }

            // Kind 0 means a text body, written in the platform default charset, and a null text
            // sends a POST with no body. Any other kind sends the raw bytes.
            if (request.body.kind == 0) {
                if (request.body.text != null) {
                    OutputStream os = connection.getOutputStream();
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(os);
                    outputStreamWriter.write(request.body.text);
                    outputStreamWriter.flush();
                }
            } else {
                // binary
                if ("application/x-gzip".equalsIgnoreCase(request.contentType)) {
                    connection.setRequestProperty("Content-Encoding", "gzip");
                }

                if (request.body.bytes != null) {
                    byte[] bytesData = request.body.bytes;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(bytesData.length);
                    bos.write(bytesData);
                    bos.writeTo(connection.getOutputStream());
                    bos.flush();
                }
            }
        }

        // getResponseCode sends the request and waits for the status, so a connect or read timeout
        // can surface here as an IOException.
        int responseCode = connection.getResponseCode();
        Logger.log(TAG, "Request statuscode: " + responseCode  + " url: " + request.url);
        boolean responseOK = (responseCode == HttpURLConnection.HTTP_OK ||
                responseCode == HttpURLConnection.HTTP_CREATED ||
                responseCode == HttpURLConnection.HTTP_NO_CONTENT ||
                responseCode == HttpURLConnection.HTTP_ACCEPTED);

        if (!responseOK) {
            InputStream error = connection.getErrorStream();
            resultString = readStream(new BufferedInputStream(error));

            Logger.log(TAG, "httperror: " + responseCode + " - " + resultString);

            throw new HttpException(responseCode, resultString);
        }

        in = connection.getInputStream();
        // A 204 response carries no body, so the result is an empty string.
        resultString = readStream(new BufferedInputStream(in));

        return resultString;
    }

    public void setHeaders(HttpURLConnection connection) {
        // The user-agent template receives the current Unix time in seconds.
        String userAgent = String.format(Locale.US, UserAgentStrings.USER_AGENT_FORMAT, System.currentTimeMillis() / 1000);
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("App-Key", request.appKey);
        // The TOTP code is zero-padded to eight digits; for example, 4321 becomes "00004321".
        connection.setRequestProperty("X-TOTP", String.format(Locale.US, "%08d", TotpGenerator.generateCode(request.totpSecret)));
        connection.setRequestProperty("X-GL-VERSION", "3.0.19");
        connection.setRequestProperty("X-OS", "ANDROID");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Charset", "utf-8");
        // Locale strings are given hyphens, so en_US becomes en-US.
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
    }

    /** Reads the whole body and closes the stream; a failed read throws. */
    public String readStream(InputStream in) throws IOException {
        StringBuilder result = new StringBuilder();
        String line;

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab"; bytes are
            // decoded in the platform default charset.
            while((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return result.toString();
    }

}
