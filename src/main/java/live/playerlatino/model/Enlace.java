/*
 * Holds a link as a label, URL and server name, all fixed at construction. It implements
 * Parcelable so it can travel in Intents or Bundles and be rebuilt through CREATOR.
 */
package live.playerlatino.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Enlace implements Parcelable {
    public final String label;
    public final String url;
    public final String server;

    public Enlace(String label, String url, String server) {
        this.label = label;
        this.url = url;
        this.server = server;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcels have no field names, so these writes must stay in the same order as the reads in
        // the Parcel constructor.
        parcel.writeString(label);
        parcel.writeString(url);
        parcel.writeString(server);
    }

    public Enlace(Parcel in) {
        label = in.readString();
        url = in.readString();
        server = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild Enlace objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Enlace> CREATOR = new Parcelable.Creator<Enlace>() {
        @Override
        public Enlace createFromParcel(Parcel in) {
            return new Enlace(in);
        }

        @Override
        public Enlace[] newArray(int size) {
            return new Enlace[size];
        }
    };
}
