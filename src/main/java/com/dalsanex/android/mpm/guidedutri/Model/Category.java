package com.dalsanex.android.mpm.guidedutri.Model;

/**
 * Catégorie de la grille du guide: l'id de sa famille de déchets, son nom et son image.
 */
public class Category {

    private int id;
    private String name;
    private int image;

    public Category(int id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
