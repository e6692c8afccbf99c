package com.jalravik.isa.Models;

/**
 * Contact person of an exhibitor: the name and mobile that the contacts dialog offers.
 */
public class ExhibitorUserModel {

    private String name;
    private String mobile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
