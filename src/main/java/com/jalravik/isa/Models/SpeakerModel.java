/*
 * Holds the details of one speaker as a serializable bean, set either through the full constructor
 * or field by field through the setters. Identity rests on the speaker name alone: equals and
 * hashCode both read only speakerName, so collections treat two speakers with the same name as one
 * entry.
 */
package com.jalravik.isa.Models;

import java.io.Serializable;

public class SpeakerModel implements Serializable {

    /**
     * Each field starts as null and stays null after the no-argument constructor until a setter
     * assigns it.
     */
    String speakerName = null;
    String speakerProfileUrl = null;
    String speakerAbout1 = null;
    String speakerAbout2 = null;
    String speakerDesignation = null;
    String speakerLinkdin = null;
    String speakertwitter = null;
    String speakerType = null;
    String speakerId = null;
    String topic = null;
    String company = null;

    public SpeakerModel() {
    }

    /**
     * The argument order differs from the field order, with company and topic first and then the
     * speaker fields, so callers must pass values in this order and not in declaration order.
     */
    public SpeakerModel(String company, String topic, String speakerName, String speakerProfileUrl, String speakerAbout1, String speakerAbout2, String speakerDesignation, String speakerLinkdin, String speakertwitter, String speakerType, String speakerId) {
        this.speakerName = speakerName;
        this.speakerProfileUrl = speakerProfileUrl;
        this.speakerAbout1 = speakerAbout1;
        this.speakerAbout2 = speakerAbout2;
        this.speakerDesignation = speakerDesignation;
        this.speakerLinkdin = speakerLinkdin;
        this.speakertwitter = speakertwitter;
        this.speakerType = speakerType;
        this.speakerId = speakerId;
        this.topic = topic;
        this.company = company;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public String getSpeakerType() {
        return speakerType;
    }

    public void setSpeakerType(String speakerType) {
        this.speakerType = speakerType;
    }

    public String getSpeakerDesignation() {
        return speakerDesignation;
    }

    public void setSpeakerDesignation(String speakerDesignation) {
        this.speakerDesignation = speakerDesignation;
    }

    public String getSpeakerLinkdin() {
        return speakerLinkdin;
    }

    public void setSpeakerLinkdin(String speakerLinkdin) {
        this.speakerLinkdin = speakerLinkdin;
    }

    public String getSpeakertwitter() {
        return speakertwitter;
    }

    public void setSpeakertwitter(String speakertwitter) {
        this.speakertwitter = speakertwitter;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getSpeakerProfileUrl() {
        return speakerProfileUrl;
    }

    public void setSpeakerProfileUrl(String speakerProfileUrl) {
        this.speakerProfileUrl = speakerProfileUrl;
    }

    public String getSpeakerAbout1() {
        return speakerAbout1;
    }

    public void setSpeakerAbout1(String speakerAbout1) {
        this.speakerAbout1 = speakerAbout1;
    }

    public String getSpeakerAbout2() {
        return speakerAbout2;
    }

    public void setSpeakerAbout2(String speakerAbout2) {
        this.speakerAbout2 = speakerAbout2;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    @Override
    public String toString() {
        // Builds a debug string by plain concatenation, so a null field prints as the text null
        // inside the quotes.
        return "SpeakerModel{" +
                "speakerName='" + speakerName + '\'' +
                ", speakerProfileUrl='" + speakerProfileUrl + '\'' +
                ", speakerAbout1='" + speakerAbout1 + '\'' +
                ", speakerAbout2='" + speakerAbout2 + '\'' +
                ", speakerDesignation='" + speakerDesignation + '\'' +
                ", speakerLinkdin='" + speakerLinkdin + '\'' +
                ", speakertwitter='" + speakertwitter + '\'' +
                ", speakerType='" + speakerType + '\'' +
                ", speakerId='" + speakerId + '\'' +
                ", topic='" + topic + '\'' +
                '}';
    }

    /**
     * Equality holds for the same instance, or for another instance of exactly this class whose
     * speakerName matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpeakerModel model = (SpeakerModel) o;

        // Only the name is compared: a speaker named "A" with topic "X" equals one named "A" with
        // topic "Y", and two speakers with null names are also equal.
        return speakerName != null ? speakerName.equals(model.speakerName) : model.speakerName == null;

    }

    /**
     * Kept in step with equals by hashing only speakerName, so equal speakers always share a hash;
     * a null name hashes to 0.
     */
    @Override
    public int hashCode() {
        return speakerName != null ? speakerName.hashCode() : 0;
    }
}
