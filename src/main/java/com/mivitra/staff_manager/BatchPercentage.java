/*
 * Shows each batch from BatchDetailsDbAdapter with a percentage field, filled from the incoming
 * BATCH_PERCENTAGE map. Save returns a new map built from the fields in the same intent with
 * RESULT_OK. The screen reuses the batch access layout but has its own row layout. Leaving with
 * the back arrow returns no result, so edits are dropped.
 */
package com.mivitra.staff_manager;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MapUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets a staff member's share of each batch. BATCH_PERCENTAGE in and out is MapUtil's map of
 * batch id to percentage; batches left empty are not in it.
 */
public class BatchPercentage extends BaseActivity {

    public LinearLayout batchLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_access);
        setTitle("Batch Percentage");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        Map<String, String> percentageMap = MapUtil.stringToMap(getIntent().getStringExtra("BATCH_PERCENTAGE"));
        batchLayout = findViewById(R.id.batchLayout);
        BatchDetailsDbAdapter db = new BatchDetailsDbAdapter(this);
        db.open();
        Cursor cursor = db.fetchAllBatchDetails();
        while (cursor.moveToNext()) {
            String batchId = cursor.getString(cursor.getColumnIndex("batch_id"));
            View row = getLayoutInflater().inflate(R.layout.custom_batch_percentage_row, batchLayout, false);
            ((TextView) row.findViewById(R.id.idTV)).setText(batchId);
            ((TextView) row.findViewById(R.id.batchNameTV)).setText(cursor.getString(cursor.getColumnIndex("batch_name")));
            // Only batches in the map start with a value and the rest start empty. Entries for
            // batches no longer in the database get no row and vanish on save.
            if (percentageMap.containsKey(batchId)) {
                ((EditText) row.findViewById(R.id.percentageET)).setText(percentageMap.get(batchId));
            }
            batchLayout.addView(row);
        }
        db.close();
    }

    public void saveButton(View v) {
        Map<String, String> percentageMap = new LinkedHashMap<>();
        for (int i = 0; i < batchLayout.getChildCount(); i++) {
            View row = batchLayout.getChildAt(i);
            // The text is trimmed and then kept as typed, with no numeric check here, so "40" and
            // "40%" are both stored.
            String percentage = ((EditText) row.findViewById(R.id.percentageET)).getText().toString().trim();
            // The map is rebuilt from scratch, so clearing a field removes that batch from the
            // result.
            if (!percentage.equals("")) {
                // The id view gives the key, and LinkedHashMap keeps the screen order of batches
                // in the serialized string.
                percentageMap.put(((TextView) row.findViewById(R.id.idTV)).getText().toString(), percentage);
            }
        }
        Intent intent = getIntent();
        intent.putExtra("BATCH_PERCENTAGE", MapUtil.mapToString(percentageMap));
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
