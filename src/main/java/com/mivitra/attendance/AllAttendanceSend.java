/*
 * Lets the user pick active students of one batch and send each one a summary of their attendance
 * counts over a date range, by SMS or by WhatsApp. On creation the activity reads the batch from
 * the intent extras and sets the range from one month back to today. It then starts LoadData,
 * which fills the students list in the background and builds one row per student; each row's
 * hidden id text is that student's index in the list. Sending reads the checked rows back through
 * that index. WhatsApp goes one student per step, and onResume moves to the next student when the
 * user comes back.
 */
package com.mivitra.attendance;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.fees.AddFees;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;
import com.mivitra.util.WhatsAppMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class AllAttendanceSend extends BaseActivity {
	public String batchName, batchId;
	public LinearLayout studentListLayout;
	public CheckBox selectionCheckBox;
	public EditText fromDateEditText, toDateEditText;
	public Calendar fromCalendar, toCalendar;
	/**
	 * Filled by LoadData, and each row's id text is a position in this list, so the list must keep
	 * its order between loading and sending.
	 */
	public ArrayList<BroadcastMessageListModel> students = new ArrayList<BroadcastMessageListModel>();
	/**
	 * Held as yyyy-MM-dd and passed to the database queries and WhatsApp, while the two fields
	 * show the same dates in the app's display format.
	 */
	public String fromDate = "", toDate = "";
	public ProgressDialog progressDialog;
	public WhatsAppMessage whatsAppMessage;

	/**
	 * Row indices of the students checked when WhatsApp was chosen; whatsAppIndex is the next
	 * position to send, and sendingWhatsApp tells onResume whether a run is in progress.
	 */
	public ArrayList<String> selectedStudentIds = new ArrayList<>();
	public boolean sendingWhatsApp = false;
	public int whatsAppIndex = 0;

	/**
	 * Each cursor row is a status and its count; every count starts at "0" so statuses with no
	 * rows still print. For example, rows Present 18, Absent 2 and Not Set 1 give "Present:18,
	 * Absent:2, Leave:0, Holiday:0, Total:21", because the total adds every row, including ones
	 * that are not printed.
	 */
	public String AttedanceData(String sid, String name, String batch) {
		HashMap<String, String> uniqueValue = new HashMap<String, String>();
		uniqueValue.put("Not Set", "0");
		uniqueValue.put("Present", "0");
		uniqueValue.put("Absent", "0");
		uniqueValue.put("Leave", "0");
		uniqueValue.put("Holiday", "0");
		AttendanceRegisterDbAdapter attendanceRegisterDbHelper = new AttendanceRegisterDbAdapter(getApplicationContext());
		attendanceRegisterDbHelper.open();
		Cursor cursor = attendanceRegisterDbHelper.showAttendanceTotalStudent(sid, fromDate, toDate);
		int total = 0;
		while (cursor.moveToNext()) {
			String attendance_status = cursor.getString(0);
			String value = cursor.getString(1);
			// A count that is not a number throws NumberFormatException here, before the cursor is
			// closed.
			total += Integer.parseInt(value);
			uniqueValue.put(attendance_status, value);
		}
		// The header uses the display text of the fields, while the query above uses the
		// yyyy-MM-dd values.
		String msg = name + "(" + batch + ")\n"
				+ fromDateEditText.getText().toString() + " to " + toDateEditText.getText().toString() + "\n"
				+ "Present:" + uniqueValue.get("Present") + ", Absent:" + uniqueValue.get("Absent") +
				", Leave:" + uniqueValue.get("Leave") + ", Holiday:" + uniqueValue.get("Holiday") + ", Total:" + total;

		cursor.close();
		attendanceRegisterDbHelper.close();
		return msg;
	}

	/**
	 * The attendance_sms_enable preference picks the path: the balance-metered SENDSMS task, or
	 * direct sending from the device per student.
	 */
	public void SendSMS() {
		if(preferences.getBoolean("attendance_sms_enable", false)) {
			SENDSMS sendSms = new SENDSMS();
			sendSms.execute();
		}
		else
		{
			SmsUtils obj = new SmsUtils(this);
			// Without permission, this returns with no toast and sends nothing.
			if(!obj.checkPermission())
				return;

			for (int i = 0; i < studentListLayout.getChildCount(); i++) {
				LinearLayout ll = (LinearLayout) studentListLayout.getChildAt(i);
				CheckBox cb = (CheckBox) ll.findViewById(R.id.sendSmsCB);
				if (cb.isChecked()) {
					TextView idTV = (TextView) ll.findViewById(R.id.idTV);
					String id = idTV.getText().toString();
					// The hidden id text is the index given by LoadData, not a database student
					// id.
					BroadcastMessageListModel student = students.get(Integer.parseInt(id));
					String msg = AttedanceData(student.getStudentID(), student.getStudentName(), student.getBatchName());
					obj.sendDirectSMS(student.getStudentNumber(), msg);
				}
			}
			// Shown once after the loop, whatever each individual send did.
			Toast.makeText(getApplicationContext(), "SMS Sent Successfully To Selected", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends to one student and then advances the index, so the next onResume can pick up the
	 * following student when the user returns.
	 */
	public void SendWhatsApp(String id) {
		BroadcastMessageListModel student = students.get(Integer.parseInt(id));
		whatsAppMessage.AllAttendanceData(student.getStudentID(), student.getStudentName(), fromDate, toDate);
		whatsAppIndex += 1;
	}

	public void addDynamicStudents(String id, String name, String mobile, String batchName)
	{
		LinearLayout studentsLayout =(LinearLayout)findViewById(R.id.broadcastSmsLayout);
		LinearLayout studentLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.custom_broadcast_sms, null);

		TextView idTV = (TextView)studentLayout.findViewById(R.id.idTV);
		// This hidden index is the only link from a row back to its entry in students.
		idTV.setText(id);

		TextView studentNameTV = (TextView)studentLayout.findViewById(R.id.studentNameTV);
		studentNameTV.setText(name);

		TextView mobileNumberTV = (TextView)studentLayout.findViewById(R.id.mobileNumberTV);
		mobileNumberTV.setText(mobile);

		CheckBox checkBox =(CheckBox)studentLayout.findViewById(R.id.sendSmsCB);

		studentsLayout.addView(studentLayout);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_attendance_send);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			batchId = b.getString("BATCH_ID");
			batchName = b.getString("BATCH_NAME");
		}
		setTitle("Send Attendance");
		// The same preferences are read and written by SENDSMS for the SMS balance.
		preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
		whatsAppMessage = new WhatsAppMessage(this);
		studentListLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
		try {
			ActionBar toolbar = getSupportActionBar();
			toolbar.setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException e) {
			Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
		}
		fromDateEditText = (EditText) findViewById(R.id.dateFromEditText);
		toDateEditText = (EditText) findViewById(R.id.dateToEditText);
		selectionCheckBox = (CheckBox) findViewById(R.id.selectionCheckBox);
		// The master checkbox sets every row's checkbox to its own new state.
		selectionCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				if (checked) {
					for (int i = 0; i < studentListLayout.getChildCount(); i++) {
						LinearLayout ll = (LinearLayout) studentListLayout.getChildAt(i);
						CheckBox cb = (CheckBox) ll.findViewById(R.id.sendSmsCB);
						cb.setChecked(true);
					}
				} else {
					for (int i = 0; i < studentListLayout.getChildCount(); i++) {
						LinearLayout ll = (LinearLayout) studentListLayout.getChildAt(i);
						CheckBox cb = (CheckBox) ll.findViewById(R.id.sendSmsCB);
						cb.setChecked(false);
					}
				}
			}
		});
		fromCalendar = Calendar.getInstance();
		// The default range starts one month back; Calendar.add clamps the day, so 31 March
		// becomes the last day of February.
		fromCalendar.add(Calendar.MONTH, -1);
		fromDate = fromCalendar.get(Calendar.YEAR) + "-"
				+ String.format("%02d", (fromCalendar.get((Calendar.MONTH)) + 1)) + "-"
				+ String.format("%02d", fromCalendar.get(Calendar.DAY_OF_MONTH));

		fromDateEditText.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
		fromDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new DatePickerDialog(
						AllAttendanceSend.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								fromDate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
								fromDateEditText.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
								// Keeps the calendar in step so that reopening the picker starts
								// at the chosen date.
								fromCalendar.set(year, monthOfYear, dayOfMonth);
							}
						}, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		toCalendar = Calendar.getInstance();
		toDateEditText.setText(toCalendar.get(Calendar.YEAR) + "-"
				+ String.format("%02d", (toCalendar.get((Calendar.MONTH)) + 1)) + "-"
				+ String.format("%02d", toCalendar.get(Calendar.DAY_OF_MONTH)));
		// toDate is read back from the field, which at this point holds yyyy-MM-dd; the field then
		// shows it in the app's format, like the from field.
		toDate = toDateEditText.getText().toString();
		toDateEditText.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));
		toDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new DatePickerDialog(
						AllAttendanceSend.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								toDate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
								toDateEditText.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));
								toCalendar.set(year, monthOfYear, dayOfMonth);
							}
						}, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		// Started last because its onPostExecute adds rows to the layout found above.
		LoadData loadData = new LoadData();
		loadData.execute();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Continue sending WhatsApp messages if they were initiated
		if (sendingWhatsApp && selectedStudentIds.size() > whatsAppIndex) {
			SendWhatsApp(selectedStudentIds.get(whatsAppIndex));
		} else {
			// Reset state after completing the process or if there are no more messages to send
			sendingWhatsApp = false;
		}
	}

	/**
	 * The dialog's positions are 0 for WhatsApp and 1 for SMS; Cancel, at position 2, matches no
	 * case and only closes the dialog.
	 */
	public void sendSmsButton(View v) {
		final AddFees.Item[] items = {
				new AddFees.Item("WhatsApp",0),
				new AddFees.Item("Message",0),
				new AddFees.Item("Cancel",0)
		};
		ListAdapter adapter = new ArrayAdapter<AddFees.Item>(
				this,
				android.R.layout.select_dialog_item,
				android.R.id.text1,
				items){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView)v.findViewById(android.R.id.text1);

				// Put the image on the TextView
				tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

				// Add margin between image and text (support various screen densities)
				int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp5);

				return v;
			}
		};
		new AlertDialog.Builder(this)
				.setTitle("Select an option")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0:
								// Cleared and reset so that each run starts from the first checked
								// row of the current selection.
								selectedStudentIds.clear();
								whatsAppIndex = 0;

								// Collect selected student IDs
								for (int i = 0; i < studentListLayout.getChildCount(); i++) {
									LinearLayout ll = (LinearLayout) studentListLayout.getChildAt(i);
									CheckBox cb = ll.findViewById(R.id.sendSmsCB);
									if (cb.isChecked()) {
										TextView idTV = ll.findViewById(R.id.idTV);
										String id = idTV.getText().toString();
										selectedStudentIds.add(id);
									}
								}

								if (selectedStudentIds.size() > 0) {
									// Start the first WhatsApp message
									SendWhatsApp(selectedStudentIds.get(whatsAppIndex));

								}
								// Set even when nothing is checked; onResume then finds no entry
								// past the index and clears the flag again.
								sendingWhatsApp = true; // Set flag
								break;
							case 1:
								SendSMS();
								break;
						}
					}
				})
				.show();
	}

	/**
	 * Sends each checked student's summary through the SMS service and deducts what each reply
	 * reports from the stored balance. It stops early when the balance runs out or any step
	 * throws.
	 */
	public class SENDSMS extends AsyncTask<String, String, String> {

		private SENDSMS() {}

		@Override
		public String doInBackground(String... params) {

			// The balance is stored as a string; a missing value reads as "0", which returns
			// before any send.
			int bal = Integer.parseInt(preferences.getString("user_sms_balance", "0"));
			if (bal <= 0) {
				return "SMS Balance Low";
			}

			String result = "";
			try {
				for (int i = 0; i < studentListLayout.getChildCount(); i++) {
					LinearLayout ll = (LinearLayout) studentListLayout.getChildAt(i);
					CheckBox cb = (CheckBox) ll.findViewById(R.id.sendSmsCB);
					if (cb.isChecked()) {
						TextView idTV = (TextView) ll.findViewById(R.id.idTV);
						String id = idTV.getText().toString();
						BroadcastMessageListModel student = students.get(Integer.parseInt(id));

						String msg = AttedanceData(student.getStudentID(), student.getStudentName(), student.getBatchName());

						SendSMS userFunction = new SendSMS(getApplicationContext());
						String res = userFunction.sendCampaign(student.getStudentNumber(), msg);
						JSONObject jsonObject = new JSONObject(res);
						// Overwritten for each student, so the final toast shows only the last
						// reply's message.
						result = jsonObject.getString("message");
						if (jsonObject.getString("status").equals("success")) {
							// For example, a balance of 10 and a reply with total-messages-sent
							// "2" leaves 8; reaching 0 stops the loop, and the remaining checked
							// students are not sent.
							bal -= Integer.parseInt(jsonObject.getString("total-messages-sent"));
							// store the remaining balance
							SharedPreferences.Editor e = preferences.edit();
							e.putString("user_sms_balance", "" + bal);
							// commit writes synchronously, so the reduced balance is saved after
							// every successful send, even if a later send fails.
							e.commit();

							if (bal <= 0) {
								result = "SMS Balance Low";
								break;
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any exception, such as a reply that is not JSON or lacks a key, ends the loop.
				// Messages already sent and the balance already saved stay as they are.
				result = "Error";
			}
			return result;
		}

		@Override
		public void onPostExecute(String message) {
			// This dialog is the one created in onPreExecute for this task.
			progressDialog.cancel();
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(AllAttendanceSend.this);
			progressDialog.setMessage("Sending Message");
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

	}

	/**
	 * Queries the batch's active students off the main thread into students, then rebuilds the row
	 * views on the main thread in onPostExecute.
	 */
	public class LoadData extends AsyncTask<Void, Void, Boolean> {
		@SuppressLint("Range")
		@Override
		public Boolean doInBackground(Void... params) {
			// Cleared so that a second load does not append duplicates.
			students.clear();
			StudentDetailsDbAdapter studentDetailsDbHelper = new StudentDetailsDbAdapter(AllAttendanceSend.this);
			studentDetailsDbHelper.open();
			Cursor studentCursor = studentDetailsDbHelper.fetchAllActiveStudentBatchId(batchId);
			while (studentCursor.moveToNext()) {
				// The "" + prefix turns a null column into the text "null" rather than a null
				// reference.
				String sid = "" + studentCursor.getString(studentCursor.getColumnIndex("student_id"));
				String name = "" + studentCursor.getString(studentCursor.getColumnIndex("student_name"));
				String className = "" + studentCursor.getString(studentCursor.getColumnIndex("student_class_subject"));
				String mobileNumber = "" + studentCursor.getString(studentCursor.getColumnIndex("student_mobile"));
				String batchName = "" + studentCursor.getString(studentCursor.getColumnIndex("student_batch_name"));
				students.add(new BroadcastMessageListModel(sid, name, mobileNumber, className, batchName));
			}
			studentDetailsDbHelper.close();
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			LinearLayout studentsLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
			// Old rows are removed so that row indices match the freshly loaded list.
			studentsLayout.removeAllViews();
			if (students.size() != 0) {
				for (int i = 0; i < students.size(); i++) {
					BroadcastMessageListModel student = students.get(i);
					// The loop index becomes the row's id text, and the class name is passed as
					// the fourth argument.
					addDynamicStudents("" + i, student.getStudentName(), student.getStudentNumber(), student.getClassName());
				}
			}

		}
	}
}
