/*
 * Networking helpers built on AsyncTask. isNetworkDown reports missing connectivity and, on its
 * first call, fills in the shared URL fields that relative requests rely on. HttpTask runs one GET
 * or POST off the main thread, follows redirects itself, reads the body as UTF-8 text and passes
 * the code and body to an HttpCallback on the main thread. ApkDownloadTask saves a file into app
 * storage, then closes its listener's dialog and, on success, opens the package installer and
 * finishes the activity.
 */
package app.movies;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import live.playerlatino.MainActivity;

public final class Network {

    /**
     * These stay empty until isNetworkDown first runs; HttpTask reads baseUrl and query in its
     * constructor, so isNetworkDown must run before any relative request is built.
     */
    public static String siteUrl = "";
    public static String baseUrl;
    public static String domain = "";
    public static String query = "";

    /**
     * Uses the shared MainActivity.activeContext, which must already be set.
     */
    public static boolean isNetworkDown() {
        return isNetworkDown(MainActivity.activeContext);
    }

    public static boolean isNetworkDown(Context context) {
        ConnectivityManager connectionManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        // An empty domain serves as the first-call check, so the defaults are written once and
        // later values are kept.
        if (domain.isEmpty()) {
            baseUrl = "http://app.streamhub.example/app/";
            domain = "streamhub.example";
            siteUrl = "http://app.streamhub.example/";
        }
        // No active network and an active network that is not yet connected both count as down.
        return networkInfo == null || !networkInfo.isConnected();
    }

    /** Decodes a hex string into text. */
    public static String decodeHex(String hexStr) {
        // Parses the hex as one unsigned number and turns its big-endian bytes into text with the
        // default charset.
        return new String(new BigInteger(hexStr, 16).toByteArray());
    }

    /**
     * A raw AsyncTask: doInBackground returns an HttpResponse, which onPostExecute casts back
     * before calling the callback.
     */
    public static class HttpTask extends AsyncTask {

        public HttpCallback callback;
        public String body;
        public int connectTimeout = 0;
        /**
         * Seconds to sleep before connecting; no constructor sets it, so callers assign it after
         * construction.
         */
        public int delaySeconds = 0;
        /**
         * True when the URL was built from a relative path; such requests get one extra header in
         * doInBackground.
         */
        public boolean queryIncluded = false;
        /**
         * Applied after the fixed headers, so an entry with the same name replaces them.
         */
        public Map<String, String> headers;
        public String url;
        /**
         * The last status seen, including after redirects; it stays 0 if the request fails before
         * any response arrives.
         */
        public int responseCode = 0;

        public HttpTask(String url, HttpCallback callback) {
            this(url, callback, "", 0);
        }

        public HttpTask(String url, HttpCallback callback, String body, int connectTimeout) {
            this.url = url;
            this.callback = callback;
            this.body = body;
            this.connectTimeout = connectTimeout;
            // A URL that does not start with the decoded prefix counts as relative: for example,
            // "lista_epg" becomes baseUrl + "lista_epg?" + query.
            String httpPrefix = Network.decodeHex("6874");
            // Relative paths are resolved against the base URL
            if (!this.url.startsWith(httpPrefix)) {
                this.url = Network.baseUrl + this.url + "?" + query;
                this.queryIncluded = true;
            }
        }

        @Override
        public Object doInBackground(Object[] strings) {
            BufferedReader reader;
            StringBuilder responseBody;
            InputStream inputStream = null;
            boolean redirect = false;

            try {
                if (delaySeconds > 0) {
                    Thread.sleep(delaySeconds * 1000);
                }

                HttpURLConnection conn = null;
                URL httpUrl = new URL(url);
                conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setRequestProperty("User-Agent", System.getProperty("http.agent") + " _v4");

                // Only relative requests carry this header; its name and value are decoded at run
                // time.
                if (queryIncluded) {
                    String headerKey = decodeHex("46726f6d");
                    String headerValue = decodeHex("6472") + "4";
                    conn.setRequestProperty(headerKey, headerValue);
                }
                if (connectTimeout > 0) {
                    conn.setConnectTimeout(connectTimeout * 1000);
                }
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        entry.getKey().toLowerCase().contains("user-agent");
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // A non-empty body switches the request to POST, and writing it opens the
                // connection before the status is read.
                if (!body.isEmpty()) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.writeBytes(body);
                    dos.flush();
                }

                // Only 301, 302 and 303 start the redirect loop; every other code, 200 or not,
                // goes straight to reading the body.
                responseCode = conn.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        break;
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        redirect = true;
                        break;
                }

