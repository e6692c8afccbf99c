/*
 * Shows the event floor map as a zoomable image with pins, a search box that locates exhibitors,
 * and a rotating banner. Exhibitor records and names come from SessionManager in serverReady. A
 * search pick, the one-second check after onResume, or a beacon broadcast looks the name up with
 * getLocationIndex and pins the exhibitor next to the user's position. Beacon broadcasts
 * ("MyLoactionData") update the static myLoactionPointf through getLocationByMajorMinorIndex, and
 * later searches reuse that position. The receiver is registered in onResume and removed in
 * onPause, while the banner timer runs from init until onDestroy.
 */
package com.jalravik.isa.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.amitn.triggerlib.CustoMIbeacon;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jalravik.isa.Adapters.SlidingImage_Adapter;
import com.jalravik.isa.BroadCastReceivers.CustomReceiver;
import com.jalravik.isa.Models.MapData;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.PinView;
import com.jalravik.isa.Utilities.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FloorPlanActivity extends AppCompatActivity {
    Bitmap bitmap;
    PinView imageViewFloor;
    CustomReceiver customReceiver;
    /**
     * Last position resolved from a beacon. It is static, so it outlives the activity and is
     * shared by every instance until a new beacon match replaces it. When it is null, callers fall
     * back to the fixed point (977, 1903).
     */
    static PointF myLoactionPointf;
    AutoCompleteTextView searchEdittext;
    SessionManager sessionManager;
    ArrayList<MapData> mapDataArrayList;
    ArrayList<String> exhibitorNames;
    private ViewPager floormapViewPager;
    /**
     * Next banner page to show. It is static like NUM_PAGES, so a recreated screen continues from
     * the old index until the runnable in init wraps it.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private Timer swipeTimer;
    private ArrayList<Integer> ImagesArray = new ArrayList<>();
    private String selectedItem;
    String filePath = null;
    String fileName = "floormap.jpg";
    private String TAG = "FloorPlanActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flor_plan);
        customReceiver = new CustomReceiver();
        sessionManager = new SessionManager(this);
        exhibitorNames = new ArrayList<>();
        mapDataArrayList = new ArrayList<>();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarFloorPlan);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        floormapViewPager = (ViewPager) findViewById(R.id.floormapViewPager);
        // init must run after floormapViewPager is found, since it sets the adapter on it and
        // starts the banner timer.
        init();

        searchEdittext = (AutoCompleteTextView) findViewById(R.id.searchEdittextAuto);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            searchEdittext.setDropDownBackgroundResource(R.color.black);
        } else {
            searchEdittext.setDropDownBackgroundResource(R.color.white);

        }
        searchEdittext.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchEdittext.setSingleLine(true);
        searchEdittext.setHorizontalScrollBarEnabled(false);
        searchEdittext.setThreshold(0);
        // serverReady needs searchEdittext to be bound already, as it attaches the adapter to it.
        // It also replaces the empty lists created above with the stored ones.
        serverReady();


         {
            imageViewFloor = (PinView) findViewById(R.id.imageViewFloor);
            // A map saved at ISA/floormap.jpg on external storage takes precedence; without it the
            // bundled asset is shown.
            File file = new File(Environment.getExternalStorageDirectory() + "/ISA/" + fileName);
            if (file.exists()) {
                imageViewFloor.setImage(ImageSource.uri(file.getAbsolutePath()));

            } else

            {
                imageViewFloor.setImage(ImageSource.asset("floor_map_other.jpeg"));
            }
            searchEdittext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("item selected", "item selected  " + searchEdittext.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The field text, which now holds the picked suggestion, is the lookup key and
                    // must equal an exhibitor name exactly, case included.
                    selectedItem = searchEdittext.getText().toString();

                    if (!selectedItem.isEmpty() && !selectedItem.equals("")) {
                        final int index = getLocationIndex(selectedItem);
                        if (index != -1) {
                            // The list holds two points in order: the exhibitor first, then the
                            // user's position, or the fixed fallback (977, 1903) when no beacon
                            // has matched yet.
                            ArrayList<PointF> listPointf = new ArrayList<>();
                            MapData data = mapDataArrayList.get(index);
                            if (data.getMapLatitude() == null) {
                                Toast.makeText(FloorPlanActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                            } else {
                                // Latitude becomes x and longitude becomes y of the point.
                                PointF pointf = new PointF(Float.parseFloat(data.getMapLatitude()), Float.parseFloat(data.getMapLongitude()));
                                listPointf.add(pointf);
                                if (myLoactionPointf != null) {
                                    listPointf.add(myLoactionPointf);

                                } else {
                                    listPointf.add(new PointF(977, 1903));
                                }
                                imageViewFloor.setPin(listPointf, "You are here", selectedItem);
                                // play then pins the exhibitor point alone and animates to it;
                                // nothing moves if the image is not loaded yet.
                                play(pointf);
                            }

                        }

                    }
                }
            });
            searchEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard search action is handled and consumed. Other actions
                    // return false so default handling goes on. The lookup mirrors the dropdown
                    // click path, and empty text shows a prompt instead.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEdittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        searchEdittext.dismissDropDown();
                        if (!searchEdittext.getText().toString().equals("")) {
                            selectedItem = searchEdittext.getText().toString();
                            final int index = getLocationIndex(selectedItem);
                            if (index != -1) {
                                ArrayList<PointF> listPointf = new ArrayList<>();
                                MapData data = mapDataArrayList.get(index);
                                if (data.getMapLatitude() == null) {
                                    Toast.makeText(FloorPlanActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                                } else {
                                    PointF pointf = new PointF(Float.parseFloat(data.getMapLatitude()), Float.parseFloat(data.getMapLongitude()));
                                    listPointf.add(pointf);
                                    if (myLoactionPointf != null) {
                                        listPointf.add(myLoactionPointf);
                                    } else {
                                        listPointf.add(new PointF(977, 1903));
                                    }

                                    imageViewFloor.setPin(listPointf, "You are here", selectedItem);
                                    play(pointf);
                                }
                            }
                        } else {
                            Toast.makeText(FloorPlanActivity.this, "Please enter keywords", Toast.LENGTH_SHORT).show();

                        }
                        return true;
                    }
                    return false;
                }
            });

        }


    }


    public void serverReady() {
        // Replaces both lists with the copies kept by SessionManager. getLocationIndex and
        // getLocationByMajorMinorIndex search mapDataArrayList, so the indexes they return are
        // only valid against this list.
        mapDataArrayList = sessionManager.getMapData();
        exhibitorNames = sessionManager.getMapExhibitorList();
        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, exhibitorNames);
        searchEdittext.setAdapter(adapter);

    }


    /**
     * Handles "MyLoactionData" broadcasts that carry a CustoMIbeacon under "message". It resolves
     * the beacon to a stall position, then pins the searched exhibitor again beside it, or centers
     * on the user alone when the search field is empty.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CustoMIbeacon ibeacon = (CustoMIbeacon) intent.getSerializableExtra("message");
            // The key is major and minor joined as text with no separator: major 12 and minor 5
            // give "125", which must equal a stored beacon id.
            String majorMinor = "" + ibeacon.getMajor() + ibeacon.getMinor();
            String mac = ibeacon.getMacAddress().replaceAll(":", "");
            final int index = getLocationByMajorMinorIndex(majorMinor);
            Log.e("newmesage", "newmesage==index====  " + index);
            Log.e("newmesage", "newmesage==str2====  " + mac);


            // With no matching entry, or one without a location, the previously stored position is kept.
            if (index != -1 && mapDataArrayList.get(index).getMapLatitude() != null) {
                MapData data = mapDataArrayList.get(index);
                myLoactionPointf = new PointF(Float.parseFloat(data.getMapLatitude()), Float.parseFloat(data.getMapLongitude()));

            }

                Log.d("inside selected", "selected Item== not empty17112627" + searchEdittext.getText().toString().equals(""));
                // With text in the search field, the exhibitor is pinned again with the updated
                // position. A name without a stored location is skipped silently here, unlike the
                // search paths, which show a toast.
                if (!searchEdittext.getText().toString().equals("")) {
                    Log.d("inside selected", "selected Item== not empty" + searchEdittext.getText().toString());

                    selectedItem = searchEdittext.getText().toString();
                    Log.d("inside selected", "selected Item== " + selectedItem);
                    final int index1 = getLocationIndex(selectedItem);
                    if (index1 != -1) {
                        ArrayList<PointF> listPointf = new ArrayList<>();
                        MapData data1 = mapDataArrayList.get(index1);
                        if (data1.getMapLatitude() != null) {
                            PointF pointf2 = new PointF(Float.parseFloat(data1.getMapLatitude()), Float.parseFloat(data1.getMapLongitude()));
                            listPointf.add(pointf2);
                            if (myLoactionPointf != null) {
                                listPointf.add(myLoactionPointf);
                            } else {
                                listPointf.add(new PointF(977, 1903));
                            }
                            imageViewFloor.setPin(listPointf, "You are here", selectedItem);
                            play(pointf2);
                        }

                    }

                } else {
                    Log.d("inside selected", "selected Item=uyquwwuwy= " + selectedItem);
                    PointF pointf1 = new PointF();
                    if (myLoactionPointf != null) {
                        Log.d("inside selected", "selected dalskdjdjdlj=uyquwwuwy= ");
                        pointf1 = new PointF(myLoactionPointf.x, myLoactionPointf.y);
                    } else {
                        Log.d("inside selected", "selected jsgggss--------=uyquwwuwy= ");
                        pointf1 = new PointF(977, 1903);
                    }
                    // With no search text, only the user's position is pinned, labelled "You are
                    // here".
                    play(pointf1, "You are here");
                }




        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with unregisterReceiver in onPause, so position updates arrive only while the
        // screen is in the foreground.
        registerReceiver(broadcastReceiver, new IntentFilter("MyLoactionData"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // CustomReceiver is registered only from Android O up, and onDestroy unregisters it
            // under the same check, so the two calls stay paired.
            registerReceiver(customReceiver, new IntentFilter("MyBroadCast"));

        }
        // One second after resuming, the current search text, or else the user's position, is
        // pinned again. play only acts once the image reports ready.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!searchEdittext.getText().toString().equals("")) {
                    Log.d("inside it", "inside itxxxxxxxxxxxxx");
                    selectedItem = searchEdittext.getText().toString();
                    final int index1 = getLocationIndex(selectedItem);
                    if (index1 != -1) {
                        ArrayList<PointF> listPointf = new ArrayList<>();
                        MapData data1 = mapDataArrayList.get(index1);
                        if (data1.getMapLatitude() == null) {
                            Toast.makeText(FloorPlanActivity.this, "Location not found", Toast.LENGTH_LONG).show();
                        } else {
                            PointF pointf2 = new PointF(Float.parseFloat(data1.getMapLatitude()), Float.parseFloat(data1.getMapLongitude()));
                            listPointf.add(pointf2);
                            if (myLoactionPointf != null) {
                                listPointf.add(myLoactionPointf);

                            } else {
                                listPointf.add(new PointF(977, 1903));
                            }
                            imageViewFloor.setPin(listPointf, "You are here", selectedItem);
                            play(pointf2);
                        }
                    }
                } else {
                    Log.d("inside it", "inside ityyyyyyyyyyyyyyyyyy");
                    PointF pointf1;
                    if (myLoactionPointf != null) {
                        pointf1 = new PointF(myLoactionPointf.x, myLoactionPointf.y);
                    } else {
                        pointf1 = new PointF(977, 1903);
                    }
                    play(pointf1, "You are here");
                }
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner's timer thread would otherwise outlive this screen.
        swipeTimer.cancel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unregisterReceiver(customReceiver);
        }
    }


    private void play(PointF pointf) {
        if (imageViewFloor.isReady()) {
            // The target scale is minScale plus 150 times the scale range. With min 0.5 and max 2
            // the range is 1.5 and the requested scale is 225.5, centered on the point over 2000
            // ms.
            float zoom = imageViewFloor.getMaxScale() - imageViewFloor.getMinScale();
            imageViewFloor.setPin(pointf);
            imageViewFloor.animateScaleAndCenter(imageViewFloor.getMinScale() + (zoom * 150), pointf).withDuration(2000).start();

        } else {
            Log.d("isdjdjisijd", "kdjskdjkd");
        }
    }

    /**
     * Same as play(PointF), but the single pin carries the given label.
     */
    private void play(PointF pointf, String exhibitorName) {
        Log.d("alkdklkaldd", "cnackjaajlkja");

        if (imageViewFloor.isReady()) {
            float zoom = imageViewFloor.getMaxScale() - imageViewFloor.getMinScale();
            imageViewFloor.setPin(pointf, exhibitorName);
            imageViewFloor.animateScaleAndCenter(imageViewFloor.getMinScale() + (zoom * 150), pointf).withDuration(2000).start();

        } else {
            Log.d("isdjdjisijd", "kdjskdjkd");
        }
    }

    /**
     * A linear scan returns the first index whose exhibitor name equals the argument exactly, or
     * -1. Names [A, B, B] with "B" give 1, and an empty list gives -1.
     */
    public int getLocationIndex(String locationName) {
        int position = -1;
        for (int i = 0; i < mapDataArrayList.size(); i++) {
            MapData data = mapDataArrayList.get(i);
            if (locationName.equals(data.getMapExhibitorName())) {
                position = i;
                break;

            }
        }

        return position;
    }

    /**
     * majorMinor holds the major+minor key. Only entries with a non-null stall MAC are checked,
     * and the match is against getMapBeaconId(), not the MAC.
     */
    public int getLocationByMajorMinorIndex(String majorMinor) {
        int position = -1;
        for (int i = 0; i < mapDataArrayList.size(); i++) {
            MapData data = mapDataArrayList.get(i);
            if (data.getMapStallMac() != null) {
                Log.e("newmesage", majorMinor + " ===  newmesage== getMapStallMac====  " + data.getMapStallMac());
                if (majorMinor.equals(data.getMapBeaconId())) {
                    position = i;
                    break;

                }
            }
        }
        // The first match wins, so duplicate beacon ids resolve to the earliest entry. A result of
        // -1 leaves myLoactionPointf unchanged in the receiver.
        return position;
    }

    /**
     * Fills the banner pager with three drawables and starts a Timer that advances it every 4000
     * ms after an initial 4000 ms delay.
     */
    private void init() {
        ImagesArray.clear();
        ImagesArray.add(R.drawable.banner_hg_a);
        ImagesArray.add(R.drawable.banner_bottom_b);
        ImagesArray.add(R.drawable.image_banner_cc);
        floormapViewPager.setAdapter(new SlidingImage_Adapter(FloorPlanActivity.this, ImagesArray));
        NUM_PAGES = ImagesArray.size();
        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // The index wraps before use. With 3 pages the shown items go 0, 1, 2, then
                // currentPage reaches 3 and is reset to 0 on the next tick.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                floormapViewPager.setCurrentItem(currentPage++, true);
            }
        };
        // The Timer runs on its own thread, so it only posts Update to the handler created above
        // on the UI thread, where the pager may be changed.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 4000, 4000);

    }

}
