/*
 * Scans a fetched page for HTML source tags and hands the first URL ending in mp4 or .flv to the
 * resolver's listener, or calls onFailure when none qualifies.
 */
package app.movies;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RapidVideoCallback implements Network.HttpTask.HttpCallback {
    public final StreamResolver resolver;

    public RapidVideoCallback(StreamResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onResponse(int i, String response) {

        // The pattern has one capture group, so the inner loop runs once per match.
        Matcher m = Pattern.compile("source src=[\"|']([^\"']*)[\"|']").matcher(response);
        while (m.find()) {
            for (int c = 1; c < m.groupCount() + 1; c++) {
                if (m.group(c).endsWith("mp4") || m.group(c).endsWith(".flv")) {
                    // Backslashes are removed before parsing, so an escaped path written with \/
                    // becomes a plain /.
                    resolver.listener.onResolved(Uri.parse(m.group(c).replace("\\", "")));
                    return;
                }
            }
        }
        resolver.listener.onFailure();
    }
}
