/*
 * Holds one exhibiting company's contact, location, image and category details as strings, plus a
 * Boolean flag and a list of ExhibitorUserModel entries. It exposes them through the GenericModel
 * accessors, so the same object can be read wherever a generic header, type and image are needed.
 * Instances are either built empty by the no-arg constructor and filled through setters, or built
 * all at once by the full constructor. Equality and hashing use the same twenty fields, so the two
 * stay consistent. The ExhiCompany comparator orders instances alphabetically by company name,
 * ignoring case.
 */
package com.jalravik.isa.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

// Exhibitors Model
public class ExhibitorsModel implements GenericModel, Serializable {

    /**
     * Sorts by companyName using compareToIgnoreCase, so "acme" and "ACME" compare as 0 and "beta"
     * sorts after "Alpha". Both objects need a non-null companyName: a null on either side makes
     * compareToIgnoreCase throw NullPointerException, which aborts the whole sort.
     */
    public static Comparator<ExhibitorsModel> ExhiCompany=(ExhibitorsModel c1, ExhibitorsModel c2) ->  c1.getCompanyName().compareToIgnoreCase(c2.getCompanyName());

    private String companyId;
    private String companyPersonfirstname;
    private String companyPersonlastname;
    private String companyUsertype;
    private String companyName;
    private String companyTelephone;
    private String comapnyMobile;
    private String comapnyCategory;
    private String companyEmail;
    private String companyPersonDesignation;
    private String companywebsite;
    private String companycity;
    private String companypin;
    private String companyAddress;
    private String companyImage;
    private String companyImagethumbnail;
    private String companyGender;
    private String companystallno;
    /**
     * Boxed Boolean, so it holds null when null is passed to the constructor or setter. The no-arg
     * constructor starts it at false. Code that unboxes it needs a non-null value.
     */
    private Boolean companyFlag;
    private String companyDescription;
    private String isMeeeting;
    /**
     * Stored by reference: the full constructor and the setter keep the list the caller passed, so
     * later changes to that list show up here. Serializing this object also serializes the list,
     * which requires each element to be Serializable.
     */
    private ArrayList<ExhibitorUserModel> exhibitorUserModels;

    /**
     * Starts every string field at null, companyFlag at false and the user list at an empty
     * ArrayList. A fresh instance therefore returns a usable list from getExhibitorUserModels,
     * while its string getters return null until set.
     */
    public ExhibitorsModel() {
        this.companyId = null;
        this.companyPersonfirstname = null;
        this.companyPersonlastname = null;
        this.companyUsertype = null;
        this.companyName = null;
        this.companyTelephone = null;
        this.comapnyMobile = null;
        this.comapnyCategory = null;
        this.companyEmail = null;
        this.companyPersonDesignation = null;
        this.companywebsite = null;
        this.companycity = null;
        this.companypin = null;
        this.companyAddress = null;
        this.companyImage = null;
        this.companyImagethumbnail = null;
        this.companyGender = null;
        this.companystallno = null;
        this.companyFlag = false;
        this.companyDescription = null;
        this.isMeeeting = null;
        this.exhibitorUserModels = new ArrayList<>();
    }

