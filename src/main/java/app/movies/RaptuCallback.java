/*
 * Pulls a JSON-style "file":"..." entry ending in .mp4 or .flv from a host page, strips its
 * backslashes and reports it to the resolver's listener, or reports failure when there is none.
 * After a link is reported, a getJSON call found in the page becomes a follow-up request whose
 * answer is ignored.
 */
package app.movies;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RaptuCallback implements Network.HttpTask.HttpCallback {
    public final StreamResolver resolver;

    public RaptuCallback(StreamResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onResponse(int i, final String response) {
        Matcher m = Pattern.compile("file\":\"([^\"]*)\"").matcher(response);

        while (m.find()) {
            for (int c = 1; c < m.groupCount() + 1; c++) {
                if (m.group(c).endsWith(".mp4") || m.group(c).endsWith(".flv")) {
                    // JSON escapes slashes, so a\/v.mp4 becomes a/v.mp4 once backslashes are
                    // removed.
                    resolver.listener.onResolved(Uri.parse(m.group(c).replace("\\", "")));
                    int start = response.indexOf("getJSON");
                    if (start > 0) {
                        // Skips the seven letters of getJSON plus the next four characters; the
                        // text up to the next double quote becomes the query, followed by 0.
                        start += 11;
                        int end = response.indexOf("\"", start);
                        if (end < 0)
                            end = response.indexOf("\"", start);
                        String url = "https://www.raptu.com/?" + response.substring(start, end) + "0";

                        // These go into resolver.headers itself, the same map the follow-up task
                        // is given, so they stay set for any later request that uses it.
                        resolver.headers.put("X-Requested-With", "XMLHttpRequest");
                        resolver.headers.put("Accept", "application/json, text/javascript, */*; q=0.01");
                        Network.HttpTask task = new Network.HttpTask(url, new Network.HttpTask.HttpCallback() {
                            @Override
                            public void onResponse(int i, String response) {
                            }
                        });
                        task.delaySeconds = 10;
                        task.headers = resolver.headers;
                        task.execute();
                    }
                    return;

                }
            }
        }

        resolver.listener.onFailure();
    }
}
