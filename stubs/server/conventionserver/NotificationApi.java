/*
 * Stand-in server (see ConventionServer): notifications, feedback and the quiz. A user's
 * notifications are the seed ones meant for the user's type, newest first, each flagged "true"
 * once the user has answered it; feedback forms and quiz answers are kept, and an answer is checked
 * against its question's right option.
 */
package conventionserver;

import conventionserver.ConventionServer.ApiError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NotificationApi {

    private final ConventionServer server;
    private final JSONArray notifications;
    /** Quiz questions by id. */
    private final Map<String, JSONObject> questions = new LinkedHashMap<>();

    private NotificationApi(ConventionServer server) throws Exception {
        this.server = server;
        notifications = server.seedArray("notifications");
        JSONArray quiz = server.seedArray("quiz");
        for (int i = 0; i < quiz.length(); i++) {
            questions.put(quiz.getJSONObject(i).getString("id"), quiz.getJSONObject(i));
        }
    }

    static void register(ConventionServer server) throws Exception {
        NotificationApi api = new NotificationApi(server);
        server.route("user/myNotifications", api::myNotifications);
        server.route("feedbacks/submit", api::submitFeedback);
        server.route("user/quizAnswer", api::quizAnswer);
    }

    /**
     * What the user has sent, kept in the user's record: "feedback" (the forms by "feedbackVisitor",
     * "feedbackDelegate" or "feedbackPresentation:<typeId>") or "quiz" (by question id: the answer
     * and whether it was right).
     */
    private static JSONObject sent(JSONObject user, String key) throws Exception {
        if (!user.has(key)) {
            user.put(key, new JSONObject());
        }
        return user.getJSONObject(key);
    }

    private static boolean done(JSONObject user, String key, String id) {
        JSONObject kept = user.optJSONObject(key);
        return kept != null && kept.has(id);
    }

    private Object myNotifications(ConventionServer.Request request) throws Exception {
        JSONObject user = server.signedIn(request.json().optString("currentuser"));
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject seed = notifications.getJSONObject(i);
            if (!seed.getJSONArray("audience").toString().contains("\"" + user.optString("type") + "\"")) {
                continue;
            }
            String type = seed.getString("type");
            boolean done;
            if (type.equals("quiz")) {
                done = done(user, "quiz", seed.getString("typeId"));
            } else if (type.equals("feedbackPresentation")) {
                done = done(user, "feedback", type + ":" + seed.getString("typeId"));
            } else {
                done = done(user, "feedback", type);
            }
            mine.add(new JSONObject()
                    .put("title", seed.getString("title"))
                    .put("message", seed.getString("message"))
                    .put("type", type)
                    .put("typeId", seed.getString("typeId"))
                    .put("flag", String.valueOf(done))
                    .put("created_on", seed.getString("created_on")));
        }
        if (mine.isEmpty()) {
            throw new ApiError(404, "No notifications present.");
        }
        mine.sort((a, b) -> b.optString("created_on").compareTo(a.optString("created_on")));
        return new JSONObject().put("notifications", new JSONArray(mine));
    }

    /** The form is told by its question ids: 1-8 and 15 visitor, 9-14 delegate, 16-18 presentation. */
    private Object submitFeedback(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject user = server.signedIn(body.optString("currentuser"));
        JSONArray questions = body.getJSONArray("questions");
        int first = questions.getJSONObject(0).getInt("id");
        String form = first >= 16 ? "feedbackPresentation:" + body.optString("typeId")
                : first >= 9 ? "feedbackDelegate" : "feedbackVisitor";
        int comment = first >= 16 ? 18 : first >= 9 ? 14 : 15;
        for (int i = 0; i < questions.length(); i++) {
            JSONObject answer = questions.getJSONObject(i);
            if (answer.getInt("id") != comment && answer.optString("answer").trim().isEmpty()) {
                throw new ApiError(400, "all fields are mandatory");
            }
        }
        JSONObject forms = sent(user, "feedback");
        if (forms.has(form)) {
            throw new ApiError(409, "You have already submitted this feedback.");
        }
        forms.put(form, body.getJSONArray("questions"));
        return new JSONObject().put("message", "Thank you for your feedback.");
    }

    /** An answer is a letter (the quiz screen) or the right option's text (a quiz notification). */
    private Object quizAnswer(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject user = server.signedIn(body.optString("currentuser"));
        JSONObject question = questions.get(body.optString("questionId"));
        if (question == null) {
            throw new ApiError(404, "No such question.");
        }
        JSONObject mine = sent(user, "quiz");
        String questionId = question.getString("id");
        if (mine.has(questionId)) {
            throw new ApiError(409, "You have already answered the question.");
        }
        String given = body.optString("answer").trim();
        String right = question.getString("answer");
        boolean correct = given.equalsIgnoreCase(right)
                || given.equalsIgnoreCase(question.getJSONObject("options").getString(right));
        mine.put(questionId, new JSONObject().put("answer", given).put("correct", correct));
        String message = correct ? "Right answer!" : "Wrong answer, the right one is " + right + ": "
                + question.getJSONObject("options").getString(right) + ".";
        if (!question.optBoolean("day")) {
            int quiz = 0, answered = 0, score = 0;
            for (JSONObject q : questions.values()) {
                if (!q.optBoolean("day")) {
                    quiz++;
                    JSONObject a = mine.optJSONObject(q.getString("id"));
                    if (a != null) {
                        answered++;
                        score += a.getBoolean("correct") ? 1 : 0;
                    }
                }
            }
            if (answered == quiz) {
                message += " You have completed the quiz: " + score + " of " + quiz + " right.";
            }
        }
        return new JSONObject().put("message", message);
    }
}