    /**
     * Assigns each argument straight to its field with no checks, so nulls pass through. Near the
     * end the parameter order differs from the field order: companyDescription comes right after
     * companyGender and before companystallno. Because both are Strings, swapping those two
     * arguments still compiles.
     */
    public ExhibitorsModel(String companyId, String companyPersonfirstname, String companyPersonlastname, String companyUsertype, String companyName, String companyTelephone, String comapnyMobile, String comapnyCategory, String companyEmail, String companyPersonDesignation, String companywebsite, String companycity, String companypin, String companyAddress, String companyImage, String companyImagethumbnail, String companyGender, String companyDescription, String companystallno, Boolean companyFlag,String isMeeeting,ArrayList<ExhibitorUserModel> exhibitorUserModels) {
        this.companyId = companyId;
        this.companyPersonfirstname = companyPersonfirstname;
        this.companyPersonlastname = companyPersonlastname;
        this.companyUsertype = companyUsertype;
        this.companyName = companyName;
        this.companyTelephone = companyTelephone;
        this.comapnyMobile = comapnyMobile;
        this.comapnyCategory = comapnyCategory;
        this.companyEmail = companyEmail;
        this.companyPersonDesignation = companyPersonDesignation;
        this.companywebsite = companywebsite;
        this.companycity = companycity;
        this.companypin = companypin;
        this.companyAddress = companyAddress;
        this.companyImage = companyImage;
        this.companyImagethumbnail = companyImagethumbnail;
        this.companyGender = companyGender;
        this.companyDescription=companyDescription;
        this.companystallno = companystallno;
        this.companyFlag = companyFlag;
        this.isMeeeting = isMeeeting;
        this.exhibitorUserModels = exhibitorUserModels;
    }



    /**
     * Returns the live list, not a copy, so adding to the result changes this model. It is null
     * only if null was given to the full constructor or the setter.
     */
    public ArrayList<ExhibitorUserModel> getExhibitorUserModels() {
        return exhibitorUserModels;
    }

