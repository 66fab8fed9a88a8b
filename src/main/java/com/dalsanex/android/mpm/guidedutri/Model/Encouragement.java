/*
 * A plain holder with getters and setters only. Nothing here checks that borneInf does not exceed
 * borneSup, or says whether the bounds are inclusive, so the code that compares a distance with
 * them decides that.
 */
package com.dalsanex.android.mpm.guidedutri.Model;

/**
 * Message d'encouragement affiché pour une distance comprise entre ses deux bornes (en mètres).
 */
public class Encouragement {

    private int id;
    private String message;
    private int borneInf;
    private int borneSup;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getBorneInf() {
        return borneInf;
    }

    public void setBorneInf(int borneInf) {
        this.borneInf = borneInf;
    }

    public int getBorneSup() {
        return borneSup;
    }

    public void setBorneSup(int borneSup) {
        this.borneSup = borneSup;
    }
}
