package com.jalravik.isa.Models;

/**
 * Meeting request between two users, with fromId and toId as the server's receivedId and requestId and its status (e.g. Confirmed, Done).
 */
public class PeopleToMeetModel {

    private String id;
    private String fromId;
    private String toId;
    private String status;
    private UserModel userModel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }
}
