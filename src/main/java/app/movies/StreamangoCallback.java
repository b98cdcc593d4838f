/*
 * Parses a fetched page's player setup for mp4 sources, passes the first one containing v/d/ or
 * ending in .flv to the resolver's listener as an https URL, and otherwise calls onFailure.
 */
package app.movies;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamangoCallback implements Network.HttpTask.HttpCallback {

    public final StreamResolver resolver;

    public StreamangoCallback(StreamResolver streamResolver) {
        this.resolver = streamResolver;
    }

    @Override
    public void onResponse(int statusCode, String result) {
        // Extracts the mp4 source URL from the page's player setup
        Pattern urlMatcher = Pattern.compile("type:\"video/mp4\",src:[\"|']([^\"']*)[\"|']");
        Matcher matcher = urlMatcher.matcher(result);

        while (matcher.find()) {
            for (int i = 1; i < matcher.groupCount()+1; i++) {
                if (matcher.group(i).contains("v/d/") || matcher.group(i).endsWith(".flv")) {
                    // Backslashes are dropped first, so \/\/ becomes //, and prepending https:
                    // then turns a value that starts with // into a full URL.
                    this.resolver.listener.onResolved(Uri.parse("https:" + matcher.group(i).replace("\\", "")));
                    return;
                }
            }
        }

        // Reached only when no match qualifies, including an empty page.
        this.resolver.listener.onFailure();
    }
}
