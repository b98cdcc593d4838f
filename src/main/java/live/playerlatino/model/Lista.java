/*
 * Holds a list entry with a title, poster, id and active flag. It implements Parcelable so it can
 * be passed between components. Only id is final; title, poster and active can change after
 * construction.
 */
package live.playerlatino.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Lista implements Parcelable {
    public String title;
    public String poster;
    public final String id;
    public boolean active;

    public Lista(String title, String poster, String id, boolean active) {
        this.title = title;
        this.poster = poster;
        this.id = id;
        this.active = active;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(poster);
        dest.writeString(id);
        // Parcel has no boolean writer here, so the flag is written as 1 or 0, and any nonzero
        // byte is read back as true.
        dest.writeByte((byte) (active ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them: title, poster, id, then
     * the active byte.
     */
    public Lista(Parcel in) {
        title = in.readString();
        poster = in.readString();
        id = in.readString();
        active = in.readByte() != 0;
    }

    /**
     * Android needs this static CREATOR to rebuild Lista objects and arrays from a Parcel.
     */
    public static final Creator<Lista> CREATOR = new Creator<Lista>() {
        @Override
        public Lista createFromParcel(Parcel in) {
            return new Lista(in);
        }

        @Override
        public Lista[] newArray(int size) {
            return new Lista[size];
        }
    };


}
