/*
 * Activity that edits an installment preset: a name plus rows, each pairing a day count with an
 * amount. onCreate reads the optional id and name extras, then either adds one blank row or loads
 * the stored rows sorted by days. Every amount edit and row removal reruns calculation, which sums
 * the amounts and renumbers the rows. saveButton rebuilds the installments map from the rows and
 * then inserts or updates the preset; both paths finish with RESULT_OK.
 */
package com.mivitra.Settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.db.InstallmentsPresetDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class InstallmentsPreset extends BaseActivity {
    /**
     * An empty presetId marks a new preset. It decides both the initial rows in onCreate and
     * whether saveButton inserts or updates.
     */
    public String installmentsData = "", presetId = "", presetName = "";
    /**
     * Keyed by days, so two rows with the same day count keep only the later row's amount.
     */
    public Map<Integer, String> installments = new HashMap<>();
    public LinearLayout feesLayout;
    public TextView totalAmountView;
    public EditText presetNameEditText;
    public double total=0;
    public String lastMessage = "";

    /**
     * Inflates one row, fills the amount and the days (shown in both a label and an edit field),
     * wires the listeners, appends the row and recalculates. feesLayout and totalAmountView must
     * already be set, as onCreate does before its first call.
     */
    public void addDynamic(String amount,String days) {
        final LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_preset_installments, null);
        EditText feesAmount=linearLayout.findViewById(R.id.feesAmountET);
        feesAmount.setText(amount);
        feesAmount.requestFocus();
        feesAmount.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Recalculates on every keystroke, so the total always follows the fields.
                    calculation();

                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {


                }
            });


        final TextView days_TV= (TextView) linearLayout.findViewById(R.id.daysValueTV);
        days_TV.setText(days);
        final EditText days_ET= (EditText) linearLayout.findViewById(R.id.daysET);
        days_ET.setText(days);
        final ImageView removeRow=linearLayout.findViewById(R.id.removeImageView);
        removeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one row must remain: with a single row the removal is refused. The
                // total is recalculated either way.
                if (feesLayout.getChildCount()>1) {
                    feesLayout.removeView(linearLayout);
                }else {
                    Toast.makeText(getApplicationContext(),"Not Allowed",Toast.LENGTH_SHORT).show();
                }
                calculation();

            }
        });

        feesLayout.addView(linearLayout);
        calculation();
    }
    public void addFeesBT(View v) {
        addDynamic("","");

    }
    /**
     * Sums every row's amount into total and relabels the rows by position.
     */
    public void calculation(){
        total=0;
        for (int i=0;i<feesLayout.getChildCount();i++){
            LinearLayout linearLayout= (LinearLayout) feesLayout.getChildAt(i);
             EditText feesAmount=linearLayout.findViewById(R.id.feesAmountET);
             // Prefixing "0" lets an empty field count as zero: "" becomes "0" and gives 0.0,
             // while "250" becomes "0250" and gives 250.0.
             total += Double.parseDouble("0"+feesAmount.getText().toString());
             TextView installmentNameTV=linearLayout.findViewById(R.id.installmentNoTV);
             // Numbering comes from position, so after a middle row is removed the rest become
             // 1..n again.
             installmentNameTV.setText("Installment "+(i+1));
            }
        totalAmountView.setText(total + "");
    }



    /**
     * Loads the preset's stored installments string and adds one row per entry. If several rows
     * match, the loop keeps the last one.
     */
    public void fetchData(){
        InstallmentsPresetDbAdapter installmentsPresetDbAdapter=new InstallmentsPresetDbAdapter(InstallmentsPreset.this);
        installmentsPresetDbAdapter.open();
        Cursor cursor=installmentsPresetDbAdapter.fetchInstallmentDeatls(presetId);
        while (cursor.moveToNext()){
            installmentsData= cursor.getString(cursor.getColumnIndex("installments"));
        }
        cursor.close();
        installmentsPresetDbAdapter.close();
        installments=MapUtil.stringToMapInteger(installmentsData);
        // A TreeMap orders the keys ascending, so stored days 30 and 7 appear as rows for 7, then
        // 30.
        installments = new TreeMap<>(installments);

        for (Integer days :installments.keySet()) {
            addDynamic(installments.get(days),""+days);

        }


    }
    /**
     * Saves a new preset from the installments map, so saveButton must fill the map first. The
     * preset is stored as ACTIVE with the current date-time, and the activity then closes with
     * RESULT_OK.
     */
    public void insertInstallments(){
        InstallmentsPresetDbAdapter installmentsPresetDbAdapter =new InstallmentsPresetDbAdapter(InstallmentsPreset.this);
        installmentsPresetDbAdapter.open();
        ContentValues contentValues=new ContentValues();
        contentValues.put("installment_preset_name",presetNameEditText.getText().toString());
        contentValues.put("installments",MapUtil.mapToStringInteger(installments));
        contentValues.put("installment_preset_status","ACTIVE");
        contentValues.put("installment_preset_datetime",MyFunctions.getDateTime());
        installmentsPresetDbAdapter.insertData(contentValues);
        installmentsPresetDbAdapter.close();
        Toast.makeText(this, "Added Successfully", Toast.LENGTH_LONG).show();
        setResult(RESULT_OK, getIntent());
        finish();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installments_preset);
        Bundle bundle=getIntent().getExtras();
        // Extras mean an existing preset is being edited; only a new preset gets the "New Preset"
        // title.
        if (bundle!=null){
            presetId=bundle.getString("INSTALLMENT_ID");
            presetName=bundle.getString("INSTALLMENT_NAME");


        }else {
            setTitle("New Preset");
        }
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        presetNameEditText= (EditText) findViewById(R.id.installmentPresetNameET);

        presetNameEditText.setText(presetName);
        feesLayout= (LinearLayout) findViewById(R.id.add_fees_layout);
        totalAmountView= (TextView) findViewById(R.id.totalAmountTV);


        // The action bar may be absent; the up arrow is then skipped and the failure is only
        // logged.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException e){
            Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
        }
        if (presetId.equals("")){
            addDynamic("","");
        }else {
            fetchData();
        }


    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    // Validates the installment rows, then inserts a new preset or updates the existing one
    public void saveButton(View v) {
        if (presetNameEditText.getText().toString().equals("")) {
            presetNameEditText.setError("Please Enter Name");
            presetNameEditText.requestFocus();
            return;
        }
        lastMessage="";
        // Clearing first ensures rows that were removed do not survive into the saved map.
        installments.clear();
        for (int i=0;i<feesLayout.getChildCount();i++){
            // An exception in one row is only logged, and the loop moves on. For example, a days
            // value of "abc" makes parseInt throw, so that row is left out while the others are
            // still saved.
            try {
            LinearLayout linearLayout= (LinearLayout) feesLayout.getChildAt(i);
            EditText feesAmount=linearLayout.findViewById(R.id.feesAmountET);
            EditText daysET=linearLayout.findViewById(R.id.daysET);

            // Stops at the first empty amount or days field. The map is then only partly filled,
            // but nothing is saved.
            if(feesAmount.getText().toString().equals("")){
                feesAmount.setError("Please Enter Amount");
                feesAmount.requestFocus();
                return;
            }
            if(daysET.getText().toString().equals("")){
                daysET.setError("Please Enter Days");
                daysET.requestFocus();
                Toast.makeText(getApplicationContext(), "Please Enter Date", Toast.LENGTH_SHORT).show();
                return;
            }



                installments.put(Integer.parseInt(daysET.getText().toString()),feesAmount.getText().toString());

            }catch (Exception e){
                Log.i("SUKHPAL",e.toString());
                e.printStackTrace();
            }
        }
        Log.i("SUKHPAL",MapUtil.mapToStringInteger(new TreeMap<>(installments)));
      if (presetId.equals("")){
          insertInstallments();
      }else {
          updateDetails();
      }
    }
    /**
     * Updates only the name and installments of the existing preset; status and date-time keep
     * their stored values. It then closes with RESULT_OK, like an insert.
     */
    public void updateDetails(){
        InstallmentsPresetDbAdapter installmentsPresetDbAdapter=new InstallmentsPresetDbAdapter(InstallmentsPreset.this);
        installmentsPresetDbAdapter.open();
        ContentValues contentValues=new ContentValues();
        contentValues.put("installment_preset_name",presetNameEditText.getText().toString());
        contentValues.put("installments",MapUtil.mapToStringInteger(installments));
        installmentsPresetDbAdapter.updateDetails(presetId,contentValues);
        installmentsPresetDbAdapter.close();
        Toast.makeText(InstallmentsPreset.this, "Updated Successfully", Toast.LENGTH_LONG).show();
        setResult(RESULT_OK, getIntent());
        finish();



    }
}
