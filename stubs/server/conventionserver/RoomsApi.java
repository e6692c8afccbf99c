/*
 * Stand-in server (see ConventionServer): the meeting-room area. The rooms and their slots come
 * from stubs/seed/rooms.json; a slot's "bookedBy" holds the user who booked it. Free slots by date,
 * booking a slot (by id, or by date and start time), and the user's booked slots.
 */
package conventionserver;

import conventionserver.ConventionServer.ApiError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class RoomsApi {

    private final ConventionServer server;
    /** Every slot of every room, with its room's id and number. */
    private final List<JSONObject> slots = new ArrayList<>();

    private RoomsApi(ConventionServer server) {
        this.server = server;
    }

    static void register(ConventionServer server) throws Exception {
        RoomsApi api = new RoomsApi(server);
        JSONArray rooms = server.seedArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            JSONArray roomSlots = room.getJSONArray("slots");
            for (int j = 0; j < roomSlots.length(); j++) {
                api.slots.add(roomSlots.getJSONObject(j)
                        .put("roomId", room.getString("id"))
                        .put("roomNumber", room.getString("roomNumber")));
            }
        }
        server.route("rooms/getSlots", api::getSlots);
        server.route("rooms/bookSlot", api::bookSlot);
        server.route("rooms/getUserSlots", api::getUserSlots);
    }

    /** The signed-in user ("logout" once the server has ended the session). */
    private String currentUser(JSONObject body) throws Exception {
        return server.signedIn(body.optString("currentuser")).getString("id");
    }

    private static boolean free(JSONObject slot) {
        return !slot.has("bookedBy");
    }

    /** The slots in the app's shape, or "No Slots available" when there are none. */
    private static JSONObject answer(List<JSONObject> found) throws Exception {
        if (found.isEmpty()) {
            throw new ApiError(404, "No Slots available");
        }
        JSONArray list = new JSONArray();
        for (JSONObject slot : found) {
            list.put(new JSONObject()
                    .put("id", slot.getString("id"))
                    .put("date", slot.getString("date"))
                    .put("fromtime", slot.getString("fromtime"))
                    .put("totime", slot.getString("totime"))
                    .put("roomNumber", slot.getString("roomNumber"))
                    .put("roomId", slot.getString("roomId")));
        }
        return new JSONObject().put("slots", list);
    }

    /** Free slots on the given date (every date when none is given). */
    private Object getSlots(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        currentUser(body);
        String date = body.optString("date");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject slot : slots) {
            if (free(slot) && (date.isEmpty() || date.equals(slot.getString("date")))) {
                found.add(slot);
            }
        }
        return answer(found);
    }

    /** Books the slot with this id, or a free one at this date and start time. */
    private Object bookSlot(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        String user = currentUser(body);
        JSONObject chosen = null;
        boolean exists = false;
        for (JSONObject slot : slots) {
            boolean match = body.has("id") ? body.getString("id").equals(slot.getString("id"))
                    : body.optString("date").equals(slot.getString("date")) && body.optString("time").equals(slot.getString("fromtime"));
            if (match) {
                exists = true;
                if (free(slot)) {
                    chosen = slot;
                    break;
                }
            }
        }
        if (!exists) {
            throw new ApiError(404, "Slot not found");
        }
        if (chosen == null) {
            throw new ApiError(409, "Slot already booked");
        }
        chosen.put("bookedBy", user);
        return new JSONObject().put("message", "Successfully booked");
    }

    /** The slots this user has booked. */
    private Object getUserSlots(ConventionServer.Request request) throws Exception {
        String user = currentUser(request.json());
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject slot : slots) {
            if (user.equals(slot.optString("bookedBy"))) {
                found.add(slot);
            }
        }
        return answer(found);
    }
}
