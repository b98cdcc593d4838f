/*
 * Callback that ignores the response; its StreamParser argument is discarded.
 */
package app.movies;

public class NoopCallback implements Network.HttpTask.HttpCallback {

    public NoopCallback(StreamParser parser) {
    }

    @Override
    public void onResponse(int statusCode, String response) {
    }
}
