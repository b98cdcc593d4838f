package app.movies.model;

/**
 * One programme of a channel's EPG (epg/ID rows: hour, programme).
 */
public class EpgItem {
    public final String hour;
    public final String program;

    public EpgItem(String hour, String program) {
        this.hour = hour;
        this.program = program;
    }
}
