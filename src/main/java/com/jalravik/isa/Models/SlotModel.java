/*
 * Describes one scheduled slot: an id, a date, start and end times as strings, and the id and
 * number of its room. equals and hashCode look only at the four slot fields, so HashSet or HashMap
 * treat slots that differ only in room as the same entry.
 */
package com.jalravik.isa.Models;

public class SlotModel {

    String slotId;
    String slotDate;
    String slotfromtime;
    String slotTotime;
    String roomId;
    String roomNO;

    /**
     * Leaves all six fields at Java's default of null until setters fill them.
     */
    public SlotModel() {
    }

    /**
     * Parameters follow field order: id, date, from-time, to-time, room id, room number.
     */
    public SlotModel(String slotId, String slotDate, String slotfromtime, String slotTotime, String roomId, String roomNO) {
        this.slotId = slotId;
        this.slotDate = slotDate;
        this.slotfromtime = slotfromtime;
        this.slotTotime = slotTotime;
        this.roomId = roomId;
        this.roomNO = roomNO;
    }

    public String getRoomNO() {
        return roomNO;
    }

    public void setRoomNO(String roomNO) {
        this.roomNO = roomNO;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotDate() {
        return slotDate;
    }

    public void setSlotDate(String slotDate) {
        this.slotDate = slotDate;
    }

    public String getSlotfromtime() {
        return slotfromtime;
    }

    public void setSlotfromtime(String slotfromtime) {
        this.slotfromtime = slotfromtime;
    }

    public String getSlotTotime() {
        return slotTotime;
    }

    public void setSlotTotime(String slotTotime) {
        this.slotTotime = slotTotime;
    }

    @Override
    public String toString() {
        return "SlotModel{" +
                "slotId='" + slotId + '\'' +
                ", slotDate='" + slotDate + '\'' +
                ", slotfromtime='" + slotfromtime + '\'' +
                ", slotTotime='" + slotTotime + '\'' +
                ", roomId='" + roomId + '\'' +
                ", roomNO='" + roomNO + '\'' +
                '}';
    }

    /**
     * Compares slotId, slotDate, slotfromtime and slotTotime null-safely. roomId and roomNO are
     * ignored, so the same time in two different rooms gives equal objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SlotModel slotModel = (SlotModel) o;

        if (slotId != null ? !slotId.equals(slotModel.slotId) : slotModel.slotId != null) return false;
        if (slotDate != null ? !slotDate.equals(slotModel.slotDate) : slotModel.slotDate != null) return false;
        if (slotfromtime != null ? !slotfromtime.equals(slotModel.slotfromtime) : slotModel.slotfromtime != null)
            return false;
        return slotTotime != null ? slotTotime.equals(slotModel.slotTotime) : slotModel.slotTotime == null;
    }

    /**
     * Hashes the same four fields as equals, so equal slots always land in the same bucket. For
     * example, a slot with only slotId set hashes to 31 * 31 * 31 times that id's hash (with int
     * wrapping), because each later null field adds 0 after the multiply.
     */
    @Override
    public int hashCode() {
        int result = slotId != null ? slotId.hashCode() : 0;
        result = 31 * result + (slotDate != null ? slotDate.hashCode() : 0);
        result = 31 * result + (slotfromtime != null ? slotfromtime.hashCode() : 0);
        result = 31 * result + (slotTotime != null ? slotTotime.hashCode() : 0);
        return result;
    }
}
