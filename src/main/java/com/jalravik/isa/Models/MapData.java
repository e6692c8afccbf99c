/*
 * Groups the strings that link a map stall to its coordinates, an exhibitor and a beacon: ids,
 * latitude, longitude, exhibitor name and a stall MAC value. Instances come from the
 * eight-argument constructor or from setters after the no-arg one. The class does not override
 * equals, so comparisons are by identity, and it does not implement Serializable.
 */
package com.jalravik.isa.Models;

public class MapData {

    String mapId;
    String mapStallId;
    /**
     * Coordinates are stored as text, and nothing here checks or parses them. Callers that convert
     * them to numbers must handle null or malformed values themselves.
     */
    String mapLatitude;
    String mapLongitude;
    String mapExhibitorId;
    String mapBeaconId;
    String mapExhibitorName;
    String mapStallMac;

    public MapData() {
        this.mapId = null;
        this.mapStallId = null;
        this.mapLatitude = null;
        this.mapLongitude = null;
        this.mapExhibitorId = null;
        this.mapBeaconId = null;
        this.mapExhibitorName=null;
        this.mapStallMac=null;
    }

    /**
     * Parameter order matches field order, ending with mapExhibitorName and then mapStallMac. All
     * parameters are Strings, so the compiler does not catch swapped arguments.
     */
    public MapData(String mapId, String mapStallId, String mapLatitude, String mapLongitude, String mapExhibitorId, String mapBeaconId, String mapExhibitorName, String mapStallMac) {
        this.mapId = mapId;
        this.mapStallId = mapStallId;
        this.mapLatitude = mapLatitude;
        this.mapLongitude = mapLongitude;
        this.mapExhibitorId = mapExhibitorId;
        this.mapBeaconId = mapBeaconId;
        this.mapExhibitorName = mapExhibitorName;
        this.mapStallMac = mapStallMac;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getMapStallId() {
        return mapStallId;
    }

    public void setMapStallId(String mapStallId) {
        this.mapStallId = mapStallId;
    }

    public String getMapLatitude() {
        return mapLatitude;
    }

    public void setMapLatitude(String mapLatitude) {
        this.mapLatitude = mapLatitude;
    }

    public String getMapLongitude() {
        return mapLongitude;
    }

    public void setMapLongitude(String mapLongitude) {
        this.mapLongitude = mapLongitude;
    }

    public String getMapExhibitorId() {
        return mapExhibitorId;
    }

    public void setMapExhibitorId(String mapExhibitorId) {
        this.mapExhibitorId = mapExhibitorId;
    }

    public String getMapBeaconId() {
        return mapBeaconId;
    }

    public void setMapBeaconId(String mapBeaconId) {
        this.mapBeaconId = mapBeaconId;
    }

    public String getMapExhibitorName() {
        return mapExhibitorName;
    }

    public void setMapExhibitorName(String mapExhibitorName) {
        this.mapExhibitorName = mapExhibitorName;
    }

    public String getMapStallMac() {
        return mapStallMac;
    }

    public void setMapStallMac(String mapStallMac) {
        this.mapStallMac = mapStallMac;
    }

    /**
     * Includes all eight fields; a null field prints as the text null.
     */
    @Override
    public String toString() {
        return "MapData{" +
                "mapId='" + mapId + '\'' +
                ", mapStallId='" + mapStallId + '\'' +
                ", mapLatitude='" + mapLatitude + '\'' +
                ", mapLongitude='" + mapLongitude + '\'' +
                ", mapExhibitorId='" + mapExhibitorId + '\'' +
                ", mapBeaconId='" + mapBeaconId + '\'' +
                ", mapExhibitorName='" + mapExhibitorName + '\'' +
                ", mapStallMac='" + mapStallMac + '\'' +
                '}';
    }
}
