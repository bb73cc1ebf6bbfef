/*
 * Lists students of one status, read from the STUDENT_STATUS extra and otherwise ACTIVE,
 * optionally narrowed to one batch chosen in a spinner. onCreate binds the views and starts
 * LoadBatchData, whose onPostExecute fills the spinner through allBatches. Each later spinner
 * choice, each onResume and each OK result for request code 10 runs LoadData, which queries in the
 * background and then swaps the rows into students and a fresh adapter on the UI thread. The
 * search box filters that adapter, and the menu and the button hand its bookAppData to the info
 * dialog, the PDF export or the SMS screen. LoadData and GENERATE_PDF share one non-cancelable
 * progress dialog, shown in their constructors and dismissed in onPostExecute.
 */
package com.mivitra.student_management;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.PDF_Reports.StudentsDataPDF;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.StudentList2Model;
import com.mivitra.list_View_Adapter.StudentList2ViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class StudentList extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = StudentList.class.getSimpleName();
	public SharedPreferences prefs;
	public ListView listView;
	public Spinner batchSpinner;
	private ProgressDialog mProgress;

	public StudentList2ViewAdapter adapter;
	/**
	 * Backing list for the adapter; LoadData clears and refills it in place on the UI thread.
	 */
	public ArrayList<StudentList2Model> students = new ArrayList<StudentList2Model>();

	/**
	 * The request code that onActivityResult reloads the list for.
	 */
	public final int requestCode = 10;

	/**
	 * An empty selectedBatchName means all batches: LoadData checks the name, then filters by
	 * selectedBatchId.
	 */
	public String selectedBatchId = "", selectedBatchName = "";
	/**
	 * After allBatches, batchNames holds "All Batches" at index 0 ahead of the names, while
	 * batchIds holds only real ids. Spinner position p > 0 therefore maps to batchIds index p - 1:
	 * position 2 gives batchNames[2] and batchIds[1].
	 */
	public List<String> batchNames = new ArrayList<String>();
	public List<String> batchIds = new ArrayList<String>();

	/**
	 * Gives the inner tasks the shared dialog so each can show it on start and dismiss it when
	 * done.
	 */
	public static ProgressDialog getProgressDialog(StudentList a) {
		return a.mProgress;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only for request code 10 with RESULT_OK; cancelled or other results leave the
		// list as it is.
		if (requestCode == this.requestCode) {
			if (resultCode == RESULT_OK) {
				new LoadData().execute();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_students_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Bundle extras = getIntent().getExtras();
		// Without an extras bundle the default status stays; it is set here, before any load,
		// because LoadData passes it to every query.
		if (extras != null) {
			studentStatus = extras.getString("STUDENT_STATUS");
		}

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent i = new Intent(StudentList.this,
						StudentBroadcastSmsSend.class);
				Bundle bundle = new Bundle();
				// putSerializable requires bookAppData to be Serializable; the SMS screen finds it
				// under STUDENT_MODEL inside the STUDENT_BUNDLE extra.
				bundle.putSerializable("STUDENT_MODEL", adapter.bookAppData);
				i.putExtra("STUDENT_BUNDLE", bundle);
				startActivity(i);
			}
		});

		fab.setImageResource(R.drawable.ic_send_sms);

		prefs = getSharedPreferences("TuitionClassManagementSystem",
				Context.MODE_PRIVATE);

		mProgress = new ProgressDialog(this);
		mProgress.setTitle(getResources().getString(R.string.loading_info));
		mProgress.setMessage(getResources().getString(R.string.please_wait));
		// Not cancelable, so the user cannot close it while a load or export runs; only the tasks'
		// onPostExecute dismisses it.
		mProgress.setCancelable(false);

		// getSupportActionBar can return null; the catch only logs, and the up arrow then stays
		// off.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException e) {
			Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
		}
		batchSpinner = (Spinner) findViewById(R.id.batchSP);

		listView = (ListView) findViewById(R.id.studentsListview);

		// Bound first to the empty list; LoadData later replaces this adapter with a new one over
		// the refilled list.
		adapter = new StudentList2ViewAdapter(this, students);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		// Only batches load here. The first student load comes from onResume, which runs after
		// onCreate, while the spinner's first selection is skipped.
		new LoadBatchData().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.student_list_menu, menu);

		MenuItem searchMenuItem = menu.findItem(R.id.search_patient);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Filters on each change of text, so results follow typing without a submit.
				adapter.getFilter().filter(newText);
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Id and name are read from the tapped row's own views rather than from students by
		// position, so they are the values that row shows.
		TextView studentId = (TextView) view.findViewById(R.id.studentIdTV);

		TextView name = (TextView) view.findViewById(R.id.studentNameTV);
		Intent i = new Intent(this, StudentProfile.class);
		i.putExtra("STUDENT_ID", studentId.getText().toString());
		i.putExtra("STUDENT_NAME", name.getText().toString());

		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;

		case R.id.action_student_list_info:
			new FilterInfoDialog().showDialog(this, adapter.bookAppData);
			return true;

		case R.id.export_pdf_menu:
			// Export runs in the background; the task shows the dialog as soon as it is
			// constructed.
			new GENERATE_PDF().execute();
			return true;

		case R.id.send_sms_menu:
			Intent i = new Intent(StudentList.this, StudentBroadcastSmsSend.class);
			Bundle bundle = new Bundle();

			bundle.putSerializable("STUDENT_MODEL", adapter.bookAppData);
			i.putExtra("STUDENT_BUNDLE", bundle);
			startActivity(i);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads each time the screen returns to the front, such as after coming back from
		// StudentProfile, so the list reflects the database.
		new LoadData().execute();
	}

	/**
	 * The constructor runs on the calling thread, so the dialog is visible before background work
	 * starts. doInBackground fills the task's own list, and onPostExecute moves it into the shared
	 * students list on the UI thread.
	 */
	public class LoadData extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Filled only on the background thread and read only in onPostExecute, so students itself
		 * is changed only on the UI thread.
		 */
		private final ArrayList<StudentList2Model> loaded = new ArrayList<>();

		public LoadData() {
			getProgressDialog(StudentList.this).show();
		}

		@Override
		public Boolean doInBackground(Void... params) {

			StudentDetailsDbAdapter mDb = new StudentDetailsDbAdapter(
					StudentList.this);
			mDb.open();

			Cursor cur = null;

			// An empty batch name queries every student with studentStatus; otherwise only the
			// selected batch's students are queried.
			if (selectedBatchName.equals("")) {
				cur = mDb.fetchAllStudentDetails(studentStatus);
			} else {
				cur = mDb.fetchAllStudentBatchId(selectedBatchId, studentStatus);
			}

			// Columns are looked up by name on each row, so the query's column order does not
			// matter, only that these names exist.
			while (cur.moveToNext()) {

				String id = cur.getString(cur
						.getColumnIndex("student_id"));
				String name = cur.getString(cur
						.getColumnIndex("student_name"));

				String studentGender = cur.getString(cur
						.getColumnIndex("student_gender"));

				String studentBatchName = cur.getString(cur
						.getColumnIndex("student_batch_name"));

				String classNo = cur.getString(cur
						.getColumnIndex("student_class_subject"));

				// The model's schoolCollege argument is filled from the student_school_college column.
				String schoolCollege = cur.getString(cur
						.getColumnIndex("student_school_college"));

				String mobile = cur.getString(cur
						.getColumnIndex("student_mobile"));

				String startDate = cur.getString(cur
						.getColumnIndex("student_start_date"));

				// Values are read in one order but passed in the constructor's order: id, name,
				// mobile, class, batch, start date, gender, school or college.
				loaded.add(new StudentList2Model(id, name, mobile, classNo,
						studentBatchName, startDate, studentGender, schoolCollege));
			}

			mDb.close();

			// Returns true in every case; onPostExecute does not look at the result.
			return true;
		}

		@Override
		public void onPostExecute(final Boolean success) {

			// Clearing and refilling happen together on the UI thread, so the adapter never reads
			// a half-loaded list.
			students.clear();
			students.addAll(loaded);
			int size = students.size();

			// A new adapter is made for each load, so from here on the adapter field, and the
			// bookAppData that menu actions use, belong to this load.
			adapter = new StudentList2ViewAdapter(StudentList.this, students);
			listView.setAdapter(adapter);

			// Any exception from the refresh calls is swallowed so that the dialog below is still
			// dismissed.
			try {
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
				listView.requestLayout();
			} catch (Exception e) {
			}

			getProgressDialog(StudentList.this).dismiss();

		}
	}

	/**
	 * Builds a PDF of adapter.bookAppData with StudentsDataPDF in the background and opens it in a
	 * PDF viewer.
	 */
	public class GENERATE_PDF extends AsyncTask<String, String, File> {
		public GENERATE_PDF() {
			StudentList.getProgressDialog(StudentList.this).show();
		}

		@Override
		public File doInBackground(String... f_url) {


			File file = null;
			try {
				StudentsDataPDF studentReport = new StudentsDataPDF(StudentList.this);
				// A FileNotFoundException or DocumentException is printed and leaves file null,
				// which onPostExecute treats as nothing to open.
				file = studentReport.createReport(adapter.bookAppData);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			}

			return file;
		}

		@Override
		public void onPostExecute(File file) {

			// Dismissed before the null check so the dialog closes whether or not a file was
			// produced.
			getProgressDialog(StudentList.this).dismiss();

			if (file != null && file.exists()) {
				Uri uri;

				Intent intent = new Intent(Intent.ACTION_VIEW);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(StudentList.this,
							"com.mivitra.talenteducation.provider", file);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					uri = Uri.fromFile(file);
				}

				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				// setDataAndType sets the Uri and the PDF MIME type together, so an app that views
				// application/pdf handles the intent.
				intent.setDataAndType(uri, "application/pdf");

				startActivity(intent);

			}
		}
	}

	private void allBatches() {
		// Inserting at index 0 shifts every name up by one, which is why onItemSelected reads
		// batchIds at position - 1.
		batchNames.add(0, "All Batches");
		ArrayAdapter<String> batchAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, batchNames);
		batchAdapter.setDropDownViewResource(R.layout.drpdown_item);

		// Setting the adapter makes the spinner report position 0 once; spinnerInitialized lets
		// that first call pass without a load.
		batchSpinner.setAdapter(batchAdapter);
		batchSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Both values are reset first, so position 0 means all batches.
						selectedBatchName = "";
						selectedBatchId = "";

						if (position > 0) {
							// An exception from either lookup is swallowed, keeping whatever was
							// set before it.
							try {

								selectedBatchName = batchNames.get(position);
								selectedBatchId = batchIds.get(position - 1);

							} catch (Exception e) {
							}
						}

						// the first selection comes from setting the adapter and is skipped
						if (spinnerInitialized) {
							new LoadData().execute();
						}
						spinnerInitialized = true;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * False until the spinner's first onItemSelected call, which allBatches lets pass without a
	 * load.
	 */
	public boolean spinnerInitialized = false;

	public class LoadBatchData extends AsyncTask<Void, Void, Boolean> {
		@Override
		public Boolean doInBackground(Void... params) {
			// Both lists are cleared and refilled together, so index k of batchIds belongs to
			// index k of batchNames until allBatches inserts the header.
			batchNames.clear();
			batchIds.clear();

			BatchDetailsDbAdapter mDb = new BatchDetailsDbAdapter(
					StudentList.this);
			mDb.open();

			Cursor cur = mDb.fetchAllBatchDetails();

			while (cur.moveToNext()) {
				String batchId = cur
						.getString(cur
								.getColumnIndex("batch_id"));
				String batchName = cur
						.getString(cur
								.getColumnIndex("batch_name"));

				batchIds.add(batchId);
				batchNames.add(batchName);
			}
			mDb.close();
			return true;
		}

		@Override
		public void onPostExecute(final Boolean success) {
			// Runs on the UI thread, where the spinner must be set up.
			setupBatchSpinner(StudentList.this);
		}
	}

	/**
	 * Static entry point that LoadBatchData uses to reach the private allBatches.
	 */
	public static void setupBatchSpinner(StudentList list) {
		list.allBatches();
	}

	/**
	 * Default status; onCreate overwrites it from STUDENT_STATUS when extras are present, before
	 * any query reads it.
	 */
	public String studentStatus = "ACTIVE";
}
