/*
 * Immutable record of one movie that keeps its id, title, poster and image URLs, year, runtime,
 * details and rating as plain strings.
 */
package app.movies;

/**
 * One entry of the movies grid (peliculas).
 */
public class Movie {
    public final String movieId;
    public final String title;
    public final String posterUrl;
    public final String imageUrl;
    public final String releaseYear;
    public final String runtime;
    public final String details;
    public final String rating;

    /**
     * Stores each argument unchanged; nothing is parsed or checked, so null or empty values pass
     * straight through.
     */
    public Movie(String movieId, String title, String posterUrl, String imageUrl, String releaseYear, String runtime, String details, String rating) {
        this.movieId = movieId;
        this.title = title;
        this.posterUrl = posterUrl;
        this.imageUrl = imageUrl;
        this.releaseYear = releaseYear;
        this.runtime = runtime;
        this.details = details;
        this.rating = rating;
    }
}
