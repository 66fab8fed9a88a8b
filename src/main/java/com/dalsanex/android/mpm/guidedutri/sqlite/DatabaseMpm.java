package com.dalsanex.android.mpm.guidedutri.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dalsanex.android.mpm.guidedutri.Model.Action;
import com.dalsanex.android.mpm.guidedutri.Model.Encouragement;
import com.dalsanex.android.mpm.guidedutri.Model.Gamme;
import com.dalsanex.android.mpm.guidedutri.Model.News;
import com.dalsanex.android.mpm.guidedutri.Model.Pavs;
import com.dalsanex.android.mpm.guidedutri.Model.Waste;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Database manager
 *
 *
 */


public class DatabaseMpm {
	
	/**
	 * Instance
	 */
	private static DatabaseMpm myBdd;
	/**
	 * Holds the context from the most recent getInstance call.
	 */
	public static Context mContext;
	
	private static final String TAG = "Database_Mpm";

	/**
	 * The DB
	 */
	private static SQLiteDatabase bdd;

	/**
	 * Name of the DB
	 */
	private static final String DATA_BASE_NAME = "mpm";

	/**
	 * Version of the DB
	 */
	public static final int DATA_BASE_VERSION = 1;

	/**
	 * The SqliteOpenHelper object
	 */
	private SqliteMpm sqliteMpm;

	/**
	 * Constructor
	 */
	public DatabaseMpm(Context context) {		
		// Creating or opening the database
		this.sqliteMpm = new SqliteMpm(context, DATA_BASE_NAME, null, DATA_BASE_VERSION);
	}

	/**
	 * DB instance
	 * @param context
	 * @return
	 */
	public static DatabaseMpm getInstance(Context context) {
		// The context is replaced on every call. The helper, however, keeps the context passed on
		// the first call.
		DatabaseMpm.mContext = context;
		// Only the first call builds the instance; later calls return it whatever context they
		// pass.
		if (myBdd == null) {
			myBdd = new DatabaseMpm(context);
		}
		return myBdd;
	}

