/*
 * A waste record that Gson fills from the keys in its SerializedName annotations and that can also
 * be written to a Parcel and rebuilt, as the SearchSuggestion interface requires. writeToParcel
 * and the private Parcel constructor must handle the five fields in the same order and types: int
 * id, String name, int idFamily, String description, String nameFamily.
 */
package com.dalsanex.android.mpm.guidedutri.Model;

import android.os.Parcel;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.gson.annotations.SerializedName;

/**
 * Déchet du guide, tel que le webservice l'envoie et que la table "dechets" le garde. Il sert aussi
 * de suggestion à la recherche, qui affiche son nom.
 */
public class Waste implements SearchSuggestion {

    @SerializedName("id")
    private int id;
    @SerializedName("libelle")
    private String name;
    @SerializedName("fk_family")
    private int idFamily;
    @SerializedName("description")
    private String description;
    @SerializedName("family_name")
    private String nameFamily;

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument one, so it is written
     * out for code that calls new Waste().
     */
    public Waste() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping two reads of the same type, such
     * as name and description, would silently exchange those values instead of failing.
     */
    private Waste(Parcel in) {
        id = in.readInt();
        name = in.readString();
        idFamily = in.readInt();
        description = in.readString();
        nameFamily = in.readString();
    }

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

    public int getIdFamily() {
        return idFamily;
    }

    public void setIdFamily(int idFamily) {
        this.idFamily = idFamily;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNameFamily() {
        return nameFamily;
    }

    public void setNameFamily(String nameFamily) {
        this.nameFamily = nameFamily;
    }

    @Override
    public String getBody() {
        return name;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(idFamily);
        dest.writeString(description);
        dest.writeString(nameFamily);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild a Waste; newArray only
     * allocates the array, leaving every slot null.
     */
    public static final Creator<Waste> CREATOR = new Creator<Waste>() {
        @Override
        public Waste createFromParcel(Parcel in) {
            return new Waste(in);
        }

        @Override
        public Waste[] newArray(int size) {
            return new Waste[size];
        }
    };
}
