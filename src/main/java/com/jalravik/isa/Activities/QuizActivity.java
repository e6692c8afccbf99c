/*
 * Start screen for a quiz. Its button opens QuizQuestionActivity and closes this screen, but only
 * while the question number stored in the session is at most 10. After that it just shows a toast
 * saying all answers are submitted.
 */
package com.jalravik.isa.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.SessionManager;

public class QuizActivity extends AppCompatActivity {
    Button quizButton;

    private Toolbar toolbar;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        quizButton=(Button)findViewById(R.id.quizButton);

        toolbar = (Toolbar) findViewById(R.id.toolbarQuizISA);
        setSupportActionBar(toolbar);
        sessionManager = new SessionManager(this);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        // The back icon closes the screen with a slide-out animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                QuizActivity.this.finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The session counter decides the route: 10 still opens the question screen, while
                // 11 shows the toast and stays here.
                if(sessionManager.getQuizQuestionNO()<=10) {
                    Intent questionIntent = new Intent(QuizActivity.this, QuizQuestionActivity.class);
                    startActivity(questionIntent);
                    // Finishing here means back from the question screen skips this start screen.
                    QuizActivity.this.finish();
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }else {

                    Toast.makeText(QuizActivity.this, "You have submitted all the Answer", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
