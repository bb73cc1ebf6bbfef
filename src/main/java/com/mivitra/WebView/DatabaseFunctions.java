/*
 * Reads batch and student rows through the database adapters and turns each row into a JSONObject,
 * collected in a JSONArray that the web server wraps under a data key for its batch and student
 * JSON routes. Each export method opens its own adapters. It walks a cursor from the first row
 * until the cursor is past the last, then closes the cursor and adapters in a finally block, so no
 * database state is kept between calls. Batch rows also get a student count from a second query
 * per batch. A separate helper reformats date strings.
 */
package com.mivitra.WebView;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseFunctions {

	/**
	 * Context used to construct every adapter; the constructor sets it and nothing here changes
	 * it.
	 */
	public Context appContext;

	public DatabaseFunctions(Context context) {
		appContext = context;
	}

	/**
	 * Parses a yyyy-MM-dd string and formats it as dd-MMM-yyyy, with a short month name in the
	 * default locale; a string that does not parse is logged and null is returned, because
	 * finalDate keeps its initial value.
	 */
	public String StringToDateFormat(String date) {
		String finalDate = null;
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");

		try {

			finalDate = outputFormat.format(inputFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return finalDate;
	}

	/**
	 * Builds one JSON object per batch row, with the seven batch columns copied as strings plus a
	 * students field holding how many rows the per-batch student query returned.
	 */
	public JSONArray getAllBatchData() {

		BatchDetailsDbAdapter batchAdapter = new BatchDetailsDbAdapter(appContext);
		batchAdapter.open();

		StudentDetailsDbAdapter studentAdapter = new StudentDetailsDbAdapter(appContext);
		studentAdapter.open();


		Cursor allBatch = batchAdapter.fetchAllBatchDetails();

		JSONArray dataArray = new JSONArray();

		// our cursor is set to the before first entry, so move to the first
		// entry
		allBatch.moveToFirst();

		// The result of moveToFirst is not checked, so on an empty table the first getString
		// throws; the catch below logs it and an empty array is returned.
		try {

			while (true) {

				JSONObject data = new JSONObject();
				// getColumnIndex looks columns up by name, so these keys must match the adapter's
				// column names; getString returns each value as text whatever its stored type.
				data.put("batch_id", allBatch.getString(allBatch
						.getColumnIndex("batch_id")));
				data.put("batch_name", allBatch.getString(allBatch
						.getColumnIndex("batch_name")));
				data.put("batch_status", allBatch.getString(allBatch
						.getColumnIndex("batch_status")));
				data.put("batch_location", allBatch.getString(allBatch
						.getColumnIndex("batch_location")));
				data.put("batch_teacher", allBatch.getString(allBatch
						.getColumnIndex("batch_teacher")));
				data.put("batch_max_slots", allBatch.getString(allBatch
						.getColumnIndex("batch_max_slots")));
				data.put("batch_time", allBatch.getString(allBatch
						.getColumnIndex("batch_time")));

				// The count comes from a separate cursor keyed by this row's batch_id; it is
				// closed right after getCount so that no cursor is left open for each batch.
				Cursor studentBatch = studentAdapter.fetchAllStudentBatchId(
						allBatch.getString(allBatch
								.getColumnIndex("batch_id")));

				data.put("students", studentBatch.getCount());
				studentBatch.close();

				dataArray.put(data);

				// move to the next entry
				allBatch.moveToNext();

				// isAfterLast is checked only after a row has been added, so the loop relies on
				// the cursor sitting on a valid row when it starts.
				if (allBatch.isAfterLast()) {
					// quit from this infinit loop
					break;
				}
			}

		} catch (Exception e) {
			// Any failure, such as a missing column or a JSON error, ends the loop; rows already
			// added stay in the array, so a partial list can be returned.
			Log.d("exception......", e + "");

		} finally {

			// Runs whether or not the loop threw, releasing the batch cursor and both adapters.
			allBatch.close();
			studentAdapter.close();
			batchAdapter.close();
		}
		studentAdapter.close();
		batchAdapter.close();

		return dataArray;
	}

	/**
	 * Same walk as getAllBatchData, but over the student table, copying sixteen columns as strings
	 * with no extra query per row; an empty table or a failing row ends with the rows gathered so
	 * far.
	 */
	public JSONArray getAllStudentsData() {

		StudentDetailsDbAdapter studentAdapter = new StudentDetailsDbAdapter(appContext);
		studentAdapter.open();


		Cursor allStudent = studentAdapter.fetchAllStudentDetails();

		JSONArray dataArray = new JSONArray();

		// our cursor is set to the before first entry, so move to the first
		// entry
		allStudent.moveToFirst();

		try {

			while (true) {

				JSONObject data = new JSONObject();

				data.put("student_id", allStudent.getString(allStudent
						.getColumnIndex("student_id")));
				data.put("student_name", allStudent.getString(allStudent
						.getColumnIndex("student_name")));
				data.put("student_status", allStudent.getString(allStudent
						.getColumnIndex("student_status")));
				data.put("student_guardian_name", allStudent.getString(allStudent
						.getColumnIndex("student_guardian_name")));
				data.put("student_dob", allStudent.getString(allStudent
						.getColumnIndex("student_dob")));
				data.put("student_mobile", allStudent.getString(allStudent
						.getColumnIndex("student_mobile")));
				data.put("student_gender", allStudent.getString(allStudent
						.getColumnIndex("student_gender")));
				data.put("student_address", allStudent.getString(allStudent
						.getColumnIndex("student_address")));
				data.put("student_batch_name", allStudent.getString(allStudent
						.getColumnIndex("student_batch_name")));
				data.put("student_fees_type", allStudent.getString(allStudent
						.getColumnIndex("student_fees_type")));
				data.put("student_fees", allStudent.getString(allStudent
						.getColumnIndex("student_fees")));
				data.put("student_start_date", allStudent.getString(allStudent
						.getColumnIndex("student_start_date")));
				data.put("student_end_date", allStudent.getString(allStudent
						.getColumnIndex("student_end_date")));
				data.put("student_class_subject", allStudent.getString(allStudent
						.getColumnIndex("student_class_subject")));
				data.put("student_school_college", allStudent.getString(allStudent
						.getColumnIndex("student_school_college")));
				data.put("student_added_datetime", allStudent.getString(allStudent
						.getColumnIndex("student_added_datetime")));

				dataArray.put(data);

				// move to the next entry
				allStudent.moveToNext();

				if (allStudent.isAfterLast()) {
					// quit from this infinit loop
					break;
				}
			}

		} catch (Exception e) {
			Log.d("exception......", e + "");

		} finally {

			allStudent.close();
			studentAdapter.close();
		}
		studentAdapter.close();

		return dataArray;
	}
}
