/*
 * Stand-in server (see ConventionServer): the connect area. People lists by type (each person
 * marked "on" once the signed-in user has asked them for a meeting), jury, award categories and
 * nominations, meeting requests kept in memory (set, unset, confirm, the lists of received and
 * sent requests) and messages to visitors.
 */
package conventionserver;

import conventionserver.ConventionServer.ApiError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConnectApi {

    private final ConventionServer server;
    private final JSONObject seed;
    /** Exhibitor id to stall number, from the floor map. */
    private final JSONObject stalls = new JSONObject();
    /** Meeting requests: id, requestId (who asked), receivedId (who was asked), status. */
    final List<JSONObject> meetings = new ArrayList<>();
    /** Messages sent to visitors: from, to, text. */
    final List<JSONObject> messages = new ArrayList<>();
    private int nextMeetingId = 1;

    private ConnectApi(ConventionServer server) throws Exception {
        this.server = server;
        this.seed = server.seedObject("connect");
        JSONArray mapStalls = server.seedObject("map").getJSONArray("stalls");
        for (int i = 0; i < mapStalls.length(); i++) {
            JSONObject stall = mapStalls.getJSONObject(i);
            if (stall.has("exhibitorid")) {
                stalls.put(stall.getString("exhibitorid"), stall.getString("stallid"));
            }
        }
    }

    static void register(ConventionServer server) throws Exception {
        ConnectApi api = new ConnectApi(server);
        server.route("user/getExhibitors", request -> new JSONObject().put("exhibitors", api.people(request, "exhibitor")));
        server.route("user/getDelegates", request -> new JSONObject().put("delegates", api.people(request, "delegate")));
        server.route("user/getVisitors", request -> new JSONObject().put("visitors", api.people(request, "visitor")));
        server.route("user/getJuries", api::juries);
        server.route("user/getAwardCategories", request -> api.seedList(request, "categories"));
        server.route("agenda/nominationlist", request -> api.seedList(request, "nominations"));
        server.route("meetings/setMeeting", api::setMeeting);
        server.route("meetings/unsetMeeting", api::unsetMeeting);
        server.route("meetings/getRequestReceivedMeetings", api::requestsOf);
        server.route("Meetings/confirmMeeting", api::confirmMeeting);
        server.route("meetings/sendSMS", api::sendSMS);
    }

    private String current(JSONObject body) throws Exception {
        return server.signedIn(body.optString("currentuser")).getString("id");
    }

    /** The seed's list under this key, for a signed-in user. */
    private JSONObject seedList(ConventionServer.Request request, String key) throws Exception {
        current(request.json());
        return new JSONObject().put(key, seed.getJSONArray(key));
    }

    /** The meeting between the two users, whoever asked, or null. */
    JSONObject meetingBetween(String a, String b) {
        for (JSONObject m : meetings) {
            if ((m.optString("requestId").equals(a) && m.optString("receivedId").equals(b))
                    || (m.optString("requestId").equals(b) && m.optString("receivedId").equals(a))) {
                return m;
            }
        }
        return null;
    }

    /** Whether this user has asked the other for a meeting. */
    private boolean requested(String me, String other) {
        JSONObject meeting = meetingBetween(me, other);
        return meeting != null && meeting.optString("requestId").equals(me);
    }

    /** Everyone of this type but the signed-in user, with isMeeting and, for exhibitors, stall and contacts. */
    private JSONArray people(ConventionServer.Request request, String type) throws Exception {
        String me = current(request.json());
        JSONArray list = new JSONArray();
        for (JSONObject user : server.users.values()) {
            if (!type.equals(user.optString("type")) || user.getString("id").equals(me)) {
                continue;
            }
            JSONObject person = new JSONObject(user.toString());
            person.remove("regId");
            person.put("isMeeting", requested(me, user.getString("id")) ? "on" : "off");
            if (type.equals("exhibitor")) {
                JSONObject extra = seed.getJSONObject("exhibitors").optJSONObject(user.getString("id"));
                person.put("stallno", stalls.optString(user.getString("id"), "null"));
                person.put("telephone", extra != null ? extra.opt("telephone") : JSONObject.NULL);
                person.put("pin", extra != null ? extra.opt("pin") : JSONObject.NULL);
                person.put("user", extra != null ? extra.getJSONArray("contacts")
                        : new JSONArray().put(new JSONObject().put("firstname", user.getString("firstname")).put("mobile", user.getString("mobile"))));
            }
            list.put(person);
        }
        return list;
    }

    private Object juries(ConventionServer.Request request) throws Exception {
        current(request.json());
        JSONArray list = new JSONArray();
        for (JSONObject user : server.users.values()) {
            if (!"jury".equals(user.optString("type"))) {
                continue;
            }
            JSONObject extra = seed.getJSONObject("juries").optJSONObject(user.getString("id"));
            list.put(new JSONObject()
                    .put("id", user.getString("id"))
                    .put("name", user.getString("firstname") + " " + user.getString("lastname"))
                    .put("shortdesc", extra != null ? extra.getString("shortdesc") : user.optString("designation"))
                    .put("description", user.optString("descr"))
                    .put("image", user.opt("image"))
                    .put("company", user.opt("company"))
                    .put("designation", user.opt("designation"))
                    .put("type", user.opt("type"))
                    .put("linkedin", extra != null ? extra.opt("linkedin") : JSONObject.NULL)
                    .put("twitter", extra != null ? extra.opt("twitter") : JSONObject.NULL));
        }
        return new JSONObject().put("juries", list);
    }

    /** A request from the signed-in user to exhibitorId (any person); an existing one is kept. */
    private Object setMeeting(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        String me = current(body);
        String other = server.user(body.optString("exhibitorId")).getString("id");
        if (other.equals(me)) {
            throw new ApiError(400, "You cannot request a meeting with yourself");
        }
        JSONObject meeting = meetingBetween(me, other);
        if (meeting == null) {
            meeting = new JSONObject()
                    .put("id", String.valueOf(nextMeetingId++))
                    .put("requestId", me)
                    .put("receivedId", other)
                    .put("status", "Pending");
            meetings.add(meeting);
        }
        return new JSONObject().put("meeting", meeting);
    }

    private Object unsetMeeting(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        String me = current(body);
        JSONObject meeting = meetingBetween(me, body.optString("exhibitorId"));
        if (meeting == null) {
            throw new ApiError(404, "No records found.");
        }
        meetings.remove(meeting);
        return new JSONObject().put("message", "Meeting request cancelled");
    }

    /** receivedmeetings: asked of the signed-in user, with the asker; requestedmeetings: asked by them, with the other. */
    private Object requestsOf(ConventionServer.Request request) throws Exception {
        String me = current(request.json());
        JSONArray received = new JSONArray();
        JSONArray requested = new JSONArray();
        for (JSONObject m : meetings) {
            if (m.getString("receivedId").equals(me)) {
                received.put(new JSONObject(m.toString()).put("user", server.users.get(m.getString("requestId"))));
            } else if (m.getString("requestId").equals(me)) {
                requested.put(new JSONObject(m.toString()).put("user", server.users.get(m.getString("receivedId"))));
            }
        }
        return new JSONObject().put("receivedmeetings", received).put("requestedmeetings", requested);
    }

    /** Only the person asked moves a request on: to "Confirmed", then to "Done". */
    private Object confirmMeeting(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        String me = current(body);
        String status = body.optString("status");
        for (JSONObject m : meetings) {
            if (m.getString("id").equals(body.optString("meetingId"))) {
                if (!m.getString("receivedId").equals(me)) {
                    throw new ApiError(403, "Only the invited person can confirm this meeting");
                }
                if (!status.equals("Confirmed") && !status.equals("Done")) {
                    throw new ApiError(400, "Unknown status " + status);
                }
                m.put("status", status);
                return new JSONObject().put("meeting", m);
            }
        }
        throw new ApiError(404, "No records found.");
    }

    private Object sendSMS(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        String me = current(body);
        JSONObject visitor = server.user(body.optString("visitorId"));
        String text = body.optString("text").trim();
        if (text.isEmpty()) {
            throw new ApiError(400, "Please enter a message");
        }
        messages.add(new JSONObject().put("from", me).put("to", visitor.getString("id")).put("text", text));
        ConventionServer.log("SMS to " + visitor.getString("mobile") + ": " + text);
        return new JSONObject().put("message", "Message sent to " + visitor.getString("firstname"));
    }
}
