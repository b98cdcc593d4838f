package app.movies.model;

/**
 * One entry of the series grid (series rows: id, name, subtitle, poster, backdrop).
 */
public class Serie {
    public final String id;
    public final String name;
    public final String subtitle;
    public final String poster;
    public final String backdrop;
    // Sixth value; SeriesFragment passes "10" and nothing reads it.
    public final String rating;

    public Serie(String id, String name, String subtitle, String poster, String backdrop, String rating) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.poster = poster;
        this.backdrop = backdrop;
        this.rating = rating;
    }
}
