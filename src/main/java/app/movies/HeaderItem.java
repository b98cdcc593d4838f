/*
 * Holds the title of a full-width section header in the channel grid.
 */
package app.movies;

public class HeaderItem {
    public final String title;

    public HeaderItem(String title) {
        this.title = title;
    }
}
