/*
 * Immutable cast-member record: a name, the character played and a photo URL, all as passed.
 */
package app.movies.model;

/**
 * One cast member from TMDB credits.
 */
public class Actor {
    public final String name;
    public final String character;
    public final String photoUrl;

    public Actor(String name, String character, String photoUrl) {
        this.name = name;
        this.character = character;
        this.photoUrl = photoUrl;
    }
}
