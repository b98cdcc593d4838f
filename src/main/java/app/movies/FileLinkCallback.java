/*
 * Scans a host page for a direct video link written as a file: entry and passes the first one
 * ending in .mp4 or .flv to the resolver's listener. If the page has no such link but holds a
 * packed eval(function...) script, that script is posted as form field js to a second HttpTask,
 * and its answer is searched the same way. When a link is found and the page also holds a certain
 * cgi download link, that link is requested with the resolver's headers and its answer ignored.
 * The listener's onFailure is called when neither path yields a link.
 */
package app.movies;

import android.net.Uri;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileLinkCallback implements Network.HttpTask.HttpCallback {
    public final StreamResolver resolver;

    public FileLinkCallback(StreamResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onResponse(int i, final String response) {
        // The pattern has one group, so the inner loop only checks group 1; for example file:
        // 'a/v.mp4' yields a/v.mp4. The quote classes also accept a | character.
        Matcher m = Pattern.compile("file: ?[\"|']([^\"']*)[\"|']").matcher(response);

        while (m.find()) {
            for (int c = 1; c < m.groupCount() + 1; c++) {
                if (m.group(c).endsWith(".mp4") || m.group(c).endsWith(".flv")) {
                    // The link is reported before the follow-up request, which does not change the
                    // result, and the method returns either way.
                    resolver.listener.onResolved(Uri.parse(m.group(c)));

                    int start = response.indexOf("http://streamin.to/cgi-bin/index_dl.cgi");
                    // The follow-up link must start after index 0 and ends at the next single
                    // quote, or at the next double quote when there is no single quote.
                    if (start > 0) {
                        int end = response.indexOf("'", start);
                        if (end < 0)
                            end = response.indexOf("\"", start);
                        // A link without a closing quote is not followed
                        if (end < 0)
                            return;
                        String url = response.substring(start, end);
                        Network.HttpTask task = new Network.HttpTask(url, new Network.HttpTask.HttpCallback() {
                            @Override
                            public void onResponse(int i, String response) {
                            }
                        });
                        task.delaySeconds = 70;
                        task.headers = resolver.headers;
                        task.execute();
                    }
                    return;
                }
            }
        }

        // Packed script: send it to be unpacked and look for the file link there
        Matcher m1 = Pattern.compile("eval\\(function(.*)\\)").matcher(response);
        // Only the first packed script is used, since the loop body returns on every path.
        while (m1.find()) {
            try {
                // The whole match, from eval( to the last ) on that line, is URL-encoded as UTF-8
                // and sent as js=...
                Network.HttpTask task = new Network.HttpTask("unpack", new Network.HttpTask.HttpCallback() {
                    @Override
                    public void onResponse(int i, String response) {
                        Matcher m = Pattern.compile("file: ?[\"|']([^\"']*)[\"|']").matcher(response);
                        // Only the first file: entry in the answer is checked; without one ending
                        // in .flv or .mp4 the listener gets onFailure.
                        if (m.find()) {
                            for (int c = 1; c < m.groupCount() + 1; c++) {
                                if (m.group(c).endsWith(".flv") || m.group(c).endsWith(".mp4")) {
                                    resolver.listener.onResolved(Uri.parse(m.group(c)));
                                    return;
                                }
                            }
                        }
                        resolver.listener.onFailure();
                    }
                }, "js=" + URLEncoder.encode(m1.group(0), "UTF-8"), 0);
                task.execute();
            } catch (Exception e) {
                // Any exception while building or starting the request is reported as a failure,
                // and the method then returns.
                resolver.listener.onFailure();
            }
            // The unpack answer reports the result
            return;
        }
        // Reached when the page has neither a file link nor a packed script.
        resolver.listener.onFailure();
    }
}
