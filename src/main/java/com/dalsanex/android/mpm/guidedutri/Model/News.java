/*
 * A plain holder for one news item, with all three dates kept as unparsed strings. Without
 * SerializedName annotations, Gson reads each field under its own name, so the JSON keys must be
 * exactly id, title, alias, created, publish_up, publish_down and text. Utils.formatDate can turn
 * a "yyyy-MM-dd HH:mm:ss" value into day/month/year for display.
 */
package com.dalsanex.android.mpm.guidedutri.Model;

/**
 * Actualité, telle que le webservice l'envoie et que la table "news" la garde.
 */
public class News {

    private int id;
    private String title;
    private String alias;
    private String created;
    private String publish_up;
    private String publish_down;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPublish_up() {
        return publish_up;
    }

    public void setPublish_up(String publish_up) {
        this.publish_up = publish_up;
    }

    public String getPublish_down() {
        return publish_down;
    }

    public void setPublish_down(String publish_down) {
        this.publish_down = publish_down;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