	/**
	 * Inserting waste
	 * 
	 * @param wastes
	 */
	public void insertWastes (ArrayList<Waste> wastes) {

		// Creation of a variable that allows to contain the values
		ContentValues contents = new ContentValues();

		// If opening fails, bdd keeps its previous value, which may be null or a closed
		// connection. That is why every database call below first checks bdd and isOpen.
		try {
			// Open database association
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if (wastes != null) {
			// One ContentValues is reused for all rows. Each row puts the same keys, so the
			// previous row's values are overwritten rather than carried over.
			for (int i = 0 ; i < wastes.size();i++) {
				// The try is per row, so a row whose getters throw is skipped and the rest still
				// go in. SQLiteDatabase.insert returns -1 instead of throwing when a row is
				// rejected, so such rows are dropped without notice.
				try {
					// Inserting values in Content
					contents.put("id", wastes.get(i).getId());
					contents.put("libelle", wastes.get(i).getName());
					contents.put("fk_family", wastes.get(i).getIdFamily());
					contents.put("description", wastes.get(i).getDescription());
					contents.put("family_name", wastes.get(i).getNameFamily());
					
					// Inserting the Content in the waste table
					if ((bdd != null) && (bdd.isOpen())) {
						bdd.insert(SqliteMpm.TABLE_WASTE, null, contents);
					}
				} catch (Exception e) {
				}
			}
		}
		// Closing the DB
		closeDatabase();
	}

	/**
	 * Insert waste directly using the WS
	 * @param wastes
	 */
	public void insertWastesFromWs (ArrayList<Waste> wastes) {

		// Creation of a variables that allows to contain the values
		ContentValues contents = new ContentValues();

		// Unlike insertWastes, this method never calls closeDatabase. The connection stays open
		// until the next method that closes it.
		try {
			// Open database association
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if (wastes != null) {
			for (int i = 0 ; i < wastes.size();i++) {
				try {
					// Insertion in the Content
					contents.put("id", wastes.get(i).getId());
					contents.put("libelle", wastes.get(i).getName());
					contents.put("fk_family", wastes.get(i).getIdFamily());
					contents.put("description", wastes.get(i).getDescription());
					contents.put("family_name", wastes.get(i).getNameFamily());

					// Insertion of the Content in the waste table
					if ((bdd != null) && (bdd.isOpen())) {
						bdd.insert(SqliteMpm.TABLE_WASTE, null, contents);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Wastes children of an waste
	 * @param parent
	 * @return
	 */
	public ArrayList<Waste> selectWasteFromParent(int parent) {
		Waste w;
		ArrayList<Waste> listWaste = new ArrayList<Waste>();
		Cursor cursor = null;
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_WASTE + " WHERE " + "fk_family"
				+ " = " + parent;

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							w = new Waste();
							// SELECT * is read by position: 0 id, 1 libelle, 2 fk_family, 3
							// description, 4 family_name. Reordering the table's columns breaks
							// this and the identical mapping in selectWasteByName and selectWaste.
							w.setId(cursor.getInt(0));
							w.setName(cursor.getString(1));
							w.setDescription(cursor.getString(3));
							w.setNameFamily(cursor.getString(4));
							w.setIdFamily(cursor.getInt(2));
							listWaste.add(w);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			// Any failure returns null, while no matching rows return an empty list. Callers must
			// tell the two apart.
			listWaste = null;
		}

		// Closing DB
		closeDatabase();

		return listWaste;
	}
	
	/**
	 * Opens the database in write mode
	 * 
	 * @throws SQLiteException
	 */
	private void openWritableDatabase() throws SQLiteException {
		if (this.sqliteMpm != null) {
			bdd = this.sqliteMpm.getWritableDatabase();
		}
	}

	/**
	 * Close the BD
	 */
	private static void closeDatabase() {
		// Closes the shared static connection. The next open call gets a fresh one from the
		// helper, which is why each public method opens at its start and closes before returning.
		if (bdd != null) {
			bdd.close();
		}
	}

	/**
	 * Opens the database in read mode
	 * 
	 * @throws SQLiteException
	 */
	private void openReadableDatabase() throws SQLiteException {

		if (this.sqliteMpm != null) {
			bdd = this.sqliteMpm.getReadableDatabase();
		}
	}

	/**
	 * Return the wastes corresponding to research in names or descriptions
	 * @param keywords
	 * @return
	 */
	public ArrayList<Waste> selectWasteByName(String [] keywords) {
		Waste w;
		ArrayList<Waste> listWaste = new ArrayList<Waste>();
		Cursor cursor = null;
		// An empty keyword array leaves the query ending in WHERE, which SQLite rejects, and the
		// method returns null. A null array throws here, before the database is touched.
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_WASTE + " WHERE ";
		// Each keyword is bound twice: once for the name, once for the description
		String[] selectArgs = new String[keywords.length * 2];

		for(int i = 0; i< keywords.length; i++) {
			if(i>0) {
				selectQuery += " AND ";
			}
			selectQuery += "(" + "libelle" + " LIKE ?" + " OR "
					+ "description" + " LIKE ?)";
			// Each keyword becomes a %keyword% substring pattern. Every keyword must match (AND),
			// each in either the name or the description. {"glass","jar"} gives "(libelle LIKE ?
			// OR description LIKE ?) AND (libelle LIKE ? OR description LIKE ?)" with args
			// "%glass%", "%glass%", "%jar%", "%jar%". A % or _ typed inside a keyword acts as a
			// LIKE wildcard.
			selectArgs[2 * i] = "%" + keywords[i] + "%";
			selectArgs[2 * i + 1] = "%" + keywords[i] + "%";
		}	
		
		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, selectArgs);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							w = new Waste();
							w.setId(cursor.getInt(0));
							w.setName(cursor.getString(1));
							w.setDescription(cursor.getString(3));
							w.setNameFamily(cursor.getString(4));
							w.setIdFamily(cursor.getInt(2));
							listWaste.add(w);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			listWaste = null;
		}

		closeDatabase();
		return listWaste;
	}
	
	/**
	 * Delete all stored wastes
	 * @return
	 */
	public int deleteWastes() {
		// Returns 0 when the database could not be opened.
		int rows = 0;

		try {
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if ((bdd != null) && (bdd.isOpen())) {
			// Delete all rows of the waste table
			try {
				// Only IllegalStateException is caught here. Other exceptions from delete reach
				// the caller.
				rows = bdd.delete(SqliteMpm.TABLE_WASTE, null,null);
		    } catch (IllegalStateException e) {
		    }
			
		}
		closeDatabase();
		return rows;
	}

	/**
	 * Insert the gammes in the DB
	 * @param gammes
	 */
	public void insertGammes (ArrayList<Gamme> gammes) {

		// Creation of a variable that allows to contain the values
		ContentValues contents = new ContentValues();

		try {
			// Open database association
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if (gammes != null) {
			for (int i = 0 ; i < gammes.size();i++) {
				try {
					// Inserting values in Content
					contents.put("id", gammes.get(i).getId());
					contents.put("nom", gammes.get(i).getName());
					// Inserting the Content in the gamme table
					if ((bdd != null) && (bdd.isOpen())) {
						bdd.insert(SqliteMpm.TABLE_GAMME, null, contents);
					}
				} catch (Exception e) {
				}
			}
		}
		// Closing the DB
		closeDatabase();
	}
	
	/**
	 * Return the gamme associated with this id
	 * @param id
	 * @return
	 */
	public Gamme selectGamme(int id) {
		Gamme g = null;
		Cursor cursor = null;
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_GAMME + " WHERE " + "id"
				+ " = " + id;

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);
				if (cursor != null) {
					// If several rows matched, the last one read would be returned. The result is
					// null when none matches or the read fails.
					if (cursor.moveToFirst()) {
						do {
							g = new Gamme();
							g.setId(cursor.getInt(0));
							g.setName(cursor.getString(1));
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Closing DB
		closeDatabase();
		return g;
	}

	/**
	 * Return all stored gammes
	 * @return
	 */
	public ArrayList<Gamme> selectGammes() {
		Gamme g;
		ArrayList<Gamme> listGammes = new ArrayList<Gamme>();
		Cursor cursor = null;
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_GAMME;

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							g = new Gamme();
							g.setId(cursor.getInt(0));
							g.setName(cursor.getString(1));
							listGammes.add(g);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			listGammes = null;
		}

		// Closing DB
		closeDatabase();

		return listGammes;
	}
	
	/**
	 * Insert the actions in the DB
	 * @param actions
	 */
	public void insertActions (ArrayList<Action> actions) {

		// Creation of a variable that allows to contain the values
		ContentValues contents = new ContentValues();

		try {
			// Open database association
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if (actions != null) {
			for (int i = 0 ; i < actions.size();i++) {
				try {
					// Inserting values in Content
					contents.put("action_id", actions.get(i).getId());
					contents.put("libelle", actions.get(i).getName());
					contents.put("fk_id_texte_loi", actions.get(i).getIdTexteLoi());
					contents.put("priority", actions.get(i).getPriority());
					contents.put("group_id", actions.get(i).getIdGroup());
					contents.put("waste_id", actions.get(i).getIdWaste());
					// Inserting the Content in the actions table
					if ((bdd != null) && (bdd.isOpen())) {
						bdd.insert(SqliteMpm.TABLE_ACTIONS, null, contents);
					}
				} catch (Exception e) {
				}
			}
		}
		// Closing the DB
		closeDatabase();
	}
	
	/**
	 * Insert the actions directly from the ws
	 * @param actions
	 */
	public void insertActionsFromWs (ArrayList<Action> actions) {
		
		try {
			// Open database association
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if (actions != null) {
			try {
				// This INSERT names no columns, so values are placed by position. The seven
				// bindings below must follow the actions table's column order, and the table must
				// have exactly seven columns. selectAction reads the values back at the same
				// positions.
				String sql = "INSERT INTO " + SqliteMpm.TABLE_ACTIONS + " VALUES (?,?,?,?,?,?,?);";
				final SQLiteStatement statement = bdd.compileStatement(sql);
				// All rows go in one transaction, made permanent by setTransactionSuccessful
				// followed by endTransaction, instead of one commit per row.
				bdd.beginTransaction();
				for (int i = 0; i < actions.size(); i++ ) {
					// Clears the previous row's values so none carry into this row.
					statement.clearBindings();
					// bindString does not accept null, so a null name or infobulle is bound as
					// NULL.
					DatabaseUtils.bindObjectToProgram(statement, 1, actions.get(i).getName());
					statement.bindLong(2, actions.get(i).getId());
					DatabaseUtils.bindObjectToProgram(statement, 3, actions.get(i).getInfobulle());
					statement.bindLong(4, actions.get(i).getIdTexteLoi());
					statement.bindLong(5, actions.get(i).getPriority());
					statement.bindLong(6, actions.get(i).getIdGroup());
					statement.bindLong(7, actions.get(i).getIdWaste());
					statement.execute();
				}
				bdd.setTransactionSuccessful();
				bdd.endTransaction();
			} catch (Exception e) {
			}
		}
	
		// Closing the DB
		closeDatabase();
	}
	
	/**
	 * Return the ids of the actions filtered by group and waste
	 * @param idGroup
	 * @param idWaste
	 * @return
	 */
	public String selectActionIds(int idGroup, int idWaste) {
		String result = "";
		Cursor cursor = null;
		// Joins the matching action_id values with "_": ids 3, 7 and 12 give "3_7_12". SQLite does
		// not guarantee the order of the joined ids. SQLite reads the double-quoted "_" as a
		// string literal as long as no column is named _.
		String selectQuery = "SELECT group_concat(" + "action_id"
				+ ", \"_\")" + " FROM " + SqliteMpm.TABLE_ACTIONS
				+ " WHERE " + "group_id" + " = " + idGroup
				+ " AND " + "waste_id" + " = " + idWaste;

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							// group_concat is an aggregate with no GROUP BY, so this query always
							// yields exactly one row. When no action matches, that row holds NULL
							// and result becomes null, not "". The empty string comes back only
							// when the database could not be read or the query threw.
							result =cursor.getString(0);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Closing DB
		closeDatabase();
		
		Log.e(TAG, "result = " + result);

		return result;

	}
	
	/**
	 * Return the ids of the actions filtered by waste
	 * @param idWaste
	 * @return
	 */

	public String selectActionIds(int idWaste) {
		String result = "";
		Cursor cursor = null;
		// Same rules as the two-argument overload. The result is null when no action of this waste
		// matches, and "" only when the read failed.
		String selectQuery = "SELECT group_concat(" + "action_id"
				+ ", \"_\")" + " FROM " + SqliteMpm.TABLE_ACTIONS
				+ " WHERE " + "waste_id" + " = " + idWaste;

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							result =cursor.getString(0);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Closing DB
		closeDatabase();
		
		return result;

	}
	
	/**
	 * return the action associated with this id
	 * @param id
	 * @return
	 */
	public Action selectAction(int id) {
		Action a = null;
		Cursor cursor = null;
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_ACTIONS 
				+ " WHERE " + "action_id" + " = " + id;
		
		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							a = new Action();
							// Reads by position: 0 name, 1 id, 3 fk_id_texte_loi, 4 priority, 5
							// group_id, 6 waste_id. These are the positions insertActionsFromWs
							// binds. Position 2, the infobulle, is not read.
							a.setId(cursor.getInt(1));
							a.setName(cursor.getString(0));
							a.setPriority(cursor.getInt(4));
							a.setIdTexteLoi(cursor.getInt(3));
							a.setIdGroup(cursor.getInt(5));
							a.setIdWaste(cursor.getInt(6));
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Closing DB
		closeDatabase();

		return a;
	}
	
	
	
	/**
	 * Return the actions of a waste split by groups & priority
	 * @param idWaste
	 * @return
	 */
	public ArrayList<Action> selectActionsFromWaste(int idWaste) {
		Action a;
		ArrayList<Action> listAction = new ArrayList<Action>();
		Cursor cursor = null;
		// GROUP BY priority, group_id returns one row per distinct pair. Two actions of the waste
		// that share both priority and group come back as a single row, and SQLite takes that
		// row's other columns from one of them.
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_ACTIONS 
				+ " WHERE " + "waste_id" + " = " + idWaste
				+ " GROUP BY " + "priority" + ", " + "group_id";
		
		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							a = new Action();
							a.setId(cursor.getInt(1));
							a.setName(cursor.getString(0));
							a.setPriority(cursor.getInt(4));
							a.setIdTexteLoi(cursor.getInt(3));
							a.setIdGroup(cursor.getInt(5));
							a.setIdWaste(cursor.getInt(6));
							listAction.add(a);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			listAction = null;
		}

		// Closing DB
		closeDatabase();

		return listAction;
	}
	
	/**
	 * Delete all stored actions
	 * @return
	 */

	public int deleteActions() {
		int rows  = 0;

		try {
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if ((bdd != null) && (bdd.isOpen())) {
			// Delete all rows of the actions table
			try {
				rows = bdd.delete(SqliteMpm.TABLE_ACTIONS, null,null);
			} catch (IllegalStateException e) {
			}
		}
		closeDatabase();
		return rows;
	}
	
	
	/**
	 * Insert the pavs in the DB
	 * @param pavs
	 */
	public void insertPavs (ArrayList<Pavs> pavs) {

		// Creation of a variable that allows to contain the values
		ContentValues contents = new ContentValues();

		try {
			// Open database association
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if (pavs != null) {
			for (int i = 0 ; i < pavs.size();i++) {
				try {
					// Inserting values in Content
					contents.put("id", pavs.get(i).getId());
					contents.put("name", pavs.get(i).getName());
					contents.put("address", pavs.get(i).getAddress());
					contents.put("city", pavs.get(i).getCity());
					contents.put("cp", pavs.get(i).getCp());
					contents.put("fk_action", pavs.get(i).getIdAction());
					contents.put("infobulle", pavs.get(i).getInfobullet());
					contents.put("lat", pavs.get(i).getLat());
					contents.put("lng", pavs.get(i).getLng());
					contents.put("opening_hours", pavs.get(i).getOpeningHours());
					contents.put("proximite", pavs.get(i).getProximity());
					contents.put("pav_type", pavs.get(i).getType());
					// Inserting the Content in the pavs table
					if ((bdd != null) && (bdd.isOpen())) {
						bdd.insert(SqliteMpm.TABLE_PAVS, null, contents);
					}
				} catch (Exception e) {
				}
			}
		}
		// Closing the DB
		closeDatabase();
	}
	
	/**
	 * Delete all the pavs stored
	 * @return
	 */
	
	public int deletePavs() {
		int rows = 0;

		try {
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if ((bdd != null) && (bdd.isOpen())) {
			// Delete all rows of the pavs table
			try {
				rows = bdd.delete(SqliteMpm.TABLE_PAVS, null,null);
		    } catch (IllegalStateException e) {
		    }
			
		}
		closeDatabase();
		return rows;
	}
	
	/**
	 * Get all the proximity pavs for an action
	 * @param idAction
	 * @return
	 */
	public ArrayList<Pavs> selectPavsFromAction(int idAction) {
		Pavs p;
		ArrayList<Pavs> listPavs = new ArrayList<Pavs>();
		Cursor cursor = null;
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_PAVS 
				+ " WHERE " + "fk_action" + " = " + idAction 
				+ " OR " + "pav_type" + " = " + idAction;

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							p = new Pavs();
							// SELECT * is read by position: 0 address, 1 id, 2 infobulle, 3 cp, 4
							// city, 5 lat, 6 lng, 7 pav_type, 8 proximite, 9 name, 10
							// opening_hours, 11 fk_action. This follows the table's column order,
							// not the key order used in insertPavs. The same mapping is repeated
							// in every pavs reader.
							p.setId(cursor.getString(1));
							p.setName(cursor.getString(9));
							p.setAddress(cursor.getString(0));
							p.setCp(cursor.getInt(3));
							p.setCity(cursor.getString(4));
							p.setLat(cursor.getDouble(5));
							p.setLng(cursor.getDouble(6));
							p.setProximity(cursor.getString(8));
							p.setInfobullet(cursor.getString(2));
							p.setOpeningHours(cursor.getString(10));
							p.setIdAction(cursor.getInt(11));
							p.setType(cursor.getInt(7));
							// set the action type for the pavs in the action table
							if (p.getIdAction() == 0) {
								p.setIdAction(p.getType());
							}
							
							Log.e(TAG, "pavs address = " + p.getAddress());
							
							listPavs.add(p);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			listPavs = null;
		}

		// Closing DB
		closeDatabase();

		return listPavs;

	}
	
	
	/**
	 * Get all the pavs whose action id equals the given waste id
	 * @param idWaste
	 * @return
	 */
	public ArrayList<Pavs> selectPavsFromIdWaste(int idWaste) {
		Pavs p;
		
		// Get the corresponding waste
		this.selectWaste(idWaste);
		
		ArrayList<Pavs> listPavs = new ArrayList<Pavs>();
		Cursor cursor = null;
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_PAVS 
				+ " WHERE " + "fk_action" + " = " + idWaste;
		
		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							p = new Pavs();
							p.setId(cursor.getString(1));
							p.setName(cursor.getString(9));
							p.setAddress(cursor.getString(0));
							p.setCp(cursor.getInt(3));
							p.setCity(cursor.getString(4));
							p.setLat(cursor.getDouble(5));
							p.setLng(cursor.getDouble(6));
							p.setProximity(cursor.getString(8));
							p.setInfobullet(cursor.getString(2));
							p.setOpeningHours(cursor.getString(10));
							p.setIdAction(cursor.getInt(11));
							p.setType(cursor.getInt(7));
							// set the action type for the pavs in the action table
							if (p.getIdAction() == 0) {
								p.setIdAction(p.getType());
							}

							listPavs.add(p);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			listPavs = null;
		}

		// Closing DB
		closeDatabase();

		return listPavs;

	}

	
	/**
	 * Get the waste associated with this id
	 * @param id
	 * @return
	 */
	public Waste selectWaste(int id) {
		Waste w = null;
		Cursor cursor = null;
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_WASTE 
				+ " WHERE " + "id" + " = " + id;

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							w = new Waste();
							w.setId(cursor.getInt(0));
							w.setName(cursor.getString(1));
							w.setDescription(cursor.getString(3));
							w.setNameFamily(cursor.getString(4));
							w.setIdFamily(cursor.getInt(2));
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}

		// DB close
		closeDatabase();

		return w;
	}
	
	/**
	 * Get the pavs with this id
	 * @param id
	 * @return
	 */
	public Pavs selectPav(String id) {
		Pavs p = null;
		Cursor cursor = null;
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_PAVS 
				+ " WHERE " + "id" + " = ?";


		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				// The id is a String, so it is passed as a bound argument instead of being written
				// into the SQL text.
				cursor = bdd.rawQuery(selectQuery, new String[]{id});
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							p = new Pavs();
							p.setId(cursor.getString(1));
							p.setName(cursor.getString(9));
							p.setAddress(cursor.getString(0));
							p.setCp(cursor.getInt(3));
							p.setCity(cursor.getString(4));
							p.setLat(cursor.getDouble(5));
							p.setLng(cursor.getDouble(6));
							p.setProximity(cursor.getString(8));
							p.setInfobullet(cursor.getString(2));
							p.setOpeningHours(cursor.getString(10));
							p.setIdAction(cursor.getInt(11));
							p.setType(cursor.getInt(7));
							// set the action type for the pavs in the action table
							if (p.getIdAction() == 0) {
								p.setIdAction(p.getType());
							}
							Log.e(TAG, "pavs_id = " + p.getId());
							Log.e(TAG, "action_id = " + p.getIdAction());
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}

		// DB close
		closeDatabase();

		return p;
	}
	
	
	/**
	 * Get all pavs stored
	 * @return
	 */
	public ArrayList<Pavs> selectPavs() {
		Pavs p;
		ArrayList<Pavs> listPavs = new ArrayList<Pavs>();
		Cursor cursor = null;
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_PAVS;

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							p = new Pavs();
							p.setId(cursor.getString(1));
							p.setName(cursor.getString(9));
							p.setAddress(cursor.getString(0));
							p.setCp(cursor.getInt(3));
							p.setCity(cursor.getString(4));
							p.setLat(cursor.getDouble(5));
							p.setLng(cursor.getDouble(6));
							p.setProximity(cursor.getString(8));
							p.setInfobullet(cursor.getString(2));
							p.setOpeningHours(cursor.getString(10));
							p.setIdAction(cursor.getInt(11));
							p.setType(cursor.getInt(7));
							// set the action type for the pavs in the action table
							if (p.getIdAction() == 0) {
								p.setIdAction(p.getType());
							}
							listPavs.add(p);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			listPavs = null;
		}

		// Closing DB
		closeDatabase();

		return listPavs;

	}
	
	/**
	 * Insertion of encouragement in the DB
	 */
	public void insertEncouragement (ArrayList<Encouragement> encouragement) {

        // Creation of a variable that allows to contain the values
        ContentValues contents = new ContentValues();

        try {
            // Open database association
            this.openWritableDatabase();
        } catch (SQLiteException exception) {
        }

        if (encouragement != null) {
            for (int i = 0 ; i < encouragement.size();i++) {
                try {
                    // Inserting values in Content
                    contents.put("enc_id", encouragement.get(i).getId());
                    contents.put("message", encouragement.get(i).getMessage());
                    // These bounds are the exclusive range selectEncFromDistance tests a distance
                    // against.
                    contents.put("borne_inf", encouragement.get(i).getBorneInf());
                    contents.put("borne_sup", encouragement.get(i).getBorneSup());
                    // Inserting the Content in the encouragement table
                    if ((bdd != null) && (bdd.isOpen())) {
                        bdd.insert(SqliteMpm.TABLE_ENC, null, contents);
                    }
                } catch (Exception e) {
                }
            }
        }
		// Closing the DB
		closeDatabase();
	}

    /**
     * Get the encouragement attach to the given distance
     * @param distance
     * @return
     */
	public Encouragement selectEncFromDistance(float distance) {
		Encouragement encouragement = null;
		Cursor cursor = null;
		// Both bounds are exclusive. With ranges 0–100 and 100–200, a distance of exactly 100
		// matches neither and null is returned. The float is printed into the SQL text, so NaN or
		// Infinity become bare words SQLite cannot resolve; the query then fails and null is
		// returned.
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_ENC + " WHERE " + distance 
								+ " > " + "borne_inf" + 
								" AND " + distance + " < " + "borne_sup";

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// If ranges overlap, the last matching row read wins.
						do {
							encouragement = new Encouragement();
							encouragement.setId(cursor.getInt(0));
							encouragement.setMessage(cursor.getString(1));
							encouragement.setBorneInf(cursor.getInt(2));
							encouragement.setBorneSup(cursor.getInt(3));
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}

		// DB close
		closeDatabase();

		return encouragement;
	}

    /**
     * Insert the last date app has been updated
     * @param date
     */
    public void insertUpdateDate (String date) {

        // Creation of a variable that allows to contain the values
        ContentValues contents = new ContentValues();

        try {
            // Open database association
            this.openWritableDatabase();
        } catch (SQLiteException exception) {
        }

        // A null or empty date leaves the stored date as it was, though the database is still
        // opened and closed.
        if((date != null) && !date.equals("")){
            try{
                // Inserting values in Content
                contents.put("id", 1);
                contents.put("date", date);
                // Inserting the Content in the update date table
                if ((bdd != null) && (bdd.isOpen())) {
                	// Replacing the value with the update
                    bdd.replace(SqliteMpm.TABLE_UPDATE_DATE, null, contents);
                }
            }catch (Exception e){       		
            }
        }
        // Closing the DB
        closeDatabase();
    }
    
    /**
     * return the last date of update
     * @return
     */
    public String selectUpdateDate() {
		Cursor cursor = null;
		String date = null;
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_UPDATE_DATE + " WHERE " + "id = 1";

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							// Column 1 holds the date. The result is null when no row with id 1
							// exists or the read fails.
							date = cursor.getString(1);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Closing DB
		closeDatabase();

		return date;
	}
    
    /**
     * Insert the list of news given in the DB
     * @param news
     */
	public void insertNews(List<News> news) {
		// Creation of a variables that allows to contain the values
		ContentValues contents = new ContentValues();

		try {
			// Open Database
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if (news != null) {
			for (int i = 0 ; i < news.size();i++) {
				try {
					// Inserting data in the Content
					contents.put("id", news.get(i).getId());
					contents.put("alias", news.get(i).getAlias());
					contents.put("created", news.get(i).getCreated());
					contents.put("publish_down", news.get(i).getPublish_down());
					contents.put("publish_up", news.get(i).getPublish_up());
					contents.put("title", news.get(i).getTitle());
					contents.put("text", news.get(i).getText());
					
					// Inserting the Content in the News Table
					if ((bdd != null) && (bdd.isOpen())) {
						bdd.insert(SqliteMpm.TABLE_NEWS, null, contents);
					}
				} catch (Exception e) {
				}
			}
		}
		// Close Database
		closeDatabase();
	}
	
	/**
	 * Get the news with this id
	 * @param id
	 * @return
	 */
	public News selectNewsFromId(int id) {
		News n = null;
		Cursor cursor = null;
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_NEWS 
				+ " WHERE " + "id" + " = " + id;

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							n = new News();
							// Reads by position: 0 id, 1 title, 2 alias, 3 created, 4 publish_up,
							// 5 publish_down, 6 text. selectNews uses the same mapping.
							n.setId(cursor.getInt(0));
							n.setAlias(cursor.getString(2));
							n.setCreated(cursor.getString(3));
							n.setPublish_down(cursor.getString(5));
							n.setPublish_up(cursor.getString(4));
							n.setText(cursor.getString(6));
							n.setTitle(cursor.getString(1));
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Closing DB
		closeDatabase();

		return n;
	}
	
	/**
	 * Delete all news stored
	 * @return the number of news deleted
	 */
	public int deleteNews() {
		int nbr = 0;

		try {
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if ((bdd != null) && (bdd.isOpen())) {
			// Delete all rows of the news table
			try {
				nbr = bdd.delete(SqliteMpm.TABLE_NEWS, null,null);
		    } catch (IllegalStateException e) {
		    }
			
		}
		closeDatabase();
		return nbr;
	}
	
	/**
	 * Insert non-existing news in the DB, replace the existing ones
	 * @param news
	 */
	public void synchroNews(ArrayList<News> news) {
		if(news != null) {
			// A null snapshot means the read failed, and nothing is deleted or written. An empty
			// table gives an empty list, so every incoming news is inserted. A null incoming list
			// leaves the table untouched.
			ArrayList<News> nInBase = this.selectNews();
			if(nInBase != null) {
				
				// Stored news missing from the incoming list are deleted first. Then each incoming
				// news is updated if its id was stored and inserted if not. nInBase is the
				// snapshot taken before the deletions. A deleted id is never in the incoming list,
				// so the snapshot still holds for the second loop. Each helper opens and closes
				// the database by itself, so the sync is not one transaction.
				for(int i=0; i<nInBase.size(); i++) {
					if(!this.isInNewsList(nInBase.get(i).getId(), news)) {
						this.deleteNews(nInBase.get(i).getId());
					}
				}
				
				for(int i=0; i<news.size(); i++) {
					if(this.isInNewsList(news.get(i).getId(), nInBase)) {
						// Stored ids go through updateNews, because insertNews adds a new row
						// rather than replacing one.
						this.updateNews(news.get(i));
					} else {
						this.insertNews(news.get(i));
					}
				}	
				
			}	
		}
	}
	
	/**
	 * Get all the stored news 
	 * @return
	 */
	public ArrayList<News> selectNews() {
		News n;
		ArrayList<News> listNews = new ArrayList<News>();
		Cursor cursor = null;
		// Newest publish_up first.
		String selectQuery = "SELECT * FROM " + SqliteMpm.TABLE_NEWS + " ORDER BY publish_up DESC";

		try {
			this.openReadableDatabase();
		} catch (SQLiteException exception) {
		}

		try {
			if ((bdd != null) && (bdd.isOpen())) {
				cursor = bdd.rawQuery(selectQuery, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							n = new News();
							n.setId(cursor.getInt(0));
							n.setAlias(cursor.getString(2));
							n.setCreated(cursor.getString(3));
							n.setPublish_down(cursor.getString(5));
							n.setPublish_up(cursor.getString(4));
							n.setText(cursor.getString(6));
							n.setTitle(cursor.getString(1));
							listNews.add(n);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			listNews = null;
		}

		// Closing DB
		closeDatabase();

		return listNews;
	}
	
	/**
	 * return true if an news with this id exist
	 * @param id
	 * @param news
	 * @return
	 */
	private Boolean isInNewsList(Integer id, ArrayList<News> news) {
		Boolean in = false;
		if(news != null && id != null) {
			for(int i=0; i<news.size(); i++) {
				// Keeps scanning after a match. A null id or a null list gives false.
				if(news.get(i).getId() == id.intValue()) {
					in = true;
				}
			}
		}
		return in;
	}
	
	/**
	 * Delete the news with the given id
	 * @param id
	 * @return
	 */
	public int deleteNews(Integer id) {
		int nbr = 0;

		try {
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		// A null id deletes nothing and returns 0, but the database is still opened and closed.
		if (id != null) {		
			if ((bdd != null) && (bdd.isOpen())) {
				// Deletion in the news table
				try {
					nbr = bdd.delete(SqliteMpm.TABLE_NEWS, "id= ?",new String[]{id.toString()});
				} catch (IllegalStateException e) {
				}
			}
		}
		closeDatabase();
		return nbr;
	}

	/**
	 * Replace the news with the given one
	 * @param news
	 */
	public void updateNews(News news) {
		ContentValues contents = new ContentValues();

		try {
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if (news != null) {
			try {
				contents.put("id", news.getId());
				contents.put("alias", news.getAlias());
				contents.put("created", news.getCreated());
				contents.put("publish_down", news.getPublish_down());
				contents.put("publish_up", news.getPublish_up());
				contents.put("title", news.getTitle());
				contents.put("text", news.getText());
				if ((bdd != null) && (bdd.isOpen())) {
					// update changes only an existing row with this id and writes nothing when
					// none matches. synchroNews therefore checks the stored ids before choosing
					// between updateNews and insertNews.
					bdd.update(SqliteMpm.TABLE_NEWS, contents, "id= ?", new String[]{String.valueOf(news.getId())});
				}
			} catch (Exception e) {
			}
		}
		closeDatabase();
	}
	
	/**
	 * Insert the given news in the DB
	 * @param news
	 */
	public void insertNews(News news) {
		// Creation of a variables that allows to contain the values
		ContentValues contents = new ContentValues();

		try {
			// Open Database
			this.openWritableDatabase();
		} catch (SQLiteException exception) {
		}

		if (news != null) {
				try {
					// Inserting data in the Content
					contents.put("id", news.getId());
					contents.put("alias", news.getAlias());
					contents.put("created", news.getCreated());
					contents.put("publish_down", news.getPublish_down());
					contents.put("publish_up", news.getPublish_up());
					contents.put("title", news.getTitle());
					contents.put("text", news.getText());
					
					// Inserting the Content in the News Table
					if ((bdd != null) && (bdd.isOpen())) {
						bdd.insert(SqliteMpm.TABLE_NEWS, null, contents);
					}
				} catch (Exception e) {
				}
		}
		// Close Database
		closeDatabase();
	}
	

}
