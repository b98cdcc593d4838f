/*
 * Shared listener that tells MainActivity the search view closed and returns false, so the view
 * still runs its default closing.
 */
package app.movies;

import androidx.appcompat.widget.SearchView;

import live.playerlatino.MainActivity;

public final class SearchCloseListener implements SearchView.OnCloseListener {
    public static final SearchCloseListener INSTANCE = new SearchCloseListener();

    private SearchCloseListener() {}

    @Override
    public final boolean onClose() {
        MainActivity.onSearchClosed();
        return false;
    }
}
