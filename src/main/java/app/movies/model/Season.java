package app.movies.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A season ("Temporada N") and its episodes.
 */
public class Season {
    public final String name;
    public final List<Episode> episodes = new ArrayList<>();

    public Season(String name) {
        this.name = name;
    }
}
