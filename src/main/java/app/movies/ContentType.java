/*
 * Four content kinds as plain enum constants, with no fields or methods.
 */
package app.movies;

public enum ContentType {
    TV,
    MOVIE,
    SERIE,
    LISTA
}
