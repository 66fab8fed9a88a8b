-- Makes mpm.sqlite, the database bundled with the app (copied by DatabaseHelper):
--   sqlite3 mpm.sqlite < mpm.sql
-- Columns are in the order DatabaseMpm reads them by position.
CREATE TABLE dechets (id INTEGER, libelle TEXT, fk_family INTEGER, description TEXT, family_name TEXT);
CREATE TABLE pavs (address TEXT, id TEXT, infobulle TEXT, cp INTEGER, city TEXT, lat REAL, lng REAL, pav_type INTEGER, proximite TEXT, name TEXT, opening_hours TEXT, fk_action INTEGER);
CREATE TABLE actions (libelle TEXT, action_id INTEGER, infobulle TEXT, fk_id_texte_loi INTEGER, priority INTEGER, group_id INTEGER, waste_id INTEGER);
CREATE TABLE news (id INTEGER, title TEXT, alias TEXT, created TEXT, publish_up TEXT, publish_down TEXT, text TEXT);
CREATE TABLE encouragements (enc_id INTEGER, message TEXT, borne_inf INTEGER, borne_sup INTEGER);
CREATE TABLE derniere_recup_de_guide (id INTEGER PRIMARY KEY, date TEXT);
CREATE TABLE gammes (id INTEGER, nom TEXT);
CREATE TABLE type_action (libelle TEXT, type INTEGER);
INSERT INTO encouragements VALUES (1, 'Moins de 500 m : allez-y à pied !', 0, 500);
INSERT INTO encouragements VALUES (2, 'À moins de 2 km : un petit tour à vélo ?', 500, 2000);
INSERT INTO encouragements VALUES (3, 'Un peu loin : groupez vos apports pour limiter vos trajets.', 2000, 1000000);
PRAGMA user_version = 1;
