/*
 * Plain holder with getters and setters. Every field starts null except dload, which starts false.
 */
package com.jalravik.isa.Models;

/**
 * Knowledge-bank or catalogue file as the server lists it; dload tells whether it has been downloaded (or marked) on this device.
 */
public class DataModel {

    private String id;
    private String title;
    private String des;
    /**
     * UploadCatalogueActivity matches saved download state by this value, so it serves as the
     * file's key across refreshes.
     */
    private String filename;
    /**
     * Holds the server's "file" value, while filename holds its "filename" value.
     */
    private String filepath;
    private String created_on;
    /**
     * UploadCatalogueActivity copies this from the saved list on each refresh, matching on
     * filename.
     */
    private boolean dload;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public boolean isDload() {
        return dload;
    }

    public void setDload(boolean dload) {
        this.dload = dload;
    }
}
