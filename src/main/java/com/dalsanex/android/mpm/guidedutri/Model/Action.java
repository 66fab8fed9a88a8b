/*
 * Holds one sorting action as Gson reads it: each field takes the JSON key named in its
 * SerializedName, for example libelle into name and fk_id_texte_loi into idTexteLoi. A field can
 * be renamed freely, but its annotation must keep the key. Every field except infobulle has a
 * setter, so infobulle is filled only by deserialization. Missing keys leave the int fields at 0
 * and the strings at null.
 */
package com.dalsanex.android.mpm.guidedutri.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Geste de tri d'un déchet (table "actions"); son groupe choisit les points de collecte de la carte.
 */
public class Action {

    @SerializedName("action_id")
    private int id;
    @SerializedName("libelle")
    private String name;
    @SerializedName("infobulle")
    private String infobulle;
    @SerializedName("fk_id_texte_loi")
    private int idTexteLoi;
    @SerializedName("priority")
    private int priority;
    @SerializedName("group_id")
    private int idGroup;
    @SerializedName("waste_id")
    private int idWaste;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfobulle() {
        return infobulle;
    }

    public int getIdTexteLoi() {
        return idTexteLoi;
    }

    public void setIdTexteLoi(int idTexteLoi) {
        this.idTexteLoi = idTexteLoi;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(int idGroup) {
        this.idGroup = idGroup;
    }

    public int getIdWaste() {
        return idWaste;
    }

    public void setIdWaste(int idWaste) {
        this.idWaste = idWaste;
    }
}
