/*
 * Stand-in server (see ConventionServer): the floor-plan area. The stalls of the floor map with
 * their exhibitors and beacons, and the beacon signal thresholds.
 */
package conventionserver;

import org.json.JSONArray;
import org.json.JSONObject;

class MapApi {

    static void register(ConventionServer server) throws Exception {
        JSONObject map = server.seedObject("map");
        server.route("user/getMapData", request -> {
            JSONArray stalls = map.getJSONArray("stalls");
            JSONArray mapData = new JSONArray();
            for (int i = 0; i < stalls.length(); i++) {
                JSONObject stall = stalls.getJSONObject(i);
                JSONObject entry = new JSONObject()
                        .put("id", stall.getString("id"))
                        .put("stallid", stall.getString("stallid"))
                        .put("latitude", stall.getString("latitude"))
                        .put("longitude", stall.getString("longitude"))
                        // The app finds a stall by its beacon's major and minor written one after the other.
                        .put("beaconid", "" + stall.getInt("major") + stall.getInt("minor"))
                        .put("mac", stall.getString("mac"));
                if (stall.has("exhibitorid")) {
                    JSONObject exhibitor = server.user(stall.getString("exhibitorid"));
                    entry.put("exhibitorid", exhibitor.getString("id"));
                    entry.put("exhibitorname", exhibitor.getString("company"));
                }
                mapData.put(entry);
            }
            JSONObject thresholds = map.getJSONObject("thresholds");
            return new JSONObject()
                    .put("mapdata", mapData)
                    .put("large", thresholds.getInt("large"))
                    .put("medium", thresholds.getInt("medium"))
                    .put("small", thresholds.getInt("small"));
        });
    }
}
