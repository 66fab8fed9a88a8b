/*
 * Holds the table and column names of the app's database, together with the zero-based index at
 * which each column is read from a cursor. The constants are package-visible, so query code in
 * this package can use them. As an SQLiteOpenHelper it defines no schema: onCreate does nothing
 * and onUpgrade only calls onCreate.
 */
package com.dalsanex.android.mpm.guidedutri.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Tables et colonnes de la base de données de l'application
 */
public class SqliteMpm extends SQLiteOpenHelper {

    //Nom des tables
    static String TABLE_WASTE = "dechets";
    /**
     * Unlike the column constants, the table names are not final.
     */
    static String TABLE_PAVS = "pavs";
    static String TABLE_ACTIONS = "actions";
    static String TABLE_TYPE_ACTION = "type_action";
    static String TABLE_UPDATE_DATE = "derniere_recup_de_guide";
    static String TABLE_GAMME = "gammes";
    static String TABLE_NEWS = "news";
    static String TABLE_ENC = "encouragements";

    //Colonnes de "dechets"
    static final String COL_WASTE_ID = "id";
    /**
     * Each NUM_COL_ value is the cursor index used to read that column, so it must match the
     * column order of the query's result; a wrong index quietly reads another column's value.
     */
    static final int NUM_COL_WASTE_ID = 0;

    static final String COL_WASTE_LABEL = "libelle";
    static final int NUM_COL_WASTE_LABEL = 1;

    static final String COL_WASTE_FK_FAMILY = "fk_family";
    static final int NUM_COL_WASTE_FK_FAMILY = 2;

    static final String COL_WASTE_DESC = "description";
    static final int NUM_COL_WASTE_DESC = 3;

    static final String COL_WASTE_FAMILY_NAME = "family_name";
    static final int NUM_COL_WASTE_FAMILY_NAME = 4;


    //Colonnes de "pavs"
    static final String COL_PAVS_ID = "id";
    /**
     * The pavs indexes do not follow declaration order: address 0, id 1, infobulle 2, cp 3, city
     * 4, lat 5, lng 6, pav_type 7, proximite 8, name 9, opening_hours 10, fk_action 11.
     */
    static final int NUM_COL_PAVS_ID = 1;

    static final String COL_PAVS_TYPE = "pav_type";
    static final int NUM_COL_PAVS_TYPE = 7;

    static final String COL_PAVS_LNG = "lng";
    static final int NUM_COL_PAVS_LNG = 6;

    static final String COL_PAVS_LAT = "lat";
    static final int NUM_COL_PAVS_LAT = 5;

    static final String COL_PAVS_ADDRESS = "address";
    static final int NUM_COL_PAVS_ADDRESS = 0;

    static final String COL_PAVS_CITY = "city";
    static final int NUM_COL_PAVS_CITY = 4;

    static final String COL_PAVS_CP = "cp";
    static final int NUM_COL_PAVS_CP = 3;

    static final String COL_PAVS_NAME = "name";
    static final int NUM_COL_PAVS_NAME = 9;

    static final String COL_PAVS_PROXIMITE = "proximite";
    static final int NUM_COL_PAVS_PROXIMITE = 8;

    static final String COL_PAVS_OPENING = "opening_hours";
    static final int NUM_COL_PAVS_OPENING = 10;

    static final String COL_PAVS_FK_ACTION = "fk_action";
    static final int NUM_COL_PAVS_FK_ACTION = 11;

    static final String COL_PAVS_INFOBULLE = "infobulle";
    static final int NUM_COL_PAVS_INFOBULLE = 2;


    //Colonnes de "actions"
    static final String COL_ACTIONS_LABEL = "libelle";
    /**
     * The actions indexes are also out of declaration order: priority is read at 4, before
     * group_id at 5.
     */
    static final int NUM_COL_ACTIONS_LABEL = 0;

    static final String COL_ACTIONS_ACTION_ID = "action_id";
    static final int NUM_COL_ACTIONS_ACTION_ID = 1;

    static final String COL_ACTIONS_INFO_BULLE = "infobulle";
    static final int NUM_COL_ACTIONS_INFO_BULLE = 2;

    static final String COL_ACTIONS_FK_ID_LOI = "fk_id_texte_loi";
    static final int NUM_COL_ACTIONS_FK_ID_LOI = 3;

    static final String COL_ACTIONS_GROUP_ID = "group_id";
    static final int NUM_COL_ACTIONS_GROUP_ID = 5;

    static final String COL_ACTIONS_PRIORITY = "priority";
    static final int NUM_COL_ACTIONS_PRIORITY = 4;

    static final String COL_ACTIONS_WASTE_ID = "waste_id";
    static final int NUM_COL_ACTIONS_WASTE_ID = 6;

    //Colonnes de "type_action"
    static final String COL_TYPE_ACTION_LABEL = "libelle";
    static final int NUM_COL_TYPE_ACTION_LABEL = 0;

    static final String COL_TYPE_ACTION_TYPE = "type";
    static final int NUM_COL_TYPE_ACTION_TYPE = 1;

    //Colonnes de "derniere_recup_de_guide"
    static final String COL_UPDATE_DATE_ID = "id";
    /**
     * Each index pair for this table is read as 0 then 1.
     */
    static final int NUM_COL_UPDATE_DATE_ID = 0;

    static final String COL_UPDATE_DATE_DATE = "date";
    static final int NUM_COL_UPDATE_DATE_DATE = 1;

    //Colonnes de "gammes"
    static final String COL_GAMME_ID = "id";
    static final int NUM_COL_GAMME_ID = 0;

    /**
     * The name column of "gammes" is "nom", read at index 1.
     */
    static final String COL_GAME_NAME = "nom";
    static final int NUM_COL_GAME_NAME = 1;

    //Colonnes de "news"
    static final String COL_NEWS_ID = "id";
    /**
     * The news columns are read in declaration order, from id at 0 to text at 6.
     */
    static final int NUM_COL_NEWS_ID = 0;

    static final String COL_NEWS_TITLE = "title";
    static final int NUM_COL_NEWS_TITLE = 1;

    static final String COL_NEWS_ALIAS = "alias";
    static final int NUM_COL_NEWS_ALIAS = 2;

    static final String COL_NEWS_CREATE = "created";
    static final int NUM_COL_NEWS_CREATE = 3;

    static final String COL_NEWS_PUBLISH_UP = "publish_up";
    static final int NUM_COL_NEWS_PUBLISH_UP = 4;

    static final String COL_NEWS_PUBLISH_DOWN = "publish_down";
    static final int NUM_COL_NEWS_PUBLISH_DOWN = 5;

    static final String COL_NEWS_TEXT = "text";
    static final int NUM_COL_NEWS_TEXT = 6;

    //Colonnes de "encouragements"
    static final String COL_ENC_ID = "enc_id";
    /**
     * The encouragements columns are read in declaration order, from enc_id at 0 to borne_sup at
     * 3.
     */
    static final int NUM_COL_ENC_ID = 0;

    static final String COL_ENC_MESSAGE = "message";
    static final int NUM_COL_ENC_MESSAGE = 1;

    static final String COL_ENC_BORNE_INF = "borne_inf";
    static final int NUM_COL_ENC_BORNE_INF = 2;

    static final String COL_ENC_BORNE_SUP = "borne_sup";
    static final int NUM_COL_ENC_BORNE_SUP = 3;


    /**
     * The name, cursor factory and version are passed unchanged to SQLiteOpenHelper.
     */
    SqliteMpm(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Does nothing, so a new file opened through this helper is left with no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegates to the empty onCreate, so a version increase changes nothing in the schema.
        onCreate(db);

    }

}