    public void setExhibitorUserModels(ArrayList<ExhibitorUserModel> exhibitorUserModels) {
        this.exhibitorUserModels = exhibitorUserModels;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyPersonfirstname() {
        return companyPersonfirstname;
    }

    public void setCompanyPersonfirstname(String companyPersonfirstname) {
        this.companyPersonfirstname = companyPersonfirstname;
    }

    public String getCompanyPersonlastname() {
        return companyPersonlastname;
    }

    public void setCompanyPersonlastname(String companyPersonlastname) {
        this.companyPersonlastname = companyPersonlastname;
    }

    public String getCompanyUsertype() {
        return companyUsertype;
    }

    public void setCompanyUsertype(String companyUsertype) {
        this.companyUsertype = companyUsertype;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyTelephone() {
        return companyTelephone;
    }

    public void setCompanyTelephone(String companyTelephone) {
        this.companyTelephone = companyTelephone;
    }

    public String getComapnyMobile() {
        return comapnyMobile;
    }

    public void setComapnyMobile(String comapnyMobile) {
        this.comapnyMobile = comapnyMobile;
    }

    public String getComapnyCategory() {
        return comapnyCategory;
    }

    public void setComapnyCategory(String comapnyCategory) {
        this.comapnyCategory = comapnyCategory;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public void setCompanyEmail(String companyEmail) {
        this.companyEmail = companyEmail;
    }

    public String getCompanyPersonDesignation() {
        return companyPersonDesignation;
    }

    public void setCompanyPersonDesignation(String companyPersonDesignation) {
        this.companyPersonDesignation = companyPersonDesignation;
    }

    public String getCompanywebsite() {
        return companywebsite;
    }

    public void setCompanywebsite(String companywebsite) {
        this.companywebsite = companywebsite;
    }

    public String getCompanycity() {
        return companycity;
    }

    public void setCompanycity(String companycity) {
        this.companycity = companycity;
    }

    public String getCompanypin() {
        return companypin;
    }

    public void setCompanypin(String companypin) {
        this.companypin = companypin;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyImage() {
        return companyImage;
    }

    public void setCompanyImage(String companyImage) {
        this.companyImage = companyImage;
    }

    public String getCompanyImagethumbnail() {
        return companyImagethumbnail;
    }

    public void setCompanyImagethumbnail(String companyImagethumbnail) {
        this.companyImagethumbnail = companyImagethumbnail;
    }

    public String getCompanyGender() {
        return companyGender;
    }

    public void setCompanyGender(String companyGender) {
        this.companyGender = companyGender;
    }

    public String getCompanystallno() {
        return companystallno;
    }

    public void setCompanystallno(String companystallno) {
        this.companystallno = companystallno;
    }

    /**
     * Returns false for a no-arg-constructed instance, but returns null if null was stored.
     */
    public Boolean getCompanyFlag() {
        return companyFlag;
    }

    public void setCompanyFlag(Boolean companyFlag) {
        this.companyFlag = companyFlag;
    }

    public String getCompanyDescription() {
        return companyDescription;
    }

    public void setCompanyDescription(String companyDescription) {
        this.companyDescription = companyDescription;
    }

    public String getIsmeeeting() {
        return isMeeeting;
    }

    public void setIsmeeeting(String isMeeeting) {
        this.isMeeeting = isMeeeting;
    }

    /**
     * Two instances are equal when all twenty compared fields match, with two nulls counting as a
     * match. companyDescription and exhibitorUserModels are not compared, so objects that differ
     * only in those are equal. The getClass test means a subclass instance never equals a plain
     * ExhibitorsModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExhibitorsModel that = (ExhibitorsModel) o;

        // Each check uses the same null-safe pattern: if this side is non-null, compare with
        // String.equals; otherwise the other side must also be null. The first mismatch returns
        // false without looking at later fields.
        if (companyId != null ? !companyId.equals(that.companyId) : that.companyId != null) return false;
        if (companyPersonfirstname != null ? !companyPersonfirstname.equals(that.companyPersonfirstname) : that.companyPersonfirstname != null)
            return false;
        if (companyPersonlastname != null ? !companyPersonlastname.equals(that.companyPersonlastname) : that.companyPersonlastname != null)
            return false;
        if (companyUsertype != null ? !companyUsertype.equals(that.companyUsertype) : that.companyUsertype != null)
            return false;
        if (companyName != null ? !companyName.equals(that.companyName) : that.companyName != null) return false;
        if (companyTelephone != null ? !companyTelephone.equals(that.companyTelephone) : that.companyTelephone != null)
            return false;
        if (comapnyMobile != null ? !comapnyMobile.equals(that.comapnyMobile) : that.comapnyMobile != null)
            return false;
        if (comapnyCategory != null ? !comapnyCategory.equals(that.comapnyCategory) : that.comapnyCategory != null)
            return false;
        if (companyEmail != null ? !companyEmail.equals(that.companyEmail) : that.companyEmail != null) return false;
        if (companyPersonDesignation != null ? !companyPersonDesignation.equals(that.companyPersonDesignation) : that.companyPersonDesignation != null)
            return false;
        if (companywebsite != null ? !companywebsite.equals(that.companywebsite) : that.companywebsite != null)
            return false;
        if (companycity != null ? !companycity.equals(that.companycity) : that.companycity != null) return false;
        if (companypin != null ? !companypin.equals(that.companypin) : that.companypin != null) return false;
        if (companyAddress != null ? !companyAddress.equals(that.companyAddress) : that.companyAddress != null)
            return false;
        if (companyImage != null ? !companyImage.equals(that.companyImage) : that.companyImage != null) return false;
        if (companyImagethumbnail != null ? !companyImagethumbnail.equals(that.companyImagethumbnail) : that.companyImagethumbnail != null)
            return false;
        if (companyGender != null ? !companyGender.equals(that.companyGender) : that.companyGender != null)
            return false;
        if (companystallno != null ? !companystallno.equals(that.companystallno) : that.companystallno != null)
            return false;
        if (isMeeeting != null ? !isMeeeting.equals(that.isMeeeting) : that.isMeeeting != null) return false;
        // The last field decides the result directly. Boolean.equals compares values, so false on
        // one side and null on the other count as different.
        return companyFlag != null ? companyFlag.equals(that.companyFlag) : that.companyFlag == null;
    }

    /**
     * Combines the same twenty fields in the same order as equals. Each step multiplies the
     * running total by 31 and adds the field's hash, or 0 for null, and int overflow simply wraps.
     * For example, a no-arg-constructed instance has every string null, so the total stays 0 until
     * the final step adds Boolean.FALSE.hashCode(), 1237, giving 1237.
     */
    @Override
    public int hashCode() {
        int result = companyId != null ? companyId.hashCode() : 0;
        result = 31 * result + (companyPersonfirstname != null ? companyPersonfirstname.hashCode() : 0);
        result = 31 * result + (companyPersonlastname != null ? companyPersonlastname.hashCode() : 0);
        result = 31 * result + (companyUsertype != null ? companyUsertype.hashCode() : 0);
        result = 31 * result + (companyName != null ? companyName.hashCode() : 0);
        result = 31 * result + (companyTelephone != null ? companyTelephone.hashCode() : 0);
        result = 31 * result + (comapnyMobile != null ? comapnyMobile.hashCode() : 0);
        result = 31 * result + (comapnyCategory != null ? comapnyCategory.hashCode() : 0);
        result = 31 * result + (companyEmail != null ? companyEmail.hashCode() : 0);
        result = 31 * result + (companyPersonDesignation != null ? companyPersonDesignation.hashCode() : 0);
        result = 31 * result + (companywebsite != null ? companywebsite.hashCode() : 0);
        result = 31 * result + (companycity != null ? companycity.hashCode() : 0);
        result = 31 * result + (companypin != null ? companypin.hashCode() : 0);
        result = 31 * result + (companyAddress != null ? companyAddress.hashCode() : 0);
        result = 31 * result + (companyImage != null ? companyImage.hashCode() : 0);
        result = 31 * result + (companyImagethumbnail != null ? companyImagethumbnail.hashCode() : 0);
        result = 31 * result + (companyGender != null ? companyGender.hashCode() : 0);
        result = 31 * result + (companystallno != null ? companystallno.hashCode() : 0);
        result = 31 * result + (isMeeeting != null ? isMeeeting.hashCode() : 0);
        result = 31 * result + (companyFlag != null ? companyFlag.hashCode() : 0);
        return result;
    }

    /**
     * Lists all twenty-two fields, including companyDescription and the user list that equals
     * ignores. The list part comes from ArrayList.toString, which calls toString on each element.
     */
    @Override
    public String toString() {
        return "ExhibitorsModel{" +
                "companyId='" + companyId + '\'' +
                ", companyPersonfirstname='" + companyPersonfirstname + '\'' +
                ", companyPersonlastname='" + companyPersonlastname + '\'' +
                ", companyUsertype='" + companyUsertype + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyTelephone='" + companyTelephone + '\'' +
                ", comapnyMobile='" + comapnyMobile + '\'' +
                ", comapnyCategory='" + comapnyCategory + '\'' +
                ", companyEmail='" + companyEmail + '\'' +
                ", companyPersonDesignation='" + companyPersonDesignation + '\'' +
                ", companywebsite='" + companywebsite + '\'' +
                ", companycity='" + companycity + '\'' +
                ", companypin='" + companypin + '\'' +
                ", companyAddress='" + companyAddress + '\'' +
                ", companyImage='" + companyImage + '\'' +
                ", companyImagethumbnail='" + companyImagethumbnail + '\'' +
                ", companyGender='" + companyGender + '\'' +
                ", companyDescription='" + companyDescription + '\'' +
                ", companystallno='" + companystallno + '\'' +
                ", companyFlag=" + companyFlag +
                ", isMeeeting='" + isMeeeting + '\'' +
                ", exhibitorUserModels=" + exhibitorUserModels +
                '}';
    }

    /**
     * getHeader and getSubHeader both return companyName, so the two GenericModel values are
     * always identical for this type, and a null name yields null for both.
     */
    @Override
    public String getHeader() {
        return companyName;
    }

    @Override
    public String getSubHeader() {
        return companyName;
    }

    /**
     * The GenericModel type comes from the category field, not from companyUsertype.
     */
    @Override
    public String getType() {
        return comapnyCategory;
    }

    /**
     * Supplies the full companyImage string, not companyImagethumbnail, as the GenericModel image.
     */
    @Override
    public String getImageResource() {
        return companyImage;
    }
}
