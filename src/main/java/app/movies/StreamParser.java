/*
 * Final stage of playlist loading: parses the M3U text into StreamItems, attaches guide subtitles
 * from the database, puts favorites first in the loader's shared list and updates the views. An
 * #EXTINF line gives the name and logo, #EXTVLCOPT lines and '|' suffixes collect headers, and the
 * next non-comment line is the stream URL. When the playlist has no title, one is resolved and a
 * follow-up request is sent.
 */
package app.movies;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.movies.db.ListaDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import live.playerlatino.MainActivity;
import live.playerlatino.R;

public class StreamParser implements Network.HttpTask.HttpCallback {

    public final EpgLoader loader;
    public final ListaDatabase database;

    public StreamParser(EpgLoader loader, ListaDatabase database) {
        this.loader = loader;
        this.database = database;
    }

    @Override
    public void onResponse(int statusCode, String response) {
        // Hides the spinner first, so it also disappears on error responses.
        loader.progressBar.setVisibility(View.GONE);
        List<StreamItem> parsed = new ArrayList<>();

        try {
            String[] lines = response.split("\n");
            String headers = "";
            String channelName = "";
            String logoUrl = "";
            boolean expectingUrl = false;
            // Counts entries from 1 in file order; the count is the first StreamItem argument.
            int count = 0;

            for (String line : lines) {
                if (line.trim().isEmpty()) {
                    continue;
                }

                if (line.startsWith("#EXTINF")) {
                    expectingUrl = true;

                    Matcher m = Pattern.compile(".*name=\"([^\"]*)\".*$").matcher(line);
                    // name="..." wins; the text after the last comma is used only when no name
                    // attribute matched. For example, #EXTINF:-1 logo="l.png",News gives the name
                    // News and the logo l.png.
                    channelName = m.matches() ? m.replaceAll("$1") : "";

                    m = Pattern.compile(".*logo=\"([^\"]*)\".*$").matcher(line);
                    // Lines without a logo attribute get a fixed default image URL.
                    logoUrl = m.matches() ? m.replaceAll("$1") : "http://puu.sh/maUKo/8e150a92a0.png";

                    m = Pattern.compile(".*,(.*)$").matcher(line);
                    if (m.matches() && channelName.isEmpty()) {
                        channelName = m.replaceAll("$1");
                    }
                } else if (line.startsWith("#EXTVLCOPT")) {
                    // Option lines with no '=' are skipped, and option keys other than these two
                    // add nothing.
                    int eqIdx = line.indexOf("=");
                    if (eqIdx <= -1) {
                        continue;
                    }
                    // Option name follows the "#EXTVLCOPT:" prefix
                    String key = line.substring(11, eqIdx);
                    String value = line.substring(eqIdx + 1);
                    // For example, #EXTVLCOPT:http-user-agent=X adds "User-Agent:X" plus CRLF;
                    // headers build up until the next URL line.
                    if (key.equals("http-referrer")) {
                        headers = headers + "Referer:" + value + "\r\n";
                    } else if (key.equals("http-user-agent")) {
                        headers = headers + "User-Agent:" + value + "\r\n";
                    }
                } else if (expectingUrl) {
                    // Extra headers may be appended to the URL after '|'
                    if (line.contains("|")) {
                        // Each segment after the URL becomes a header with every '=' turned into
                        // ':', so "u|Referer=x" yields the URL "u" and the header "Referer:x".
                        String[] parts = line.split("\\|");
                        for (int p = 1; p < parts.length; p++) {
                            headers = headers + parts[p].replace("=", ":") + "\r\n";
                        }
                        line = line.substring(0, line.indexOf("|"));
                    }
                    // Only reached right after an #EXTINF; a URL line without one is skipped,
                    // because expectingUrl is then false.
                    StreamItem item = new StreamItem(
                            String.valueOf(++count),
                            line,
                            channelName,
                            logoUrl,
                            "",
                            headers,
                            ""
                    );
                    parsed.add(item);
                    expectingUrl = false;
                    // Options and '|' headers belong to this entry only
                    headers = "";
                }
            }
        } catch (Exception ignored) {
        }

        // A parse error stops the loop but keeps the items already collected. Favorites go in at
        // insertPos, so they stay at the top in file order; the rest are appended.
        int insertPos = 0;
        for (StreamItem item : parsed) {
            // The guide lookup uses the lowercased, trimmed title, matching the lowercase names
            // EpgLoader stored.
            item.subtitle = database.getSubtitle(item.title.toLowerCase().trim());

            // The match is exact and case-sensitive against the stored names.
            if (loader.fragment.streamNames.contains(item.title)) {
                item.favorite = true;
                loader.items.add(insertPos, item);
                insertPos++;
            } else {
                loader.items.add(item);
            }
        }

        TextView errorText = loader.rootView.findViewById(R.id.textView1);
        // Any status other than 200 shows the error text and returns before the adapter is
        // notified or published.
        if (statusCode == 200) {
            // A 200 response with no stream entries shows the same text view with its layout text.
            if (loader.items.size() == 0) {
                errorText.setVisibility(View.VISIBLE);
            } else {
                // Only untitled playlists: the resolveTitle result becomes the title. A null
                // result falls back to fetchTitle; otherwise a toast reports the stream count and
                // a request to the "externa" path is sent, with its response ignored.
                if (loader.fragment.playlist.title.isEmpty()) {
                    String title = database.resolveTitle(
                            loader.fragment.playlist.poster,
                            loader.fragment.playlist.id,
                            false
                    );
                    loader.fragment.playlist.title = title;

                    if (loader.fragment.playlist.title == null) {
                        loader.fragment.playlist.title = database.fetchTitle(loader.fragment.playlist.id);
                    } else {
                        Toast.makeText(
                                loader.fragment.getActivity(),
                                "Lista guardada: " + loader.items.size() + " streams.",
                                Toast.LENGTH_LONG
                        ).show();
                        new Network.HttpTask(
                                Network.baseUrl + "externa?" + loader.fragment.playlist.id,
                                new NoopCallback(this)
                        ).execute(new String[0]);
                    }
                    // The adapter's list id follows the new title, whichever branch set it.
                    loader.adapter.listId = loader.fragment.playlist.title;
                }
            }
        } else {
            errorText.setText("Error 404: Lista no existente o no disponible");
            errorText.setVisibility(View.VISIBLE);
            return;
        }

        loader.adapter.notifyDataSetChanged();
        // Publishes this adapter through a static MainActivity field after notifying it.
        MainActivity.tvAdapter = loader.adapter;
    }
}
