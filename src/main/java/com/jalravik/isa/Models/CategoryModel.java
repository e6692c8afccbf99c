/*
 * A serializable data holder for a category with seven string fields: id, code, name, format,
 * description, who can compete and entry fees. The no-argument constructor sets every field to
 * null, and the other constructor sets all seven. equals and hashCode both use all seven fields
 * and treat null safely, so two categories with equal values match in hash-based collections.
 * toString prints every field.
 */
package com.jalravik.isa.Models;

import java.io.Serializable;

/**
 * Serializable, so a CategoryModel can be written out by Java serialization, for example when
 * passed in an Intent extra; all its fields are Strings.
 */
public class CategoryModel implements Serializable{
    String id,categoryCode,categoryName,categoryFormat,categoryDescription,categoryWhoCanCompete,categoryEntryFees;

    /**
     * Every field starts as null; equals, hashCode and toString all accept nulls.
     */
    public CategoryModel() {

        id=null;
        categoryCode=null;
        categoryName=null;
        categoryFormat=null;
        categoryDescription=null;
        categoryWhoCanCompete=null;
        categoryEntryFees=null;
    }

    /**
     * Stores the seven given strings as they are, with no checks.
     */
    public CategoryModel(String id, String categoryCode, String categoryName, String categoryFormat, String categoryDescription, String categoryWhoCanCompete, String categoryEntryFees) {
        this.id = id;
        this.categoryCode = categoryCode;
        this.categoryName = categoryName;
        this.categoryFormat = categoryFormat;
        this.categoryDescription = categoryDescription;
        this.categoryWhoCanCompete = categoryWhoCanCompete;
        this.categoryEntryFees = categoryEntryFees;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryFormat() {
        return categoryFormat;
    }

    public void setCategoryFormat(String categoryFormat) {
        this.categoryFormat = categoryFormat;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public String getCategoryWhoCanCompete() {
        return categoryWhoCanCompete;
    }

    public void setCategoryWhoCanCompete(String categoryWhoCanCompete) {
        this.categoryWhoCanCompete = categoryWhoCanCompete;
    }

    public String getCategoryEntryFees() {
        return categoryEntryFees;
    }

    public void setCategoryEntryFees(String categoryEntryFees) {
        this.categoryEntryFees = categoryEntryFees;
    }

    /**
     * Quotes each value, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "CategoryModel{" +
                "id='" + id + '\'' +
                ", categoryCode='" + categoryCode + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", categoryFormat='" + categoryFormat + '\'' +
                ", categoryDescription='" + categoryDescription + '\'' +
                ", categoryWhoCanCompete='" + categoryWhoCanCompete + '\'' +
                ", categoryEntryFees='" + categoryEntryFees + '\'' +
                '}';
    }

    /**
     * Equal only to another object of exactly this class, with each of the seven fields either
     * equal or null on both sides; a subclass instance never equals a CategoryModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CategoryModel that = (CategoryModel) o;

        // Each test is null-safe: when this field is null, the other must also be null; otherwise
        // String.equals decides.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (categoryCode != null ? !categoryCode.equals(that.categoryCode) : that.categoryCode != null)
            return false;
        if (categoryName != null ? !categoryName.equals(that.categoryName) : that.categoryName != null)
            return false;
        if (categoryFormat != null ? !categoryFormat.equals(that.categoryFormat) : that.categoryFormat != null)
            return false;
        if (categoryDescription != null ? !categoryDescription.equals(that.categoryDescription) : that.categoryDescription != null)
            return false;
        if (categoryWhoCanCompete != null ? !categoryWhoCanCompete.equals(that.categoryWhoCanCompete) : that.categoryWhoCanCompete != null)
            return false;
        // The final field gives the result directly instead of returning true after one more
        // check.
        return categoryEntryFees != null ? categoryEntryFees.equals(that.categoryEntryFees) : that.categoryEntryFees == null;

    }

    /**
     * Folds the fields in the same order as equals, taking a null field as 0 and multiplying the
     * total by 31 before each next field, so equal objects always give equal hashes.
     */
    @Override
    public int hashCode() {
        // Example: with only categoryEntryFees set to "a", every step before the last gives 0 and
        // the last gives 31*0+97 = 97; with all fields null the hash is 0. The int arithmetic
        // wraps on overflow.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (categoryCode != null ? categoryCode.hashCode() : 0);
        result = 31 * result + (categoryName != null ? categoryName.hashCode() : 0);
        result = 31 * result + (categoryFormat != null ? categoryFormat.hashCode() : 0);
        result = 31 * result + (categoryDescription != null ? categoryDescription.hashCode() : 0);
        result = 31 * result + (categoryWhoCanCompete != null ? categoryWhoCanCompete.hashCode() : 0);
        result = 31 * result + (categoryEntryFees != null ? categoryEntryFees.hashCode() : 0);
        return result;
    }
}
