/*
 * Stand-in server (see ConventionServer): the convention area. The agenda by day and the speakers'
 * extra details come from stubs/seed/agenda.json, the speakers themselves from the users of type
 * "speaker". Lists the speakers, the agenda by day (with the user's reminders flagged), the user's
 * own agenda (the sessions with a reminder), a speaker's presentations (served from stubs/files/),
 * and keeps reminders and questions on the user's record ("reminders": session ids in the order
 * set, "questions": {agendaId, question}). Download counts are KnowledgeApi's.
 */
package conventionserver;

import conventionserver.ConventionServer.ApiError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class AgendaApi {

    private final ConventionServer server;
    /** Each day's name ("Day1" ...) and its date and sessions, in order. */
    private final JSONArray days;
    /** Speaker id -> shortdesc, linkedin, twitter and presentation file names. */
    private final JSONObject speakerDetails;
    /** Every session by id, with its day's date. */
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();

    private AgendaApi(ConventionServer server) throws Exception {
        this.server = server;
        JSONObject seed = server.seedObject("agenda");
        days = seed.getJSONArray("days");
        speakerDetails = seed.getJSONObject("speakers");
        for (int i = 0; i < days.length(); i++) {
            JSONArray list = days.getJSONObject(i).getJSONArray("sessions");
            for (int j = 0; j < list.length(); j++) {
                JSONObject session = list.getJSONObject(j).put("date", days.getJSONObject(i).getString("date"));
                sessions.put(session.getString("id"), session);
            }
        }
    }

    static void register(ConventionServer server) throws Exception {
        AgendaApi api = new AgendaApi(server);
        server.route("user/getSpeakers", api::getSpeakers);
        server.route("agenda/listAll2", api::listAll);
        server.route("agenda/myAgenda", api::myAgenda);
        server.route("reminders/setReminder", api::setReminder);
        server.route("agenda/askQuestion", api::askQuestion);
        server.route("user/speakerPresentations", api::speakerPresentations);
    }

    /** The signed-in user ("logout" once the server has ended the session). */
    private JSONObject currentUser(JSONObject body) throws Exception {
        return server.signedIn(body.optString("currentuser"));
    }

    private static String name(JSONObject user) throws Exception {
        return user.getString("firstname") + " " + user.getString("lastname");
    }

    private JSONArray reminders(JSONObject user) throws Exception {
        if (!user.has("reminders")) {
            user.put("reminders", new JSONArray());
        }
        return user.getJSONArray("reminders");
    }

    private static boolean contains(JSONArray list, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject session(String id) throws ApiError {
        JSONObject session = sessions.get(id);
        if (session == null) {
            throw new ApiError(404, "Agenda not found");
        }
        return session;
    }

    /** A session in the app's shape: its speakers as {name, image} and "speaker" as their names. */
    private JSONObject item(JSONObject session) throws Exception {
        JSONObject item = new JSONObject()
                .put("id", session.getString("id"))
                .put("title", session.getString("title"))
                .put("description", session.getString("description"))
                .put("starttime", session.getString("starttime"))
                .put("endtime", session.getString("endtime"))
                .put("date", session.getString("date"))
                .put("location", session.getString("location"));
        JSONArray ids = session.getJSONArray("speakers");
        JSONArray speakers = new JSONArray();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject speaker = server.user(ids.getString(i));
            speakers.put(new JSONObject().put("name", name(speaker)).put("image", speaker.getString("image")));
            names.append(i > 0 ? ", " : "").append(name(speaker));
        }
        item.put("speakers", speakers);
        if (ids.length() > 0) {
            item.put("speaker", names.toString());
        }
        return item;
    }

    /** Every user of type "speaker", with the seed's details and the title of the first session given. */
    private Object getSpeakers(ConventionServer.Request request) throws Exception {
        currentUser(request.json());
        JSONArray list = new JSONArray();
        for (JSONObject user : server.users.values()) {
            if (!user.getString("type").equals("speaker")) {
                continue;
            }
            String id = user.getString("id");
            JSONObject details = speakerDetails.optJSONObject(id);
            JSONObject speaker = new JSONObject()
                    .put("id", id)
                    .put("name", name(user))
                    .put("company", user.getString("company"))
                    .put("designation", user.getString("designation"))
                    .put("shortdesc", details != null ? details.getString("shortdesc") : user.getString("designation"))
                    .put("description", user.getString("descr"))
                    .put("image", user.getString("image"))
                    .put("type", "speaker");
            if (details != null) {
                speaker.put("linkedin", details.opt("linkedin")).put("twitter", details.opt("twitter"));
            }
            for (JSONObject session : sessions.values()) {
                if (contains(session.getJSONArray("speakers"), id)) {
                    speaker.put("topic", session.getString("title"));
                    break;
                }
            }
            list.put(speaker);
        }
        return new JSONObject().put("speakers", list);
    }

    /** The days in order ("category") and each day's sessions, flagged where the user set a reminder. */
    private Object listAll(ConventionServer.Request request) throws Exception {
        JSONArray mine = reminders(currentUser(request.json()));
        JSONArray category = new JSONArray();
        JSONObject agenda = new JSONObject();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            JSONArray list = new JSONArray();
            JSONArray daySessions = day.getJSONArray("sessions");
            for (int j = 0; j < daySessions.length(); j++) {
                JSONObject session = daySessions.getJSONObject(j);
                list.put(item(session).put("flag", contains(mine, session.getString("id"))));
            }
            category.put(day.getString("day"));
            agenda.put(day.getString("day"), list);
        }
        if (category.length() == 0) {
            throw new ApiError(404, "No records found");
        }
        return new JSONObject().put("category", category).put("agenda", agenda);
    }

    /** The sessions the user set a reminder on, in the order set. */
    private Object myAgenda(ConventionServer.Request request) throws Exception {
        JSONArray mine = reminders(currentUser(request.json()));
        if (mine.length() == 0) {
            throw new ApiError(404, "No agenda found");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < mine.length(); i++) {
            list.put(item(session(mine.getString(i))));
        }
        return new JSONObject().put("agenda", list);
    }

    /** A reminder on an agenda session; a session with no speaker takes none (the app shows no button). */
    private Object setReminder(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject user = currentUser(body);
        if (!"agenda".equals(body.optString("type"))) {
            throw new ApiError(400, "Unknown reminder type");
        }
        JSONObject session = session(body.optString("typeId"));
        if (session.getJSONArray("speakers").length() == 0) {
            throw new ApiError(400, "No reminder for this session");
        }
        JSONArray mine = reminders(user);
        if (!contains(mine, session.getString("id"))) {
            mine.put(session.getString("id"));
        }
        return new JSONObject().put("message", "Reminder set for " + session.getString("title"));
    }

    /** A question to a session's speakers, kept on the asking user's record. */
    private Object askQuestion(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject user = currentUser(body);
        JSONObject session = session(body.optString("agendaId"));
        String question = body.optString("question").trim();
        if (question.isEmpty()) {
            throw new ApiError(400, "Please enter your question");
        }
        if (!user.has("questions")) {
            user.put("questions", new JSONArray());
        }
        user.getJSONArray("questions").put(new JSONObject().put("agendaId", session.getString("id")).put("question", question));
        return new JSONObject().put("message", "Your question has been sent");
    }

    /** A speaker's presentations as {filename, file}; none gives the message the app looks for. */
    private Object speakerPresentations(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        currentUser(body);
        String id = server.user(body.optString("speakerId")).getString("id");
        JSONObject details = speakerDetails.optJSONObject(id);
        JSONArray files = details != null ? details.getJSONArray("presentations") : new JSONArray();
        if (files.length() == 0) {
            throw new ApiError(404, "No presentations available.");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < files.length(); i++) {
            list.put(new JSONObject().put("filename", files.getString(i)).put("file", server.fileUrl(files.getString(i))));
        }
        return new JSONObject().put("presentations", list);
    }
}
