/*
 * Builds a tabbed screen whose tabs depend on the logged-in user's type, with an auto-scrolling
 * image banner above them. onCreate must create the SessionManager before setupViewPager reads the
 * user type from it, then attaches the tab layout to the filled pager. init loads three banner
 * images and starts a Timer whose background ticks are posted through a Handler to the main
 * thread, advancing the banner every four seconds. The static page counter is shared by every
 * instance and survives the activity being recreated, so a new screen resumes the banner where the
 * last one stopped. onDestroy cancels the timer.
 */
package com.jalravik.isa.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.jalravik.isa.Adapters.CustomViewPager;
import com.jalravik.isa.Adapters.SlidingImage_Adapter;
import com.jalravik.isa.Fragments.CategoriesFragment;
import com.jalravik.isa.Fragments.DelegatesFragment;
import com.jalravik.isa.Fragments.ExhibitorsFragment;
import com.jalravik.isa.Fragments.JuryFragment;
import com.jalravik.isa.Fragments.NomineesFragment;
import com.jalravik.isa.Fragments.OrganizersFragment;
import com.jalravik.isa.Fragments.VisitorsFragment;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ViewPager viewPager, bannerViewPager;
    private TabLayout tabLayout;
    private SessionManager sessionManager;
    private int[] tabIcons = {
            R.drawable.ic_exhibitors,
            R.drawable.ic_delegets,
            R.drawable.ic_badge
    };
    /**
     * Static, so it is not reset when a new instance starts; the banner continues from the last
     * page shown.
     */
    private static int currentPage = 0;

    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setupViewPager, which reads sessionManager; otherwise it throws
        // NullPointerException.
        initUtilities();
        setContentView(R.layout.activity_connect);
        toolbar = findViewById(R.id.toolbarConnect);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Connect");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectActivity.this.finish();
                ConnectActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        tabLayout  = findViewById(R.id.tabLayoutConnect);
        viewPager  = findViewById(R.id.pagerConnect);
        setupViewPager(viewPager);
        // Runs after setupViewPager so the tabs are created from the adapter's fragments and
        // titles.
        tabLayout.setupWithViewPager(viewPager);
        bannerViewPager = findViewById(R.id.bannerViewPager);
        init();

    }

    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
    }



    private void setupViewPager(ViewPager viewPager) {
        CustomViewPager adapter = new CustomViewPager(getSupportFragmentManager());
        // getUserInfo is called again in the switch; the log line already fails if it returns
        // null.
        Log.d("exhibitor", "exhibitor==  "+sessionManager.getUserInfo().toString());
        // A null user type throws NullPointerException here. Visitor gets no Delegates tab;
        // appuser and unknown types get Exhibitors only. The Jury, Categories, Nominees and
        // Organizers tabs follow for every type.
        switch (sessionManager.getUserInfo().getUserType()){
            // Exhibitor, delegate and organiser get the same three leading tabs; with the four
            // shared tabs that makes seven in all, against six for visitor and five for appuser.
            case "exhibitor":
                adapter.addFrag(new ExhibitorsFragment(), "Exhibitors");
                adapter.addFrag(new DelegatesFragment(), "Delegates");
                adapter.addFrag(new VisitorsFragment(), "Visitors");
                break;
            case "delegate":
                adapter.addFrag(new ExhibitorsFragment(), "Exhibitors");
                adapter.addFrag(new DelegatesFragment(), "Delegates");
                adapter.addFrag(new VisitorsFragment(), "Visitors");
                break;
            case "visitor":
                adapter.addFrag(new ExhibitorsFragment(), "Exhibitors");
                adapter.addFrag(new VisitorsFragment(), "Visitors");
                break;
            case "organiser":
                adapter.addFrag(new ExhibitorsFragment(), "Exhibitors");
                adapter.addFrag(new DelegatesFragment(), "Delegates");
                adapter.addFrag(new VisitorsFragment(), "Visitors");
                break;

            case "appuser":
                adapter.addFrag(new ExhibitorsFragment(), "Exhibitors");
                break;
            default:
                adapter.addFrag(new ExhibitorsFragment(), "Exhibitors");
                break;

        }
        // The shared tabs come after the role tabs, so their positions move: Jury is at index 3
        // for an exhibitor, 2 for a visitor and 1 for an appuser.
        adapter.addFrag(new JuryFragment(), "Jury");
        adapter.addFrag(new CategoriesFragment(), "Categories");
        adapter.addFrag(new NomineesFragment(), "Nominees");
        adapter.addFrag(new OrganizersFragment(), "Organizers");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void initUtilities(){
        sessionManager = new SessionManager(this);
    }

    /**
     * Static like currentPage and set from the image count in init; the Update runnable wraps the
     * page index against it.
     */
    private static int NUM_PAGES = 0;
    private Timer swipeTimer;
    private void init() {
        // Clearing first keeps a repeat call from adding the three images again.
        ImagesArray.clear();
        ImagesArray.add(R.drawable.banner_hg_a);
        ImagesArray.add(R.drawable.banner_bottom_b);
        ImagesArray.add(R.drawable.image_banner_cc);

        bannerViewPager.setAdapter(new SlidingImage_Adapter(ConnectActivity.this,ImagesArray));
        // Three images give NUM_PAGES = 3, so valid banner pages are 0 to 2.
        NUM_PAGES =ImagesArray.size();
        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Trace with three pages: ticks show 0, 1, 2 and leave currentPage at 3; the next
                // tick resets it to 0 before showing page 0.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // Post-increment shows the current index, then moves the counter to the next page.
                bannerViewPager.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 4000, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner's timer thread would otherwise outlive this screen.
        swipeTimer.cancel();
    }
}
