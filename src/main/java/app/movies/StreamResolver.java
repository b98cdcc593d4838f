package app.movies;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class StreamResolver {
    public ResolveListener listener;
    public Uri uri;
    /**
     * Shared with the callbacks: their follow-up requests use this map, and RaptuCallback adds to
     * it.
     */
    public Map<String, String> headers;

    public StreamResolver(Uri uri, ResolveListener listener) {
        headers = new HashMap<>();
        this.uri = uri;
        this.listener = listener;
        String host = this.uri.getHost();
        if (host.startsWith("www."))
            host = host.substring(4);

        // Copied while the field is still empty, so the headers added below go only to this first
        // page request.
        Map<String, String> headers = new HashMap<>();
        headers.putAll(this.headers);

        switch (host) {
            case "gamovideo.com":
            case "streamin.to":
                headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp," +
                        "image/apng,*/*;q=0.8");
                headers.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");
                Network.HttpTask task = new Network.HttpTask(this.uri.toString(), new FileLinkCallback(this));
                task.headers = headers;
                task.execute();

                break;
            case "rapidvideo.com":
                headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp," +
                        "image/apng,*/*;q=0.8");
                headers.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");
                task = new Network.HttpTask(this.uri.toString(), new RapidVideoCallback(this));
                task.headers = headers;
                task.execute();

                break;
            case "streamango.com":
                headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp," +
                        "image/apng,*/*;q=0.8");
                headers.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");
                task = new Network.HttpTask(this.uri.toString(), new StreamangoCallback(this));
                task.headers = headers;
                task.execute();
                break;
            case "raptu.com":
                headers.remove("Referer");
                task = new Network.HttpTask(this.uri.toString(), new RaptuCallback(this));
                task.headers = headers;
                task.execute();
                break;
            default:
                // Called synchronously, so the listener must be ready before the resolver is
                // constructed.
                listener.onResolved(this.uri);
        }
    }

    public interface ResolveListener {
        void onResolved(Uri uri);
        void onFailure();
    }
}
