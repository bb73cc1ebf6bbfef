/*
 * Lists every batch from BatchDetailsDbAdapter as a row with a select box and six right boxes,
 * pre-checked from the incoming BATCH_ACCESS string. Save rebuilds the map from the selected rows
 * only. It returns the map in the same intent with RESULT_OK. The back arrow finishes without
 * setting a result, so unsaved changes are dropped.
 */
package com.mivitra.staff_manager;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MapUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chooses a teacher's batches and rights. BATCH_ACCESS in and out is MapUtil's map of batch id to
 * "batchName_attendance_exam_fees_studyMaterial_homeWork_onlineExam" (flags "true"/"false"), the
 * form TeacherLogin and SelectTeacherBatch split on "_".
 */
public class BatchAccess extends BaseActivity {

    /**
     * The order of these boxes is the order of the flags after the batch name: box i reads and
     * writes part i + 1 of the value.
     */
    public static final int[] FLAG_IDS = {R.id.attendanceCB, R.id.examCB, R.id.feesCB, R.id.materialCB,
            R.id.homeworkCB, R.id.onlineExamCB};
    public LinearLayout batchLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_access);
        setTitle("Batch Access");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        Map<String, String> accessMap = MapUtil.stringToMap(getIntent().getStringExtra("BATCH_ACCESS"));
        batchLayout = findViewById(R.id.batchLayout);
        BatchDetailsDbAdapter db = new BatchDetailsDbAdapter(this);
        db.open();
        Cursor cursor = db.fetchAllBatchDetails();
        while (cursor.moveToNext()) {
            String batchId = cursor.getString(cursor.getColumnIndex("batch_id"));
            View row = getLayoutInflater().inflate(R.layout.custom_batch_access_row, batchLayout, false);
            ((TextView) row.findViewById(R.id.idTV)).setText(batchId);
            CheckBox selectCB = row.findViewById(R.id.selectCB);
            selectCB.setText(cursor.getString(cursor.getColumnIndex("batch_name")));
            // A batch missing from the map stays fully unchecked. A map entry whose batch no
            // longer exists gets no row, so it is dropped on the next save.
            String value = accessMap.get(batchId);
            if (value != null) {
                selectCB.setChecked(true);
                String[] flags = value.split("_");
                for (int i = 0; i < FLAG_IDS.length; i++) {
                    ((CheckBox) row.findViewById(FLAG_IDS[i])).setChecked(flags.length > i + 1 && flags[i + 1].equals("true"));
                }
            }
            batchLayout.addView(row);
        }
        db.close();
    }

    public void saveButton(View v) {
        Map<String, String> accessMap = new LinkedHashMap<>();
        for (int i = 0; i < batchLayout.getChildCount(); i++) {
            View row = batchLayout.getChildAt(i);
            CheckBox selectCB = row.findViewById(R.id.selectCB);
            if (selectCB.isChecked()) {
                // "_" separates the parts, so it cannot stay inside the batch name.
                StringBuilder value = new StringBuilder(selectCB.getText().toString().replace("_", " "));
                for (int flagId : FLAG_IDS) {
                    // A boolean appends as "true" or "false". A selected Physics row with only
                    // attendance and fees checked gives
                    // "Physics_true_false_true_false_false_false".
                    value.append("_").append(((CheckBox) row.findViewById(flagId)).isChecked());
                }
                // The hidden id view supplies the key, so there is one entry per selected batch.
                // LinkedHashMap keeps the on-screen order in the saved string.
                accessMap.put(((TextView) row.findViewById(R.id.idTV)).getText().toString(), value.toString());
            }
        }
        Intent intent = getIntent();
        intent.putExtra("BATCH_ACCESS", MapUtil.mapToString(accessMap));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