                // Follow redirects manually until a non-redirect response
                while (redirect) {
                    redirect = false;
                    // Each hop opens a new connection to the Location target with automatic
                    // following turned off, so the loop sees every redirect; the first request's
                    // headers and body are not sent again.
                    String newUrl = conn.getHeaderField("Location");
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    conn.setInstanceFollowRedirects(false);
                    responseCode = conn.getResponseCode();
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            break;
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                        case HttpURLConnection.HTTP_SEE_OTHER:
                            redirect = true;
                            break;
                    }
                }

                // For error statuses getInputStream throws, so control lands in the catch and the
                // body comes back empty.
                inputStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                responseBody = new StringBuilder();
                String line = reader.readLine();
                while (line != null) {
                    responseBody.append(line);
                    responseBody.append("\n");
                    line = reader.readLine();
                }
                // Lines are rejoined with \n, so CRLF becomes LF; dropping the final \n keeps a
                // body "a\nb" from gaining a trailing newline.
                if (responseBody.length() > 0) {
                    responseBody.deleteCharAt(responseBody.length() - 1);
                }
                inputStream.close();
                return new HttpResponse(responseCode, responseBody.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure yields the last status code, possibly 0, with an empty body; the
            // exception is only printed.
            return new HttpResponse(responseCode, "");
        }

        @Override
        public void onPostExecute(Object result) {
            HttpResponse resp = (HttpResponse) result;
            callback.onResponse(resp.code, resp.body);
        }

        public class HttpResponse {

            public int code;
            public String body;

            public HttpResponse(int statusCode, String body) {
                this.code = statusCode;
                this.body = body;
            }
        }

        public interface HttpCallback {

            void onResponse(int responseCode, String response);
        }
    }

    /**
     * The listener must be an ApkInstallListener, since onPostExecute casts to it to reach the
     * dialog and the activity.
     */
    public static class ApkDownloadTask extends AsyncTask {

        public ApkDownloadListener listener;
        public String url;
        public String fileName;

        public ApkDownloadTask(String url, String fileName, ApkDownloadListener listener) {
            this.url = url;
            this.listener = listener;
            this.fileName = fileName;
        }

        public interface ApkDownloadListener {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String fileUri = "";
            try {
                URL src = new URL(url);
                InputStream in = new BufferedInputStream(src.openStream());
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int bytesRead;
                // Buffers the whole download in memory in 1 KB chunks, so the file is only written
                // after the download completes.
                while (-1 != (bytesRead = in.read(chunk))) {
                    buffer.write(chunk, 0, bytesRead);
                }
                buffer.close();
                in.close();
                byte[] fileBytes = buffer.toByteArray();
                // Writes into the app's files directory under fileName and replaces any earlier
                // file with that name.
                FileOutputStream fos = MainActivity.activeContext.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                fos.write(fileBytes);
                fos.close();
                // Set only after a successful write; any exception leaves it empty, which
                // onPostExecute treats as failure.
                fileUri = MainActivity.activeContext.getFilesDir() + "/" + fileName;
            } catch (Exception e) {
            }
            return fileUri;
        }

        @Override
        public void onPostExecute(Object result) {
            String fileUri = (String) result;
            // On failure only the dialog closes, and the activity stays open.
            if (fileUri.equals("")) {
                ApkInstallListener installListener = (ApkInstallListener) listener;
                installListener.dialog.dismiss();
                return;
            }
            ApkInstallListener installListener = (ApkInstallListener) listener;
            installListener.dialog.dismiss();
            // Views the saved file as an Android package, which opens the installer; the activity
            // is then finished.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(new File(fileUri)),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installListener.activity.startActivity(intent);
            installListener.activity.finish();
        }
    }
}
