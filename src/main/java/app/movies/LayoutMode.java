/*
 * StreamAdapter inflates the large row for LISTA and grid cells otherwise.
 */
package app.movies;

public enum LayoutMode {
    LISTA,
    GRID;
}
