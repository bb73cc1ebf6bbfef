/*
 * Runs an embedded HTTP server on NanoHTTPD that serves files from the app's assets and answers a
 * few JSON routes for a browser dashboard. serve sends requests with no parameters to the file
 * server. For /login.json it checks the credentials against values in shared preferences and, on
 * success, sets a cookie holding a random session id drawn once per instance. The batch, student
 * and index routes answer only requests whose cookie carries that id. They build their bodies from
 * DatabaseFunctions, the database adapters, battery state and storage figures. Every route replies
 * with status 200 except the 401 sent when the session is missing.
 */
package com.mivitra.WebView;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.ExpenseDetailDbAdapter;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServer extends NanoHTTPD {
	/**
	 * Needed by every database, preferences, battery and package lookup; only the assets
	 * constructor sets it.
	 */
	public Context appContext;
	// handed to a browser at a successful login; the data routes answer only requests that carry it
	private final String session = UUID.randomUUID().toString();

	/**
	 * Reads the sticky battery broadcast by registering a null receiver, which returns the last
	 * ACTION_BATTERY_CHANGED intent without subscribing. It scales level by scale to a percentage:
	 * level 45 with scale 50 gives 0.9, returned as 90, and the cast truncates, so 0.995 gives 99.
	 */
	public int BatteryLevel() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = appContext.registerReceiver(null, ifilter);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		float batteryPct = level / (float) scale;
		return (int) (batteryPct * 100);

	}

	/**
	 * Serves files from the app's assets and keeps the context, so this is the constructor the
	 * JSON routes need.
	 */
	public WebServer(final int port, Context context) throws IOException {
		super(port, context.getAssets(), context);
		appContext = context;
	}

	/**
	 * Serves files from a directory; appContext stays null here, so routes that read the database
	 * or device state need the other constructor.
	 */
	public WebServer(final int port, final String wwwroot) throws IOException {
		super(port, new File(wwwroot).getAbsoluteFile());
	}

	/**
	 * Bytes in use on the system partition: total blocks minus the blocks available to the app,
	 * each multiplied by the block size; the casts to long keep the products from overflowing int.
	 */
	public long BusyMemory() {
		StatFs stat = new StatFs(Environment.getRootDirectory()
				.getAbsolutePath());
		long total = (long) stat.getBlockCount() * (long) stat.getBlockSize();
		long free = (long) stat.getAvailableBlocks()
				* (long) stat.getBlockSize();
		long busy = total - free;
		return busy;
	}

	/**
	 * Handles only action=login; any other action yields an empty object. On login the result
	 * echoes the action and sets a key named after it to OK when the username equals the stored
	 * use_mail value and the password equals the web_password setting, which falls back to a fixed
	 * default when unset; otherwise that key holds an error message. serve reads the login key of
	 * this JSON to decide whether to set the cookie.
	 */
	public String LoginProcess(Properties parms) throws JSONException {
		JSONObject jObj = new JSONObject();
		if(parms.getProperty("action").equals("login")){
			jObj.put("action", parms.getProperty("action"));
			
			String username = parms.getProperty("username");
			String password = parms.getProperty("password");
			
			
			SharedPreferences SP_settings = PreferenceManager.getDefaultSharedPreferences(appContext);
			SharedPreferences SP_Login = appContext.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
			
			String mail_id = SP_Login.getString("use_mail", null);
			String web_password = SP_settings.getString("web_password","1234");
			
			if(username.equals(mail_id)&&password.equals(web_password)){
				jObj.put(parms.getProperty("action"),"OK");
			}
			else {
				jObj.put(parms.getProperty("action"),"The username or password you have entered is invalid !");
			}
			
			
		}
		
		return jObj.toString();
	}

	public long TotalMemory() {
		StatFs stat = new StatFs(Environment.getRootDirectory()
				.getAbsolutePath());
		long total = (long) stat.getBlockCount() * (long) stat.getBlockSize();
		return total;
	}

	/**
	 * Multiplies by 100 before the integer division so the result is not truncated to zero: 3 GB
	 * busy of 4 GB total gives 300 / 4 = 75.
	 */
	public int UsedMemoryPercentage() {
		long busy = this.BusyMemory() * 100;
		long total = this.TotalMemory();
		return (int) (busy / total);
	}

	/**
	 * Counts batch rows; any exception, such as an adapter that fails to open, leaves the count at
	 * 0.
	 */
	public int getAllBatchCount() {

		int batch_count = 0;
		try {
			BatchDetailsDbAdapter batchAdapter = new BatchDetailsDbAdapter(
					appContext);
			batchAdapter.open();

			Cursor allBatch;

			allBatch = batchAdapter.fetchAllBatchDetails();
			batch_count = allBatch.getCount();

		} catch (Exception e) {

		}

		return batch_count;
	}

	/**
	 * Takes the first column of the total-expense cursor and keeps the value of the last row. A
	 * null or unparsable value throws, is swallowed, and leaves expense at 0 or at the last value
	 * read.
	 */
	public double getAllExpenseData() {
		double expense = 0;
		
		try{
			
			ExpenseDetailDbAdapter expenseAdapter;
			Cursor totalExpense;
	
			
				expenseAdapter = new ExpenseDetailDbAdapter(appContext);
				expenseAdapter.open();
	
				totalExpense = expenseAdapter.getTotalExpense();
				while (totalExpense.moveToNext()) {
					expense = Double.parseDouble(totalExpense.getString(0));
				}
	
				expenseAdapter.close();
		}catch(Exception e){
		}
		return expense;
	}

	/**
	 * Same pattern as getAllExpenseData, applied to the fees-paid total.
	 */
	public double getAllFeesData() {
		double fees = 0;
		
		try{
			
			FeesRegisterDbAdapter feesAdapter;
			Cursor totalFeesPaid;
	
				feesAdapter = new FeesRegisterDbAdapter(appContext);
				feesAdapter.open();
	
	
				totalFeesPaid = feesAdapter.getTotalFeesPaid();
				while (totalFeesPaid.moveToNext()) {
					fees = Double.parseDouble(totalFeesPaid.getString(0));
				}
	
				feesAdapter.close();
			
		}catch(Exception e){
		}
		return fees;
		
	}

	/**
	 * Counts all student rows, returning 0 if anything throws.
	 */
	public int getAllStudentsCount() {

		int studnet_count = 0;
		try{
		StudentDetailsDbAdapter studentAdapter = new StudentDetailsDbAdapter(appContext);
		studentAdapter.open();

		Cursor allStudent = studentAdapter.fetchAllStudentDetails();
		studnet_count = allStudent.getCount();
		}
		catch(Exception e)
		{
			
		}
		
		return studnet_count;
	}

	/**
	 * Matches the cookie header by substring, looking it up under the lowercase key cookie; a
	 * missing header becomes an empty string and fails the test.
	 */
	private boolean loggedIn(Properties header) {
		return header.getProperty("cookie", "").contains("session=" + session);
	}

	@Override
	public Response serve(String uri, String method, Properties header,
			Properties parms, Properties files) {

		// only header and parameter names are logged so credentials never reach the log
		Log.d("WEB_ONLY", "httpd request >>" + header.keySet() + "  " + method + " '"
				+ uri + "'    " + parms.keySet() + "      " + files);

		// Requests without parameters, such as page loads and assets, go straight to the file
		// server.
		if (parms.isEmpty()) {
			return super.serve(uri, method, header, parms, files);
		}

		// Properties inherits Hashtable.contains, which tests values and not keys, so this branch
		// is taken only when some parameter's value is the string action.
		if (parms.contains("action")) {

			return super.serve(uri, method, header, parms, files);
		}

		// Routes are matched by prefix, so any longer path that begins with one of these names is
		// answered by that route.
		if (uri.startsWith("/request.json")) {

			String outData = "";

			Log.d("WEB_ONLY", "Request: ");

			try {

				JSONObject jObj = new JSONObject();
				// Fixed sample payload; this route needs no session and reads nothing from the
				// app.
				jObj.put("Name", "David");
				jObj.put("Age", "30");

				JSONObject json = new JSONObject();
				json.put("name", "sample.example");
				json.put("value", jObj);

				outData = json.toString();

			} catch (Exception e) {
			}
			
			
			return new Response("200 OK", "application/json", outData);

		}
		
		else if (uri.startsWith("/login.json")) {
			
			// If LoginProcess throws, the body stays ERROR and no cookie is set.
			String response="ERROR";
			boolean loggedIn = false;
			
			try {
				response = LoginProcess(parms);
				// The login key is OK only when action was login and both credentials matched;
				// every other outcome replies without a cookie.
				loggedIn = new JSONObject(response).optString("login").equals("OK");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			System.out.println(response);

			Response reply = new Response("200 OK", "application/json", response);
			if (loggedIn) {
				// HttpOnly keeps page scripts from reading the session id, and the browser sends
				// it back on later requests, where loggedIn checks it.
				reply.addHeader("Set-Cookie", "session=" + session + "; HttpOnly");
			}
			return reply;

		}
		
		else if (uri.startsWith("/batch_manager.json")) {
			if (!loggedIn(header)) {
				return new Response("401 Unauthorized", "application/json", "ERROR");
			}
			String list = "ERROR";
			
	
			// Only action=all_data builds the list; any other action returns ERROR with status
			// 200.
			if (parms.getProperty("action").equals("all_data")) {
	
				DatabaseFunctions df = new DatabaseFunctions(appContext);
	
				JSONObject jObj = new JSONObject();
				try {
					// The body has the form {"data": [...]}, with one object per batch as built by
					// getAllBatchData.
					jObj.put("data", df.getAllBatchData());
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
				list = jObj.toString();
	
			}
	
			System.out.println("DEVLOG : " + list);
	
			return new Response("200 OK", "application/json", list);
	
		}
		
		else if (uri.startsWith("/student_manager.json")) {
			if (!loggedIn(header)) {
				return new Response("401 Unauthorized", "application/json", "ERROR");
			}
			String list = "ERROR";
			
	
			// Same handling as the batch route, but the array comes from getAllStudentsData.
			if (parms.getProperty("action").equals("all_data")) {
	
				DatabaseFunctions df = new DatabaseFunctions(appContext);
	
				JSONObject jObj = new JSONObject();
				try {
					jObj.put("data", df.getAllStudentsData());
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
				list = jObj.toString();
	
			}
	
			System.out.println("DEVLOG : " + list);
	
			return new Response("200 OK", "application/json", list);
	
		}
		
		else if (uri.startsWith("/index.json")) {
			if (!loggedIn(header)) {
				return new Response("401 Unauthorized", "application/json", "ERROR");
			}
			// Dashboard summary: battery and storage percentages, the app version prefixed with v,
			// and the batch, student, fees and expense totals. The last four are sent as strings,
			// so a fee total of 1500 becomes "1500.0".
			String list = "";

	
				JSONObject jObj = new JSONObject();
				try {
					jObj.put("action", parms.getProperty("action"));
					jObj.put("battery", this.BatteryLevel());
					jObj.put("memory", this.UsedMemoryPercentage());
					
					PackageInfo pInfo;
					
					
					// A NameNotFoundException here skips every field from the version onward, so
					// those fields are missing from the reply.
					pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
					String version = "v"+pInfo.versionName;
					jObj.put("version_number", version);
					jObj.put("serial_number", "");
					
					jObj.put("batch", ""+this.getAllBatchCount());
					jObj.put("student", ""+this.getAllStudentsCount());
					jObj.put("fees", ""+this.getAllFeesData());
					jObj.put("expense", ""+this.getAllExpenseData());
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					
					e.printStackTrace();
				}
	
				list = jObj.toString();
	
			
	
			return new Response("200 OK", "application/json", list);
	
		} else 
		return super.serve(uri, method, header, parms, files);
	}

	/**
	 * Maps the URL's file extension to a MIME type through Android's MimeTypeMap; an unknown or
	 * absent extension yields null.
	 */
	private static String getMimeType(String fileUrl) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

}
