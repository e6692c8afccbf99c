/*
 * Serializable holder for one jury member's name, image, designation, company, social links, long
 * and short descriptions, type and id, all stored as strings. It is filled either through the
 * ten-argument constructor or through setters after the no-arg constructor. It defines no equals
 * or hashCode, so two instances holding the same data are equal only when they are the same
 * object.
 */
package com.jalravik.isa.Models;

import java.io.Serializable;

public class JuryModel implements  Serializable {

    /**
     * The fields have package-private access, so any class in com.jalravik.isa.Models can read and
     * write them directly without going through the setters.
     */
    String JuryName;
    String JuryImage;
    String JuryDesignation;
    String JuryCompany;
    String JuryTwitter;
    String JuryLinkedin;
    String JuryDescription;
    String JurySortDescription;
    String JuryType;
    String JuryId;

    /**
     * Sets all ten fields to null, the same values Java would assign by default.
     */
    public JuryModel() {
        this.JuryName = null;
        this.JuryImage = null;
        this.JuryDesignation = null;
        this.JuryCompany = null;
        this.JuryTwitter = null;
        this.JuryLinkedin = null;
        this.JuryDescription = null;
        this.JurySortDescription=null;
        this.JuryType=null;
        this.JuryId=null;
    }

    /**
     * Takes arguments in the order name, image, designation, company, twitter, linkedin,
     * description, short description, type, id. Since every parameter is a String, a call with the
     * arguments in the wrong order still compiles.
     */
    public JuryModel(String juryName, String juryImage, String juryDesignation, String juryCompany, String juryTwitter, String juryLinkedin, String juryDescription, String jurySortDescription,String juryType,String juryId) {
        JuryName = juryName;
        JuryImage = juryImage;
        JuryDesignation = juryDesignation;
        JuryCompany = juryCompany;
        JuryTwitter = juryTwitter;
        JuryLinkedin = juryLinkedin;
        JuryDescription = juryDescription;
        JurySortDescription=jurySortDescription;
        JuryType=juryType;
        JuryId=juryId;

    }

    public String getJuryId() {
        return JuryId;
    }

    public void setJuryId(String juryId) {
        JuryId = juryId;
    }

    public String getJurySortDescription() {
        return JurySortDescription;
    }

    public void setJurySortDescription(String jurySortDescription) {
        JurySortDescription = jurySortDescription;
    }

    public String getJuryType() {
        return JuryType;
    }

    public void setJuryType(String juryType) {
        JuryType = juryType;
    }

    public String getJuryName() {
        return JuryName;
    }

    public void setJuryName(String juryName) {
        JuryName = juryName;
    }

    public String getJuryImage() {
        return JuryImage;
    }

    public void setJuryImage(String juryImage) {
        JuryImage = juryImage;
    }

    public String getJuryDesignation() {
        return JuryDesignation;
    }

    public void setJuryDesignation(String juryDesignation) {
        JuryDesignation = juryDesignation;
    }

    public String getJuryCompany() {
        return JuryCompany;
    }

    public void setJuryCompany(String juryCompany) {
        JuryCompany = juryCompany;
    }

    public String getJuryTwitter() {
        return JuryTwitter;
    }

    public void setJuryTwitter(String juryTwitter) {
        JuryTwitter = juryTwitter;
    }

    public String getJuryLinkedin() {
        return JuryLinkedin;
    }

    public void setJuryLinkedin(String juryLinkedin) {
        JuryLinkedin = juryLinkedin;
    }

    public String getJuryDescription() {
        return JuryDescription;
    }

    public void setJuryDescription(String juryDescription) {
        JuryDescription = juryDescription;
    }

    /**
     * Prints nine of the ten fields and leaves out JuryId, so two members that differ only in id
     * print identically.
     */
    @Override
    public String toString() {
        return "JuryModel{" +
                "JuryName='" + JuryName + '\'' +
                ", JuryImage='" + JuryImage + '\'' +
                ", JuryDesignation='" + JuryDesignation + '\'' +
                ", JuryCompany='" + JuryCompany + '\'' +
                ", JuryTwitter='" + JuryTwitter + '\'' +
                ", JuryLinkedin='" + JuryLinkedin + '\'' +
                ", JuryDescription='" + JuryDescription + '\'' +
                ", JurySortDescription='" + JurySortDescription + '\'' +
                ", JuryType='" + JuryType + '\'' +
                '}';
    }
}
