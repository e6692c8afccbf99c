/*
 * Holds one user's profile as a serializable bean with twenty-two fields, filled by the long
 * constructor or by the setters. Value equality and hashing cover twenty of those fields, leaving
 * out userdescription and ismeeeting. Ordering comes in two forms: the natural compareTo does a
 * case-sensitive comparison on first name, while the static comparators UserCompany and
 * UserFirstName sort ignoring case. Every ordering reads the name fields without a null check, so
 * sorting requires those fields to be set.
 */
package com.jalravik.isa.Models;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparable is implemented without a type argument, so compareTo accepts any Object and casts it
 * to UserModel.
 */
public class UserModel implements Serializable, Comparable {

    String userId = null;
    String userfirstname = null;
    String userlastName = null;
    String userCategory = null;
    String userEmail = null;
    String userCompany = null;
    String userMobile = null;
    String userTelephone = null;
    String userDesignation = null;
    String userImage = null;
    String userimagethumbnail = null;
    String usergender = null;
    String userCity = null;
    String userWebsite = null;
    String userAddress = null;
    String userType = null;
    /**
     * Unlike the other fields this starts as false rather than null, but the constructor or setter
     * can still store null, and equals and hashCode allow for that.
     */
    Boolean userFlag = false;
    String userRegId = null;
    String userStallId = null;
    String userPin = null;
    String userdescription = null;
    String ismeeeting = null;

    public UserModel() {
    }

    /**
     * The argument order differs from the field order: ismeeeting and userdescription come first,
     * and userPin follows userCity, so callers must match this sequence exactly.
     */
    public UserModel(String ismeeeting, String userdescription, String userId, String userfirstname, String userlastName, String userCategory, String userEmail, String userCompany, String userMobile, String userTelephone, String userDesignation, String userImage, String userimagethumbnail, String usergender, String userCity, String userPin, String userWebsite, String userAddress, String userType, Boolean userFlag, String userRegId, String userStallId) {
        this.userId = userId;
        this.userfirstname = userfirstname;
        this.userlastName = userlastName;
        this.userCategory = userCategory;
        this.userEmail = userEmail;
        this.userCompany = userCompany;
        this.userMobile = userMobile;
        this.userTelephone = userTelephone;
        this.userDesignation = userDesignation;
        this.userImage = userImage;
        this.userimagethumbnail = userimagethumbnail;
        this.usergender = usergender;
        this.userCity = userCity;
        this.userPin = userPin;
        this.userWebsite = userWebsite;
        this.userAddress = userAddress;
        this.userType = userType;
        this.userFlag = userFlag;
        this.userRegId = userRegId;
        this.userStallId = userStallId;
        this.userdescription = userdescription;
        this.ismeeeting = ismeeeting;
    }

    public String getUserStallId() {
        return userStallId;
    }

    public void setUserStallId(String userStallId) {
        this.userStallId = userStallId;
    }

