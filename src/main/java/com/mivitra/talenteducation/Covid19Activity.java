/*
 * Fills the shared info layout with fixed safety tips and a title; it has no input, state or
 * actions.
 */
package com.mivitra.talenteducation;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * COVID-19 advice for the class; returns no result, so MainMenu keeps its fragment.
 */
public class Covid19Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setTitle("COVID-19");
        ((TextView) findViewById(R.id.infoTextView)).setText("Keep your class safe:\n\n"
                + "- Ask students with fever or cough to stay at home.\n"
                + "- Keep windows open and seats apart.\n"
                + "- Keep soap or sanitiser at the door.\n"
                + "- Move a batch online with homework and online exams when needed.");
    }
}
