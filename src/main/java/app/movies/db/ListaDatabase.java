package app.movies.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import live.playerlatino.model.Lista;

/**
 * Saved M3U lists ("listas"), favourite streams per list id ("favoritos", list id "0" is the
 * service list) and the channel-name to EPG programme table ("streams", filled from lista_epg).
 */
public class ListaDatabase extends SQLiteOpenHelper {

    private static ListaDatabase instance;

    private final Context context;
    public final SQLiteDatabase database;
    // The "streams" table lives in the same database.
    public final SQLiteDatabase streams;

    public ListaDatabase(Context context) {
        super(context, "listas.db", null, 1);
        this.context = context;
        database = getWritableDatabase();
        streams = database;
    }

    // One instance per application: only a new one needs the context.
    public static synchronized ListaDatabase getInstance(Context context) {
        if (instance == null || context != null && instance.context != context.getApplicationContext()) {
            instance = new ListaDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE listas (lista_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, url TEXT UNIQUE, activa INTEGER)");
        db.execSQL("CREATE TABLE favoritos (lista_id TEXT, stream_id TEXT, PRIMARY KEY (lista_id, stream_id))");
        db.execSQL("CREATE TABLE streams (nombre TEXT, nombre2 TEXT, programa TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves a list. Returns its new id, or null when a list with this URL is already saved.
     */
    public String add(String name, String url, boolean active) {
        if (fetchTitle(url) != null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("nombre", name);
        values.put("url", url);
        values.put("activa", active ? 1 : 0);
        return String.valueOf(database.insert("listas", null, values));
    }

    public String resolveTitle(String name, String url, boolean active) {
        return add(name, url, active);
    }

    /**
     * Id of the saved list with this URL, or null.
     */
    public String fetchTitle(String url) {
        Cursor cursor = database.rawQuery("SELECT lista_id FROM listas WHERE url = ?", new String[]{url});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every saved list as Lista(id, name, url, active).
     */
    public ArrayList<Lista> getListas() {
        ArrayList<Lista> listas = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT lista_id, nombre, url, activa FROM listas ORDER BY lista_id", null);
        try {
            while (cursor.moveToNext()) {
                listas.add(new Lista(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1));
            }
        } finally {
            cursor.close();
        }
        return listas;
    }

    public ArrayList<Lista> getAll() {
        return getListas();
    }

    /**
     * Marks the list with this id active and every other list inactive.
     */
    public void setDefault(String listId) {
        database.execSQL("UPDATE listas SET activa = CASE WHEN lista_id = ? THEN 1 ELSE 0 END", new Object[]{listId});
    }

    public void addFavorite(String listId, String streamId) {
        ContentValues values = new ContentValues();
        values.put("lista_id", listId);
        values.put("stream_id", streamId);
        database.insertWithOnConflict("favoritos", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void add(String listId, String streamId) {
        addFavorite(listId, streamId);
    }

    /**
     * Favourite stream ids of a list: channel ids for the service list "0", stream names for M3U
     * lists.
     */
    public ArrayList<String> getItemIds(String listId) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT stream_id FROM favoritos WHERE lista_id = ?", new String[]{listId});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public ArrayList<String> getNames(String listId) {
        return getItemIds(listId);
    }

    /**
     * Stores the programme of a channel known under one or two (lower-case) names; name2 may be
     * empty.
     */
    public void insert(String name, String name2, String programme) {
        ContentValues values = new ContentValues();
        values.put("nombre", name);
        values.put("nombre2", name2);
        values.put("programa", programme);
        streams.insert("streams", null, values);
    }

    /**
     * Programme of the channel with this (lower-case) name, or "" when there is none.
     */
    public String getSubtitle(String name) {
        Cursor cursor = streams.rawQuery("SELECT programa FROM streams WHERE nombre = ? OR (nombre2 <> '' AND nombre2 = ?)", new String[]{name, name});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}
