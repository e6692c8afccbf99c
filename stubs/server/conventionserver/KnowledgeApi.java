/*
 * Stand-in server (see ConventionServer): the knowledge bank and the exhibitors' catalogues. Lists
 * the files meant for the user's type, the catalogues of one exhibitor, and counts downloads by file
 * id. The files themselves are served from stubs/files/.
 */
package conventionserver;

import conventionserver.ConventionServer.ApiError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class KnowledgeApi {

    private final ConventionServer server;
    private final JSONArray knowledgeBank;
    private final JSONArray catalogues;
    /** Downloads reported per file id (knowledge-bank files, catalogues, presentations). */
    private final Map<String, Integer> downloads = new HashMap<>();

    private KnowledgeApi(ConventionServer server) throws Exception {
        this.server = server;
        JSONObject seed = server.seedObject("knowledge");
        knowledgeBank = seed.getJSONArray("knowledgebank");
        catalogues = seed.getJSONArray("catalogues");
    }

    static void register(ConventionServer server) throws Exception {
        KnowledgeApi api = new KnowledgeApi(server);
        server.route("user/knowledgeBank", api::knowledgeBank);
        server.route("user/knowledgeBankCount", api::count);
        server.route("user/myCatalogues", api::myCatalogues);
    }

    /** The signed-in user ("logout" once the server has ended the session). */
    private JSONObject currentUser(JSONObject body) throws ApiError {
        return server.signedIn(body.optString("currentuser"));
    }

    /** A file record as listed, with its download count. */
    private JSONObject listed(JSONObject file) throws Exception {
        Integer count = downloads.get(file.getString("id"));
        return new JSONObject(file.toString()).put("downloads", count == null ? 0 : count);
    }

    /** All files for everyone or for the user's type, inactive ones too (the app shows only "Active"). */
    private Object knowledgeBank(ConventionServer.Request request) throws Exception {
        String type = currentUser(request.json()).optString("type");
        JSONArray list = new JSONArray();
        for (int i = 0; i < knowledgeBank.length(); i++) {
            JSONObject file = knowledgeBank.getJSONObject(i);
            String usertype = file.getString("usertype");
            if (usertype.equals("all") || usertype.equals(type)) {
                list.put(listed(file));
            }
        }
        return new JSONObject().put("knowledgebank", list);
    }

    private Object count(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        currentUser(body);
        String id = body.optString("knowledgebankId").trim();
        if (id.isEmpty()) {
            throw new ApiError(400, "knowledgebankId is required");
        }
        downloads.merge(id, 1, Integer::sum);
        return new JSONObject().put("knowledgebankId", id).put("downloads", downloads.get(id));
    }

    /** The catalogues of the exhibitor given as "currentuser". */
    private Object myCatalogues(ConventionServer.Request request) throws Exception {
        String exhibitor = server.user(request.json().optString("currentuser")).getString("id");
        JSONArray list = new JSONArray();
        for (int i = 0; i < catalogues.length(); i++) {
            if (catalogues.getJSONObject(i).getString("exhibitor").equals(exhibitor)) {
                list.put(listed(catalogues.getJSONObject(i)));
            }
        }
        if (list.length() == 0) {
            throw new ApiError(404, "No records found.");
        }
        return new JSONObject().put("catalogues", list);
    }
}
