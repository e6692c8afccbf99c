/*
 * Persists the app's user profile, cached lists, settings and counters in one private
 * SharedPreferences file, with a putter and a getter per key and, for some keys, a clear method.
 * Object and list values are turned into JSON strings with Gson on the way in and parsed back
 * through a TypeToken on the way out; ints, booleans and plain strings are stored directly.
 * Instances in one process share the same preferences object, so a value put through one
 * SessionManager is seen by the others. A missing key never raises an error: getters fall back to
 * a default, and list getters return a new empty list. deleteAllSharePrefs removes every key the
 * putters write, in one batch.
 */
package com.jalravik.isa.Utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalravik.isa.Models.AgendaModel;
import com.jalravik.isa.Models.DataModel;
import com.jalravik.isa.Models.ExhibitorsModel;
import com.jalravik.isa.Models.JuryModel;
import com.jalravik.isa.Models.MapData;
import com.jalravik.isa.Models.Nomination;
import com.jalravik.isa.Models.PeopleToMeetModel;
import com.jalravik.isa.Models.SpeakerModel;
import com.jalravik.isa.Models.UserModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Keys held in constants and keys written as literals inside methods share one namespace in the
 * file, so a new key must differ from all of them.
 */
public class SessionManager
{
    /**
     * Name of the preferences file; changing it means values already stored under the old name are
     * no longer read.
     */
    private static final String PREF_NAME = "ISA";
    private static final String USER = "User";
    private static final String NOTIFICATIONCOUNT = "NotificationCount";
    private static final String NOTIFICATIONREADSTATUS = "NotificationStatus";
    private static final String EXHIBITORLIST = "EXHIBITORLIST";
    private static final String SPEAKERLIST = "SPEAKERLIST";
    private static final String JURYLIST = "JURYLIST";
    /**
     * Holds AgendaModel items and is a different key from the literal "TopicToAttendlist", which
     * holds UserModel items; the two getters' names differ only in the case of one letter.
     */
    private static final String TOPICTOATTEND = "TOPICTOATTEND";
    private static final String DELEGETELIST = "DELEGETELIST";
    private static final String VISITORLIST = "VISITORLIST";
    private static final String NOMINATIONLIST = "NOMINATIONLIST";
    private static final String EXPOMAPURL = "EXPOMAPURL";
    /**
     * Used only in the constructor, to open the preferences file.
     */
    Context _context;
    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    SharedPreferences pref;

    /**
     * Shared by nearly every putter, the clear methods and deleteAllSharePrefs; each of these
     * applies its changes before returning, so no edit is left waiting in it for a later call.
     */
    SharedPreferences.Editor editor;
    /**
     * Key names for three ints whose defaults are set in getLarge, getMedium and getsmall.
     */
    private String LARGE = "LARGE";
    private String MEDIUM = "MEDIUM";
    private String SMALL = "SMALL";

    private String QUIZQUESTIONNO = "QUIZQUESTIONNO";

    /**
     * Used only by the favorite and upload list methods; every other method builds a local Gson,
     * which produces the same JSON with the default settings.
     */
    Gson gson;

    // Constructor
    public SessionManager(final Context context)
    {
        this._context = context;
        // getSharedPreferences returns the same object for the same name within a process, so
        // every instance reads the same values.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is opened per instance and kept for the putters.
        editor = pref.edit();
        gson = new Gson();

    }

    /**
     * Stores the whole UserModel as one JSON string under USER and replaces any earlier one; a
     * null model is written as the JSON text null, which getUserInfo reads back as an empty
     * UserModel.
     */
    public void putUserInfo(UserModel userModel)
    {
        Gson gson = new Gson();
        String json = gson.toJson(userModel);
        editor.putString(USER, json);
        // apply updates memory and queues the disk write; commit then writes on the calling thread
        // and blocks until it has finished.
        editor.apply();
        editor.commit();
    }

    public UserModel getUserInfo()
    {
        Gson gson = new Gson();
        // The default here is null; Gson returns null for null input, and that case becomes a new
        // UserModel, so callers never get null but cannot tell a stored user from none.
        String json = pref.getString(USER, null);
        Type type = new TypeToken<UserModel>()
        {
        }.getType();
        UserModel user = gson.fromJson(json, type);
        if (user == null)
        {
            return new UserModel();
        } else
        {
            return user;
        }
    }

