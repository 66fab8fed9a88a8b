/*
 * Holds one collection point as Gson reads it: each field takes the JSON key named in its
 * SerializedName, so a field can be renamed freely but its annotation must keep the key. When a
 * key is absent, the string fields stay null while cp, lat, lng, idAction and type keep 0, so a
 * point sent without coordinates reads as 0.0, 0.0 rather than failing.
 */
package com.dalsanex.android.mpm.guidedutri.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Point d'apport volontaire (point de collecte), tel que le webservice l'envoie et que la table
 * "pavs" le garde.
 */
public class Pavs {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    @SerializedName("cp")
    private int cp;
    @SerializedName("city")
    private String city;
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    @SerializedName("proximite")
    private String proximity;
    @SerializedName("infobulle")
    private String infobullet;
    @SerializedName("opening_hours")
    private String openingHours;
    @SerializedName("fk_action")
    private int idAction;
    @SerializedName("pav_type")
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCp() {
        return cp;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getProximity() {
        return proximity;
    }

    public void setProximity(String proximity) {
        this.proximity = proximity;
    }

    public String getInfobullet() {
        return infobullet;
    }

    public void setInfobullet(String infobullet) {
        this.infobullet = infobullet;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public int getIdAction() {
        return idAction;
    }

    public void setIdAction(int idAction) {
        this.idAction = idAction;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
