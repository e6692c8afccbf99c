/*
 * A plain data holder for one agenda item: id, title, description, start and end times, date,
 * location, a single speaker name and image, a list of SpeakerModel, and two Boolean flags. The
 * no-argument constructor gives nulls, false flags and an empty speaker list. The full constructor
 * sets all fields except agendaAllowFlag, and toString prints every field, including the speaker
 * list.
 */
package com.jalravik.isa.Models;

import java.util.ArrayList;

public class AgendaModel
{
    /**
     * All values, times and dates included, are kept as plain strings; nothing here parses or
     * validates them.
     */
    String agendaId,agendaTitle,agendaDescription,agendaStartTime,agendaEndTime,agerdaDate,location,speaker,speakerImage;
    /**
     * Boxed Booleans, so they can hold null as well as true and false.
     */
    Boolean agendaFlag,agendaAllowFlag;
    ArrayList<SpeakerModel> speakerModelArrayList;
    /**
     * agendaAllowFlag is not a parameter, so objects made here keep the field's default of null
     * until setAgendaAllowFlag is called.
     */
    public AgendaModel(String agendaId, String agendaTitle, String agendaDescription,
                       String agendaStartTime, String agendaEndTime, String agerdaDate, String location, Boolean agendaFlag,String speaker,String speakerImage,ArrayList<SpeakerModel> speakerModelArrayList) {
        this.agendaId = agendaId;
        this.agendaTitle = agendaTitle;
        this.agendaDescription = agendaDescription;
        this.agendaStartTime = agendaStartTime;
        this.agendaEndTime = agendaEndTime;
        this.agerdaDate = agerdaDate;
        this.location = location;
        this.agendaFlag = agendaFlag;
        this.speaker = speaker;
        this.speakerImage = speakerImage;
        this.speakerModelArrayList = speakerModelArrayList;
    }

    /**
     * Starts both flags at false and the speaker list empty, so callers can read the flags and add
     * speakers without first checking for null.
     */
    public AgendaModel()
    {
        agendaId=null;
        agendaTitle=null;
        agendaDescription=null;
        agendaStartTime=null;
        agendaEndTime=null;
        agerdaDate=null;
        location=null;
        agendaFlag=false;
        speaker=null;
        speakerImage=null;
        speakerModelArrayList = new ArrayList<>();
        agendaAllowFlag=false;
    }


    /**
     * Returns the stored list itself, so changes made through it are seen by this model.
     */
    public ArrayList<SpeakerModel> getSpeakerModelArrayList() {
        return speakerModelArrayList;
    }
    /**
     * Stores the given list reference and replaces the current list.
     */
    public void setSpeakerModelArrayList(ArrayList<SpeakerModel> speakerModelArrayList) {
        this.speakerModelArrayList = speakerModelArrayList;
    }
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
    public String getAgendaId() {
        return agendaId;
    }

    public void setAgendaId(String agendaId) {
        this.agendaId = agendaId;
    }

    public String getAgendaTitle() {
        return agendaTitle;
    }

    public void setAgendaTitle(String agendaTitle) {
        this.agendaTitle = agendaTitle;
    }

    public String getAgendaDescription() {
        return agendaDescription;
    }

    public void setAgendaDescription(String agendaDescription) {
        this.agendaDescription = agendaDescription;
    }

    public String getAgendaStartTime() {
        return agendaStartTime;
    }

    public void setAgendaStartTime(String agendaStartTime) {
        this.agendaStartTime = agendaStartTime;
    }

    public String getAgendaEndTime() {
        return agendaEndTime;
    }

    public void setAgendaEndTime(String agendaEndTime) {
        this.agendaEndTime = agendaEndTime;
    }

    public String getAgerdaDate() {
        return agerdaDate;
    }

    public void setAgerdaDate(String agerdaDate) {
        this.agerdaDate = agerdaDate;
    }

    /**
     * Returns the boxed value, which can be null for objects built with the full constructor and
     * given a null flag.
     */
    public Boolean getAgendaFlag() {
        return agendaFlag;
    }

    public void setAgendaFlag(Boolean agendaFlag) {
        this.agendaFlag = agendaFlag;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getSpeakerImage() {
        return speakerImage;
    }

    public void setSpeakerImage(String speakerImage) {
        this.speakerImage = speakerImage;
    }

    public Boolean getAgendaAllowFlag() {
        return agendaAllowFlag;
    }

    public void setAgendaAllowFlag(Boolean agendaAllowFlag) {
        this.agendaAllowFlag = agendaAllowFlag;
    }

    /**
     * Prints every field; the speaker list is shown through its own toString, one SpeakerModel at
     * a time.
     */
    @Override
    public String toString() {
        return "AgendaModel{" +
                "agendaId='" + agendaId + '\'' +
                ", agendaTitle='" + agendaTitle + '\'' +
                ", agendaDescription='" + agendaDescription + '\'' +
                ", agendaStartTime='" + agendaStartTime + '\'' +
                ", agendaEndTime='" + agendaEndTime + '\'' +
                ", agerdaDate='" + agerdaDate + '\'' +
                ", location='" + location + '\'' +
                ", agendaFlag=" + agendaFlag +
                ", agendaAllowFlag=" + agendaAllowFlag +
                ", speaker='" + speaker + '\'' +
                ", speakerImage='" + speakerImage + '\'' +
                ", speakerModelArrayList=" + speakerModelArrayList +
                '}';
    }
}
