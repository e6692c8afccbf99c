/*
 * Shows a toolbar with back navigation over a two-tab pager holding the speakers list and the
 * convention agenda. The toolbar arrow and the system back key both play the same slide animation
 * as the screen closes.
 */
package com.jalravik.isa.Activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jalravik.isa.Adapters.CustomViewPager;
import com.jalravik.isa.Fragments.ConventionAgendaFragment;
import com.jalravik.isa.Fragments.SpeakersFragment;
import com.jalravik.isa.R;

public class ShowAgendaActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_agenda);
        toolbar = (Toolbar) findViewById(R.id.toolbarShowAgenda);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Convention");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish() so the exit uses the slide animations instead of the
                // default transition.
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        tabLayout=(TabLayout)findViewById(R.id.tabLayoutShowAgenda);
        viewPager=(ViewPager)findViewById(R.id.pagerShowAgenda);
        // The adapter is set before setupWithViewPager, so the TabLayout builds its tabs from the
        // pages already added.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }
    private void setupViewPager(ViewPager viewPager) {
        CustomViewPager adapter = new CustomViewPager(getSupportFragmentManager());
        // Tabs appear in the order addFrag is called: Speakers first, then Convention Agenda.
        adapter.addFrag(new SpeakersFragment(), "Speakers");
        adapter.addFrag(new ConventionAgendaFragment(),"Convention Agenda");
        viewPager.setAdapter(adapter);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
