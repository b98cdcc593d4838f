/*
 * Holds one playable entry that StreamAdapter shows as a row. id, url, title, image, group and
 * nextTitle are fixed at construction, while subtitle and favorite can change.
 */
package app.movies;

public class StreamItem {
    public final String id;
    public final String url;
    public final String title;
    public final String image;
    public final String group;
    public final String nextTitle;
    public String subtitle;
    /**
     * Flipped by the row's favorite button, which writes the same change to the favorites table;
     * the shorter constructor starts it at false.
     */
    public boolean favorite;

    public StreamItem(String id, String url, String title, String image, String subtitle, String group, String nextTitle) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.image = image;
        this.subtitle = subtitle;
        this.group = group;
        this.nextTitle = nextTitle;
        this.favorite = false;
    }

    public StreamItem(String id, String url, String title, String image, String subtitle, String group, String nextTitle, boolean favorite) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.image = image;
        this.subtitle = subtitle;
        this.group = group;
        this.nextTitle = nextTitle;
        this.favorite = favorite;
    }
}
