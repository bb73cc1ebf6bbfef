/*
 * Settings screen for student ID cards, backed by the shared preferences file that SliderActivity
 * also uses. onCreate binds eight row checkboxes and a design spinner and restores their state:
 * rows default to checked and the design defaults to 0. After restoring, it attaches listeners
 * that save each change right away. Selecting the stored spinner position last lets the spinner
 * callback set the design preview. AddSignature opens the signature screen.
 */
package com.mivitra.talenteducation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

public class StudentIDSettings extends AppCompatActivity {

    public ImageView designImageView;
    public Spinner designSpinner;
    /**
     * The checkboxes map in order to the keys id_card_row1 to id_card_row8.
     */
    public CheckBox row1CheckBox, row2CheckBox, row3CheckBox, row4CheckBox, row5CheckBox, row6CheckBox, row7CheckBox, row8CheckBox;
    public SharedPreferences prefs;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_idsettings);

        try{
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch(NullPointerException e){
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        this.setTitle("ID Card Settings");

        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        row1CheckBox = (CheckBox) (findViewById(R.id.checkBox));
        row2CheckBox = (CheckBox) (findViewById(R.id.checkBox2));
        row3CheckBox = (CheckBox) (findViewById(R.id.checkBox3));
        row4CheckBox = (CheckBox) (findViewById(R.id.checkBox4));
        row5CheckBox = (CheckBox) (findViewById(R.id.checkBox5));
        row6CheckBox = (CheckBox) (findViewById(R.id.checkBox6));
        row7CheckBox = (CheckBox) (findViewById(R.id.checkBox7));
        row8CheckBox = (CheckBox) (findViewById(R.id.checkBox8));

        designSpinner = (Spinner) (findViewById(R.id.designTypeSP));
        designImageView = (ImageView) (findViewById(R.id.designIMV));

        // State is restored before the listeners are attached, so these setChecked calls do not
        // write back to preferences.
        row1CheckBox.setChecked(prefs.getBoolean("id_card_row1", true));
        row2CheckBox.setChecked(prefs.getBoolean("id_card_row2", true));
        row3CheckBox.setChecked(prefs.getBoolean("id_card_row3", true));
        row4CheckBox.setChecked(prefs.getBoolean("id_card_row4", true));
        row5CheckBox.setChecked(prefs.getBoolean("id_card_row5", true));
        row6CheckBox.setChecked(prefs.getBoolean("id_card_row6", true));
        row7CheckBox.setChecked(prefs.getBoolean("id_card_row7", true));
        row8CheckBox.setChecked(prefs.getBoolean("id_card_row8", true));

        // Shows the stored design's preview before the spinner reports its selection.
        switch(prefs.getInt("id_card_design", 0)){
            case 0 :
                designImageView.setImageResource(R.drawable.student_idcard);
                break;
            case 1 :
                designImageView.setImageResource(R.drawable.student_id_2);
                break;
            case 2 :
                designImageView.setImageResource(R.drawable.student_id_3);
                break;
        }

        // Each row listener commits its own key on every toggle, so the choice is already saved
        // when the screen is left.
        row1CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("id_card_row1",isChecked);
                editor.commit();
            }
        });
        row2CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("id_card_row2",isChecked);
                editor.commit();
            }
        });
        row3CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("id_card_row3",isChecked);
                editor.commit();
            }
        });
        row4CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("id_card_row4",isChecked);
                editor.commit();
            }
        });
        row5CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("id_card_row5",isChecked);
                editor.commit();
            }
        });
        row6CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("id_card_row6",isChecked);
                editor.commit();
            }
        });
        row7CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("id_card_row7",isChecked);
                editor.commit();
            }
        });
        row8CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("id_card_row8",isChecked);
                editor.commit();
            }
        });


        // The spinner position is both the stored design index and the preview choice; positions 0
        // to 4 map to five drawables, and any other position leaves the preview unchanged.
        designSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                SharedPreferences.Editor editor = prefs.edit();
                // Saved on every selection, including the callback that follows the restoring
                // setSelection call below.
                editor.putInt("id_card_design",pos);
                editor.commit();

                switch(pos){
                    case 0 :
                        designImageView.setImageResource(R.drawable.student_idcard);
                        break;
                    case 1 :
                        designImageView.setImageResource(R.drawable.student_id_2);
                        break;
                    case 2 :
                        designImageView.setImageResource(R.drawable.student_id_3);
                        break;
                    case 3 :
                        designImageView.setImageResource(R.drawable.student_id_4);
                        break;
                    case 4 :
                        designImageView.setImageResource(R.drawable.student_id_5);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // Restores the stored design; the resulting selection callback writes the same index back
        // and refreshes the preview.
        designSpinner.setSelection(prefs.getInt("id_card_design", 0));
    }

    /**
     * Takes a View, so it fits use as a layout click handler; it opens the signature screen with
     * no extras and expects no result.
     */
    public void AddSignature (View view){
        startActivity(new Intent(StudentIDSettings.this, SignatureActivity.class));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Closes the screen without setting a result; the settings are already saved by
                // the listeners.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