    public void putTopicToAttendlist(ArrayList<UserModel> userModelslist)
    {
        // size() is read before anything is stored, so a null list throws here and the stored
        // value stays as it was; every list putter below behaves the same.
        Log.d("session Manager", "" + userModelslist.size());
        Gson gson = new Gson();
        String json = gson.toJson(userModelslist);
        // Separate from TOPICTOATTEND; putTopicToAttendList stores AgendaModel items under that
        // other key.
        editor.putString("TopicToAttendlist", json);
        editor.apply();
        editor.commit();
    }

    public ArrayList<UserModel> getTopicToAttendlist()
    {
        Gson gson = new Gson();
        // The default is the empty string, which Gson parses to null, so a missing key becomes a
        // new empty list below; the other list getters follow the same path.
        String json = pref.getString("TopicToAttendlist", "");
        // The anonymous TypeToken subclass keeps the element type, so Gson builds UserModel items
        // rather than generic maps.
        Type type = new TypeToken<ArrayList<UserModel>>()
        {
        }.getType();

        ArrayList<UserModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            // The list is parsed fresh on each call; changing it alters nothing stored until it is
            // passed back to the putter.
            return arrayList;
        }
    }

    /**
     * Exhibitor list of people to meet; the delegate and visitor variants store UserModel items
     * under their own keys.
     */
    public void putPplToMeetListexibitor(ArrayList<ExhibitorsModel> userModelslist)
    {
        Log.d("session Manager", "" + userModelslist.size());
        Gson gson = new Gson();
        String json = gson.toJson(userModelslist);
        editor.putString("PplToMeetListexibitor", json);
        editor.apply();
        editor.commit();
    }

    /**
     * Reads what putPplToMeetListexibitor wrote, or an empty list when nothing is stored.
     */
    public ArrayList<ExhibitorsModel> getPplToMeetListexibitor()
    {
        Gson gson = new Gson();
        String json = pref.getString("PplToMeetListexibitor", "");
        Type type = new TypeToken<ArrayList<ExhibitorsModel>>()
        {
        }.getType();

        ArrayList<ExhibitorsModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    /**
     * Same shape as the exhibitor variant, with UserModel items under "PplToMeetListdelegate".
     */
    public void putPplToMeetListdelegate(ArrayList<UserModel> userModelslist)
    {
        Log.d("session Manager", "" + userModelslist.size());
        Gson gson = new Gson();
        String json = gson.toJson(userModelslist);
        editor.putString("PplToMeetListdelegate", json);
        editor.apply();
        editor.commit();
    }

    public ArrayList<UserModel> getPplToMeetListdelegate()
    {
        Gson gson = new Gson();
        String json = pref.getString("PplToMeetListdelegate", "");
        Type type = new TypeToken<ArrayList<UserModel>>()
        {
        }.getType();

        ArrayList<UserModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    /**
     * Visitor list under "PplToMeetListvisitor"; it replaces the whole stored list on each call.
     */
    public void putPplToMeetListvisitor(ArrayList<UserModel> userModelslist)
    {
        Log.d("session Manager", "" + userModelslist.size());
        Gson gson = new Gson();
        String json = gson.toJson(userModelslist);
        editor.putString("PplToMeetListvisitor", json);
        editor.apply();
        editor.commit();
    }

    public ArrayList<UserModel> getPplToMeetListvisitor()
    {
        Gson gson = new Gson();
        String json = pref.getString("PplToMeetListvisitor", "");
        Type type = new TypeToken<ArrayList<UserModel>>()
        {
        }.getType();

        ArrayList<UserModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putMyScheduleList(ArrayList<AgendaModel> agendaModelArrayList)
    {
        Log.d("session Manager", "" + agendaModelArrayList.size());
        Gson gson = new Gson();
        // A fresh editor from the same file, not the shared field; its changes reach the same
        // stored values.
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = this.pref.edit();
        editor.putString("AgendaModelList", gson.toJson(agendaModelArrayList));
        editor.apply();
        editor.commit();
    }

    /**
     * Reads the schedule stored under "AgendaModelList" by putMyScheduleList.
     */
    public ArrayList<AgendaModel> getMyScheduleList()
    {
        Gson gson = new Gson();
        String json = this.pref.getString("AgendaModelList", "");
        Type type = new TypeToken<ArrayList<AgendaModel>>()
        {
        }.getType();

        ArrayList<AgendaModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    /**
     * Overwrites the stored count; nothing here adds to it, so a caller that increments must read,
     * change and put back the value.
     */
    public void putNotificationCount(int count)
    {
        editor.putInt(NOTIFICATIONCOUNT, count);
        editor.apply();
        editor.commit();
    }

    public int getNotificationCount()
    {
        // A missing key reads as 0.
        return pref.getInt(NOTIFICATIONCOUNT, 0);
    }

    public void putNotificationReadstatus(Boolean status)
    {
        editor.putBoolean(NOTIFICATIONREADSTATUS, status);
        editor.apply();
        editor.commit();
    }

    public Boolean getNotificationReadStatus()
    {
        // false when the status was never stored.
        return pref.getBoolean(NOTIFICATIONREADSTATUS, false);
    }

    public void putGcmID(String gcm)
    {
        // Stored as a plain string; getGcmId returns an empty string when nothing is stored.
        editor.putString("GCM_REG_ID", gcm);
        editor.apply();
        editor.commit();
    }

    public String getGcmId()
    {
        return pref.getString("GCM_REG_ID", "");
    }

    /**
     * Reads the list putExibitorsList stores under EXHIBITORLIST.
     */
    public ArrayList<ExhibitorsModel> getExibitorsList()
    {
        Gson gson = new Gson();
        String json = pref.getString(EXHIBITORLIST, "");
        Type type = new TypeToken<ArrayList<ExhibitorsModel>>()
        {
        }.getType();

        ArrayList<ExhibitorsModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    /**
     * Replaces the whole exhibitor list; an empty list is stored as [] and reads back as empty.
     */
    public void putExibitorsList(ArrayList<ExhibitorsModel> exhibitorsModelArrayList)
    {
        Log.d("session Manager", "" + exhibitorsModelArrayList.size());
        Gson gson = new Gson();
        String json = gson.toJson(exhibitorsModelArrayList);
        editor.putString(EXHIBITORLIST, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Reads SpeakerModel items from SPEAKERLIST.
     */
    public ArrayList<SpeakerModel> getSpeakerList()
    {
        Gson gson = new Gson();
        String json = pref.getString(SPEAKERLIST, "");
        Type type = new TypeToken<ArrayList<SpeakerModel>>()
        {
        }.getType();
        ArrayList<SpeakerModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putSpeakerList(ArrayList<SpeakerModel> speakerList)
    {
        Log.d("session Manager", "" + speakerList.size());
        Gson gson = new Gson();
        String json = gson.toJson(speakerList);
        editor.putString(SPEAKERLIST, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Reads JuryModel items from JURYLIST.
     */
    public ArrayList<JuryModel> getJuryList()
    {
        Gson gson = new Gson();
        String json = pref.getString(JURYLIST, "");
        Type type = new TypeToken<ArrayList<JuryModel>>()
        {
        }.getType();
        ArrayList<JuryModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putJuryList(ArrayList<JuryModel> juryList)
    {
        Log.d("session Manager", "" + juryList.size());
        Gson gson = new Gson();
        String json = gson.toJson(juryList);
        editor.putString(JURYLIST, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Reads AgendaModel items from TOPICTOATTEND, not from "TopicToAttendlist".
     */
    public ArrayList<AgendaModel> getTopicToAttendList()
    {
        Gson gson = new Gson();
        String json = pref.getString(TOPICTOATTEND, "");
        Type type = new TypeToken<ArrayList<AgendaModel>>()
        {
        }.getType();
        ArrayList<AgendaModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putTopicToAttendList(ArrayList<AgendaModel> topicToAttend)
    {
        Log.d("session Manager", "" + topicToAttend.size());
        Gson gson = new Gson();
        String json = gson.toJson(topicToAttend);
        editor.putString(TOPICTOATTEND, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Reads what putDelegateList stores under DELEGETELIST.
     */
    public ArrayList<UserModel> getDelegatesList()
    {
        Gson gson = new Gson();
        String json = pref.getString(DELEGETELIST, "");
        Type type = new TypeToken<ArrayList<UserModel>>()
        {
        }.getType();
        ArrayList<UserModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putDelegateList(ArrayList<UserModel> delegateList)
    {
        Log.d("session Manager", "" + delegateList.size());
        Gson gson = new Gson();
        String json = gson.toJson(delegateList);
        editor.putString(DELEGETELIST, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Reads UserModel items from VISITORLIST, a different key from "PplToMeetListvisitor".
     */
    public ArrayList<UserModel> getVisitorList()
    {
        Gson gson = new Gson();
        String json = pref.getString(VISITORLIST, "");
        Type type = new TypeToken<ArrayList<UserModel>>()
        {
        }.getType();
        ArrayList<UserModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putVisitorList(ArrayList<UserModel> visitorList)
    {
        Log.d("session Manager", "" + visitorList.size());
        Gson gson = new Gson();
        String json = gson.toJson(visitorList);
        editor.putString(VISITORLIST, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Favorites are DataModel items under "favoriteDataModelList", serialized with the shared gson
     * field.
     */
    public void putFavrioteDataModellist(ArrayList<DataModel> dataModelArrayList)
    {
        Log.d("session Manager", "" + dataModelArrayList.size());
        String json = gson.toJson(dataModelArrayList);
        editor.putString("favoriteDataModelList", json);
        editor.apply();
        editor.commit();
    }

    public ArrayList<DataModel> getFavoriteDataModel()
    {
        String json = this.pref.getString("favoriteDataModelList", "");
        Type type = new TypeToken<ArrayList<DataModel>>()
        {
        }.getType();

        ArrayList<DataModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    /**
     * Upload list of DataModel items under "uploadDataModelList", kept apart from the favorites.
     */
    public void putUploadList(ArrayList<DataModel> dataModelArrayList)
    {
        Log.d("session Manager", "" + dataModelArrayList.size());
        String json = gson.toJson(dataModelArrayList);
        editor.putString("uploadDataModelList", json);
        editor.apply();
        editor.commit();
    }

    public ArrayList<DataModel> getUploadList()
    {
        String json = this.pref.getString("uploadDataModelList", "");
        Type type = new TypeToken<ArrayList<DataModel>>()
        {
        }.getType();

        ArrayList<DataModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }


    /**
     * Settings are free-form strings; the getters return "on" when the key is missing.
     */
    public void putAlertSetting(String setting)
    {
        editor.putString("ALERT", setting);
        editor.apply();
        editor.commit();
    }

    public String getAlertSetting()
    {
        return pref.getString("ALERT", "on");
    }

    public void putFeedbackSetting(String setting)
    {
        editor.putString("FEEDBACK", setting);
        // Only commit is called here, so the write happens on the calling thread and blocks it.
        editor.commit();
    }

    public String getFeedbackSetting()
    {
        return pref.getString("FEEDBACK", "on");
    }

    /**
     * Same pattern as putFeedbackSetting, under "REMINDER".
     */
    public void putReminderSetting(String setting)
    {
        editor.putString("REMINDER", setting);
        editor.commit();
    }

    public String getReminderSetting()
    {
        return pref.getString("REMINDER", "on");
    }

    /**
     * Reads PeopleToMeetModel items stored under "MEETINGLIST".
     */
    public ArrayList<PeopleToMeetModel> getMeetingList()
    {
        Gson gson = new Gson();
        String json = pref.getString("MEETINGLIST", "");
        Type type = new TypeToken<ArrayList<PeopleToMeetModel>>()
        {
        }.getType();
        ArrayList<PeopleToMeetModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putMeetingList(ArrayList<PeopleToMeetModel> scheduledMeetingList)
    {
        Log.d("session Manager", "" + scheduledMeetingList.size());
        Gson gson = new Gson();
        String json = gson.toJson(scheduledMeetingList);
        editor.putString("MEETINGLIST", json);
        editor.apply();
        editor.commit();
    }

    /**
     * Stores a replacement base address; getNewBaseURL then returns it in place of its default.
     */
    public void putNewBaseURL(String baseURL)
    {
        editor.putString("BASEURL", baseURL);
        editor.commit();
    }

    public String getNewBaseURL()
    {
        // This default is returned until putNewBaseURL stores another value. It is returned again
        // after deleteAllSharePrefs removes the key. A setting, so that a run can point it at a
        // server on this machine.
        return pref.getString("BASEURL", System.getProperty("isa.baseUrl", "http://service.example/Restapi/v2_1_3/"));
    }

    public void putMQTTBaseURL(String baseURL)
    {
        editor.putString("MQTT", baseURL);
        editor.commit();
    }

    public String getMQTTBaseURL()
    {
        // Same lookup order as getNewBaseURL: the stored value, else the isa.mqttUrl system
        // property, else the built-in address.
        return pref.getString("MQTT", System.getProperty("isa.mqttUrl", "tcp://203.0.113.10:1883"));
    }


    /**
     * JSONObject items are written and read by Gson like any other object, not through org.json's
     * own toString or parser.
     */
    public ArrayList<JSONObject> getBeaconData()
    {
        Gson gson = new Gson();
        String json = pref.getString("BEACONDATA", "");
        Type type = new TypeToken<ArrayList<JSONObject>>()
        {
        }.getType();
        ArrayList<JSONObject> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putBeaconData(ArrayList<JSONObject> data)
    {
        Log.d("session Manager", "" + data.size());
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString("BEACONDATA", json);
        editor.apply();
        editor.commit();
    }

    /**
     * Removing the key makes getBeaconData return an empty list; putting an empty list reads the
     * same but leaves the text [] stored.
     */
    public void clearBeaconList()
    {
        editor.remove("BEACONDATA");
        editor.apply();
        editor.commit();
    }

    /**
     * Separate store under "SENDSERVERBEACON"; it is cleared on its own by clearServerBeaconList.
     */
    public ArrayList<JSONObject> getServerBeacon()
    {
        Gson gson = new Gson();
        String json = pref.getString("SENDSERVERBEACON", "");
        Type type = new TypeToken<ArrayList<JSONObject>>()
        {
        }.getType();
        ArrayList<JSONObject> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putServerBeacon(ArrayList<JSONObject> data)
    {
        Log.d("session Manager", "" + data.size());
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString("SENDSERVERBEACON", json);
        editor.apply();
        editor.commit();
    }

    public void clearServerBeaconList()
    {
        editor.remove("SENDSERVERBEACON");
        editor.apply();
        editor.commit();
    }

    /**
     * Reads MapData items stored under "MAPDATA".
     */
    public ArrayList<MapData> getMapData()
    {
        Gson gson = new Gson();
        String json = pref.getString("MAPDATA", "");
        Type type = new TypeToken<ArrayList<MapData>>()
        {
        }.getType();
        ArrayList<MapData> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putMAPDATA(ArrayList<MapData> data)
    {
        Log.d("session Manager", "" + data.size());
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString("MAPDATA", json);
        editor.apply();
        editor.commit();
    }

    public void clearMAPDATAList()
    {
        editor.remove("MAPDATA");
        editor.apply();
        editor.commit();
    }

    /**
     * Plain string list under "MAPEXHIBITOR", separate from EXHIBITORLIST.
     */
    public ArrayList<String> getMapExhibitorList()
    {
        Gson gson = new Gson();
        String json = pref.getString("MAPEXHIBITOR", "");
        Type type = new TypeToken<ArrayList<String>>()
        {
        }.getType();
        ArrayList<String> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putMapExhibitorList(ArrayList<String> data)
    {
        Log.d("session Manager", "" + data.size());
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString("MAPEXHIBITOR", json);
        editor.apply();
        editor.commit();
    }

    public void clearMAPExhibitorList()
    {
        editor.remove("MAPEXHIBITOR");
        editor.apply();
        editor.commit();
    }

    /**
     * Day one and day two agendas use separate keys, each with its own put and clear.
     */
    public ArrayList<AgendaModel> getDAY1Agenda()
    {
        Gson gson = new Gson();
        String json = pref.getString("DAY1AGENDA", "");
        Type type = new TypeToken<ArrayList<AgendaModel>>()
        {
        }.getType();
        ArrayList<AgendaModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putDAY1Agenda(ArrayList<AgendaModel> data)
    {
        Log.d("session Manager", "" + data.size());
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString("DAY1AGENDA", json);
        editor.apply();
        editor.commit();
    }


    public void clearDAY1Agenda()
    {
        editor.remove("DAY1AGENDA");
        editor.apply();
        editor.commit();
    }

    public ArrayList<AgendaModel> getDAY2Agenda()
    {
        Gson gson = new Gson();
        String json = pref.getString("DAY2AGENDA", "");
        Type type = new TypeToken<ArrayList<AgendaModel>>()
        {
        }.getType();
        ArrayList<AgendaModel> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putDAY2Agenda(ArrayList<AgendaModel> data)
    {
        Log.d("session Manager", "" + data.size());
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString("DAY2AGENDA", json);
        editor.apply();
        editor.commit();
    }

    public void clearDAY2Agenda()
    {
        editor.remove("DAY2AGENDA");
        editor.apply();
        editor.commit();
    }

    /**
     * Reads Nomination items from NOMINATIONLIST.
     */
    public ArrayList<Nomination> getNominationList()
    {
        Gson gson = new Gson();
        String json = pref.getString(NOMINATIONLIST, "");
        Type type = new TypeToken<ArrayList<Nomination>>()
        {
        }.getType();
        ArrayList<Nomination> arrayList = gson.fromJson(json, type);
        if (arrayList == null)
        {
            return new ArrayList<>();
        } else
        {
            return arrayList;
        }
    }

    public void putNominationList(ArrayList<Nomination> arrayListNomination)
    {
        Log.d("session Manager", "" + arrayListNomination.size());
        Gson gson = new Gson();
        String json = gson.toJson(arrayListNomination);
        editor.putString(NOMINATIONLIST, json);
        editor.apply();
        editor.commit();
    }

    public void clearNominationList()
    {
        editor.remove(NOMINATIONLIST);
        editor.apply();
        editor.commit();
    }

    /**
     * putLarge, putMedium and putSmall each store one int under its own key and do not check it
     * against the other two.
     */
    public void putLarge(int la)
    {
        editor.putInt(LARGE, la);
        editor.apply();
        editor.commit();
    }

    public int getLarge()
    {
        // This value is returned when nothing is stored. deleteAllSharePrefs removes LARGE,
        // MEDIUM and SMALL, so all three return to their defaults afterwards.
        return pref.getInt(LARGE, -75);
    }

    public void putMedium(int me)
    {
        editor.putInt(MEDIUM, me);
        editor.apply();
        editor.commit();
    }

    /**
     * -68 when nothing is stored.
     */
    public int getMedium()
    {
        return pref.getInt(MEDIUM, -68);
    }

    public void putSmall(int sm)
    {
        editor.putInt(SMALL, sm);
        editor.apply();
        editor.commit();
    }

    public int getsmall()
    {
        // -63 when nothing is stored; the three defaults run -75, -68, -63.
        return pref.getInt(SMALL, -63);
    }

    public void putQuizQuestionNO(int no)
    {
        editor.putInt(QUIZQUESTIONNO, no);
        editor.apply();
        editor.commit();
    }

    public int getQuizQuestionNO()
    {
        // A missing key reads as 1, not 0.
        return pref.getInt(QUIZQUESTIONNO, 1);
    }

    /**
     * Removing the key makes getQuizQuestionNO return 1 again.
     */
    public void clearQuizQuestionsNO()
    {
        editor.remove(QUIZQUESTIONNO);
        editor.apply();
        editor.commit();
    }

    public void putExpoMapURL(String url)
    {
        editor.putString(EXPOMAPURL, url);
        editor.apply();
        editor.commit();
    }

    public String getExpoMapURL()
    {
        // Returns null, not an empty string, when nothing is stored, so callers must check before
        // use.
        return pref.getString(EXPOMAPURL, null);
    }

    public void clearExpoMapURL()
    {
        editor.remove(EXPOMAPURL);
        editor.apply();
        editor.commit();
    }

    /**
     * Removes every key this class writes, in one batch, so nothing of one user is left for the
     * next. Getters for removed keys then return their defaults.
     */
    public void deleteAllSharePrefs()
    {
        // A key added to any putter must also be removed here, or it survives the reset; literal
        // keys are listed by their text and the others by constant.
        editor.remove(USER);
        editor.remove("PplToMeetListexibitor");
        editor.remove("PplToMeetListvisitor");
        editor.remove("AgendaModelList");
        editor.remove(NOTIFICATIONCOUNT);
        editor.remove(NOTIFICATIONREADSTATUS);
        editor.remove("GCM_REG_ID");
        editor.remove(EXHIBITORLIST);
        editor.remove(SPEAKERLIST);
        editor.remove(TOPICTOATTEND);
        editor.remove(DELEGETELIST);
        editor.remove(VISITORLIST);
        editor.remove("favoriteDataModelList");
        editor.remove("uploadDataModelList");
        editor.remove("ALERT");
        editor.remove("FEEDBACK");
        editor.remove("REMINDER");
        editor.remove("MEETINGLIST");
        editor.remove("BEACONDATA");
        editor.remove("SENDSERVERBEACON");
        editor.remove("MAPDATA");
        editor.remove("MAPEXHIBITOR");
        editor.remove("DAY1AGENDA");
        editor.remove("DAY2AGENDA");
        editor.remove(NOMINATIONLIST);
        editor.remove(LARGE);
        editor.remove(MEDIUM);
        editor.remove(SMALL);
        editor.remove(QUIZQUESTIONNO);
        editor.remove("MQTT");
        editor.remove("BASEURL");
        editor.remove("TopicToAttendlist");
        editor.remove("PplToMeetListdelegate");
        editor.remove(JURYLIST);
        editor.remove(EXPOMAPURL);
        // All removals land together when applied, so a reader sees either none of them or all of
        // them.
        editor.apply();
        editor.commit();
    }
}
