/*
 * Maps one artist both from the server's JSON (Gson, by @SerializedName) and to the artists table
 * (ORMLite, by @DatabaseField); the COL_ constants name both the JSON keys and the columns. The
 * text fields travel both ways unchanged. The image lists split: JSON fills only the String[]
 * fields and the table keeps only the two string fields, so each side sees only its own pair.
 * Implements Serializable so an artist can be handed on whole through Java serialization.
 */
package com.telvibex.java.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A style collection seen from its author. Unlike the other tables, "_id" holds the server id, so
 * the table is wiped before each refresh. The image arrays come only from JSON; the caller stores
 * them joined by commas in imagesString and imagesRetinaString.
 */
@DatabaseTable(tableName = "artists")
public class Artist implements Serializable {

    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_AUTHOR = "author";
    public static final String COL_LOCATION = "location";
    public static final String COL_BIO = "bio";
    public static final String COL_WEB = "web";
    public static final String COL_STATEMENT = "statement";
    public static final String COL_IMAGES = "images";
    public static final String COL_IMAGES_RETINA = "images_retina";

    /**
     * The key is not generated: the row's _id is exactly the id from JSON, so two artists with the
     * same server id share one row.
     */
    @SerializedName("id")
    @DatabaseField(columnName = COL_ID, id = true)
    private int collectionId;
    @SerializedName(COL_NAME)
    @DatabaseField(columnName = COL_NAME)
    private String name;
    @SerializedName(COL_AUTHOR)
    @DatabaseField(columnName = COL_AUTHOR)
    private String author;
    @SerializedName(COL_LOCATION)
    @DatabaseField(columnName = COL_LOCATION)
    private String location;
    @SerializedName(COL_BIO)
    @DatabaseField(columnName = COL_BIO)
    private String bio;
    @SerializedName(COL_WEB)
    @DatabaseField(columnName = COL_WEB)
    private String web;
    @SerializedName(COL_STATEMENT)
    @DatabaseField(columnName = COL_STATEMENT)
    private String statement;
    @SerializedName(COL_IMAGES)
    private String[] images;
    @SerializedName(COL_IMAGES_RETINA)
    private String[] imagesRetina;
    /**
     * The column is named images like the JSON key, but it holds the joined string; the array
     * field with the same JSON name is never a column.
     */
    @DatabaseField(columnName = COL_IMAGES)
    private String imagesString;
    @DatabaseField(columnName = COL_IMAGES_RETINA)
    private String imagesRetinaString;

    /**
     * The only way to set the key besides JSON parsing; the class has no getter that reads it
     * back.
     */
    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String[] getImages() {
        return images;
    }

    public String[] getImagesRetina() {
        return imagesRetina;
    }

    public void setImagesRetina(String[] imagesRetina) {
        this.imagesRetina = imagesRetina;
    }

    public String getImagesString() {
        return imagesString;
    }

    public void setImagesString(String imagesString) {
        this.imagesString = imagesString;
    }

    public String getImagesRetinaString() {
        return imagesRetinaString;
    }

    public void setImagesRetinaString(String imagesRetinaString) {
        this.imagesRetinaString = imagesRetinaString;
    }
}