    public String getUserPin() {
        return userPin;
    }

    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }

    public String getUserCategory() {
        return userCategory;
    }

    public void setUserCategory(String userCategory) {
        this.userCategory = userCategory;
    }

    public String getUserRegId() {
        return userRegId;
    }

    public void setUserRegId(String userRegId) {
        this.userRegId = userRegId;
    }

    public Boolean getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(Boolean userFlag) {
        this.userFlag = userFlag;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserfirstname() {
        return userfirstname;
    }

    public void setUserfirstname(String userfirstname) {
        this.userfirstname = userfirstname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserlastName() {
        return userlastName;
    }

    public void setUserlastName(String userlastName) {
        this.userlastName = userlastName;
    }

    public String getUserCompany() {
        return userCompany;
    }

    public void setUserCompany(String userCompany) {
        this.userCompany = userCompany;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserDesignation() {
        return userDesignation;
    }

    public void setUserDesignation(String userDesignation) {
        this.userDesignation = userDesignation;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserimagethumbnail() {
        return userimagethumbnail;
    }

    public void setUserimagethumbnail(String userimagethumbnail) {
        this.userimagethumbnail = userimagethumbnail;
    }

    public String getUsergender() {
        return usergender;
    }

    public void setUsergender(String usergender) {
        this.usergender = usergender;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getUserWebsite() {
        return userWebsite;
    }

    public void setUserWebsite(String userWebsite) {
        this.userWebsite = userWebsite;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getUserTelephone() {
        return userTelephone;
    }

    public void setUserTelephone(String userTelephone) {
        this.userTelephone = userTelephone;
    }

    public String getUserdescription() {
        return userdescription;
    }

    public void setUserdescription(String userdescription) {
        this.userdescription = userdescription;
    }

    public String getIsmeeeting() {
        return ismeeeting;
    }

    public void setIsmeeeting(String ismeeeting) {
        this.ismeeeting = ismeeeting;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserModel userModel = (UserModel) o;

        // Each field is compared with a null-tolerant check: two nulls match, while a null against
        // a value does not. The first mismatch returns false at once.
        if (userId != null ? !userId.equals(userModel.userId) : userModel.userId != null)
            return false;
        if (userfirstname != null ? !userfirstname.equals(userModel.userfirstname) : userModel.userfirstname != null)
            return false;
        if (userlastName != null ? !userlastName.equals(userModel.userlastName) : userModel.userlastName != null)
            return false;
        if (userCategory != null ? !userCategory.equals(userModel.userCategory) : userModel.userCategory != null)
            return false;
        if (userEmail != null ? !userEmail.equals(userModel.userEmail) : userModel.userEmail != null)
            return false;
        if (userCompany != null ? !userCompany.equals(userModel.userCompany) : userModel.userCompany != null)
            return false;
        if (userMobile != null ? !userMobile.equals(userModel.userMobile) : userModel.userMobile != null)
            return false;
        if (userTelephone != null ? !userTelephone.equals(userModel.userTelephone) : userModel.userTelephone != null)
            return false;
        if (userDesignation != null ? !userDesignation.equals(userModel.userDesignation) : userModel.userDesignation != null)
            return false;
        if (userImage != null ? !userImage.equals(userModel.userImage) : userModel.userImage != null)
            return false;
        if (userimagethumbnail != null ? !userimagethumbnail.equals(userModel.userimagethumbnail) : userModel.userimagethumbnail != null)
            return false;
        if (usergender != null ? !usergender.equals(userModel.usergender) : userModel.usergender != null)
            return false;
        if (userCity != null ? !userCity.equals(userModel.userCity) : userModel.userCity != null)
            return false;
        if (userPin != null ? !userPin.equals(userModel.userPin) : userModel.userPin != null)
            return false;
        if (userWebsite != null ? !userWebsite.equals(userModel.userWebsite) : userModel.userWebsite != null)
            return false;
        if (userAddress != null ? !userAddress.equals(userModel.userAddress) : userModel.userAddress != null)
            return false;
        if (userType != null ? !userType.equals(userModel.userType) : userModel.userType != null)
            return false;
        if (userFlag != null ? !userFlag.equals(userModel.userFlag) : userModel.userFlag != null)
            return false;
        if (userRegId != null ? !userRegId.equals(userModel.userRegId) : userModel.userRegId != null)
            return false;
        // userdescription and ismeeeting are never compared, so two users who differ only in those
        // fields are equal.
        return userStallId != null ? userStallId.equals(userModel.userStallId) : userModel.userStallId == null;

    }

    @Override
    public int hashCode() {
        // Folds the same twenty fields as equals into one int by multiplying by 31 at each step,
        // with overflow wrapping silently. A null field adds 0. For a default-constructed user,
        // only userFlag is non-null: Boolean.FALSE hashes to 1237, which is then multiplied by 31
        // twice for regId and stallId, giving 38347 and then 1188757.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (userfirstname != null ? userfirstname.hashCode() : 0);
        result = 31 * result + (userlastName != null ? userlastName.hashCode() : 0);
        result = 31 * result + (userCategory != null ? userCategory.hashCode() : 0);
        result = 31 * result + (userEmail != null ? userEmail.hashCode() : 0);
        result = 31 * result + (userCompany != null ? userCompany.hashCode() : 0);
        result = 31 * result + (userMobile != null ? userMobile.hashCode() : 0);
        result = 31 * result + (userTelephone != null ? userTelephone.hashCode() : 0);
        result = 31 * result + (userDesignation != null ? userDesignation.hashCode() : 0);
        result = 31 * result + (userImage != null ? userImage.hashCode() : 0);
        result = 31 * result + (userimagethumbnail != null ? userimagethumbnail.hashCode() : 0);
        result = 31 * result + (usergender != null ? usergender.hashCode() : 0);
        result = 31 * result + (userCity != null ? userCity.hashCode() : 0);
        result = 31 * result + (userPin != null ? userPin.hashCode() : 0);
        result = 31 * result + (userWebsite != null ? userWebsite.hashCode() : 0);
        result = 31 * result + (userAddress != null ? userAddress.hashCode() : 0);
        result = 31 * result + (userType != null ? userType.hashCode() : 0);
        result = 31 * result + (userFlag != null ? userFlag.hashCode() : 0);
        result = 31 * result + (userRegId != null ? userRegId.hashCode() : 0);
        result = 31 * result + (userStallId != null ? userStallId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UserModel{" +
                "userId='" + userId + '\'' +
                ", userfirstname='" + userfirstname + '\'' +
                ", userlastName='" + userlastName + '\'' +
                ", userCategory='" + userCategory + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", userCompany='" + userCompany + '\'' +
                ", userMobile='" + userMobile + '\'' +
                ", userTelephone='" + userTelephone + '\'' +
                ", userDesignation='" + userDesignation + '\'' +
                ", userImage='" + userImage + '\'' +
                ", userimagethumbnail='" + userimagethumbnail + '\'' +
                ", usergender='" + usergender + '\'' +
                ", userCity='" + userCity + '\'' +
                ", userPin='" + userPin + '\'' +
                ", userWebsite='" + userWebsite + '\'' +
                ", userAddress='" + userAddress + '\'' +
                ", userType='" + userType + '\'' +
                ", userFlag=" + userFlag +
                ", userRegId='" + userRegId + '\'' +
                ", userStallId='" + userStallId + '\'' +
                ", userdescription='" + userdescription + '\'' +
                ", ismeeeting='" + ismeeeting + '\'' +
                '}';
    }

    /**
     * Sorts ascending by company, ignoring case. A user with a null company throws
     * NullPointerException when it is the first argument; when it is the second,
     * compareToIgnoreCase is given null.
     */
    public static Comparator<UserModel> UserCompany = new Comparator<UserModel>() {

        @Override
        public int compare(UserModel s1, UserModel s2) {

            //ascending order
            return s1.getUserCompany().compareToIgnoreCase(s2.getUserCompany());
        }

    };

    /**
     * Sorts ascending by first name, ignoring case, with the same null behaviour as the company
     * comparator.
     */
    public static Comparator<UserModel> UserFirstName = new Comparator<UserModel>() {

        @Override
        public int compare(UserModel s1, UserModel s2) {

            //ascending order
            return s1.getUserfirstname().compareToIgnoreCase(s2.getUserfirstname());
        }

    };


    @Override
    public int compareTo(@NonNull Object o) {
        // This comparison is case-sensitive, so its order can differ from the UserFirstName
        // comparator. "Zoe" sorts before "adam" here because 'Z' (90) is less than 'a' (97), while
        // the comparator puts "adam" first. A non-UserModel argument throws ClassCastException,
        // and a null userfirstname on this object throws NullPointerException.
        return this.userfirstname.compareTo(((UserModel)o).getUserfirstname());
    }



}
