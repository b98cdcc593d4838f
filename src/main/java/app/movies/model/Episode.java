package app.movies.model;

/**
 * One episode of a series: its id, "Name 01x03" title and the URL that is played.
 */
public class Episode {
    public final String id;
    public final String title;
    public final String url;

    public Episode(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }
}
