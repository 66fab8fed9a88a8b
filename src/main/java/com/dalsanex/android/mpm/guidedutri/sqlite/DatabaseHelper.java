/*
 * Keeps one shared read-only SQLite handle on the database file "mpm". The first getInstance call
 * ensures the file is present by copying the "mpm.sqlite" asset when the stored version preference
 * is not 1 or the file is missing, then opens it read-only. updateDatabase overwrites that same
 * file from another file, but this method does not reopen the handle already held.
 */
package com.dalsanex.android.mpm.guidedutri.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fichier utile à la manipulation de la bdd
 */
public class DatabaseHelper {

    /**
     * Replaced on every getInstance call, so it holds the latest caller's context.
     */
    private Context mContext;
    private SQLiteDatabase mDatabase;
    private static DatabaseHelper instance;

    private static final String PREF_KEY_DB_VERSION = "dbVersion";

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The database is opened only when the instance is first created; later calls reuse
            // the same handle.
            instance = new DatabaseHelper();
            instance.mContext = context;
            instance.openDataBase();
        } else {
            instance.mContext = context;
        }
        return instance;
    }

    /**
     * Ouverture de la BDD
     */
    public void openDataBase() {
        File f = getDbFile(mContext);
        f.exists();

        // Opened read-only, so writes through this handle fail.
        mDatabase = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public File getDbFile(Context context) {
        File dbFile = context.getDatabasePath("mpm");

        // Creates the databases directory so that FileOutputStream can create the file in it.
        dbFile.getParentFile().mkdirs();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Example: on a fresh install the preference reads 0, so the asset is copied and 1 is
        // stored; later calls find 1 and an existing file and skip the copy.
        if (prefs.getInt(PREF_KEY_DB_VERSION, 0) != 1 || !dbFile.exists()) {
            try {
                copyFromAssets("mpm.sqlite", dbFile);
                // Stored only after the copy succeeds; after an IOException the version stays
                // unchanged, so the next call tries the copy again. commit() writes synchronously,
                // before the file is returned.
                prefs.edit().putInt(PREF_KEY_DB_VERSION, 1).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dbFile;
    }

    /**
     * Mise à jour de la BDD avec copie d'un fichier de BD vers le device
     *
     * @param context
     * @param database
     */
    public void updateDatabase(Context context, File database) {
        // Writes to "mpm", the file that openDataBase opens.
        File dbFile = context.getDatabasePath("mpm");

        // Makes sure the databases directory exists before FileOutputStream creates or truncates
        // the target.
        dbFile.getParentFile().mkdirs();

        try {
            copyFromAddress(database, dbFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copie un fichier de BDD vers le device
     *
     * @param address
     * @param dbFile
     * @throws IOException
     */
    public void copyFromAddress(File address, File dbFile) throws IOException {
        try {
            InputStream inputStream = new FileInputStream(address);
            OutputStream outputStream = new FileOutputStream(dbFile);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copie la BDD (fichier assets) vers le device
     *
     * @throws IOException
     */
    public void copyFromAssets(String fileName, File dbFile) throws IOException {
        // Reads the file from the APK's assets folder by name.
        InputStream inputStream = mContext.getAssets().open(fileName);
        OutputStream outputStream = new FileOutputStream(dbFile);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, len);
        }
        inputStream.close();
        outputStream.close();
    }
}
