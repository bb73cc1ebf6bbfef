/*
 * Base for one-shot server queries: callers subclass it anonymously, implement done(), and call
 * execute(action, sql). The constructor shows a progress dialog, so the object must be created on
 * the UI thread. doInBackground() posts the action, the SQL as a file part and the stored academy
 * credentials, then parses the last reply line as JSON. onPostExecute() closes the dialog and
 * passes the rows to done() only when the reply is well formed and its response is true.
 */
package com.mivitra.Server_Configuration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mivitra.talenteducation.QueryFile;
import com.mivitra.talenteducation.R;
import com.mivitra.util.MyFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends SQL to student_data_go.php (execute(action, sql), action set_query_new or get_data_new)
 * behind a progress dialog, as the academy (salt user_id, academy user_code), and hands the rows
 * of a true reply to done(). No connection or a false reply shows a toast and calls nothing.
 */
public abstract class ServerQuery extends AsyncTask<String, Void, JSONObject> {

    private final Activity activity;
    private final ProgressDialog progress;

    /**
     * The dialog appears here, before execute(), and is dismissed only in onPostExecute().
     */
    public ServerQuery(Activity activity) {
        this.activity = activity;
        progress = new ProgressDialog(activity);
        progress.setTitle(activity.getResources().getString(R.string.loading_info));
        progress.setMessage(activity.getResources().getString(R.string.please_wait));
        progress.show();
    }

    public abstract void done(JSONArray rows);

    @Override
    public JSONObject doInBackground(String... args) {
        // These are the preferences StudentLogin fills with user_id and user_code.
        SharedPreferences preferences = activity.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        try {
            MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
            multipart.addFormField("action", args[0]);
            // The SQL in args[1] is handed to QueryFile.getFile, and the returned File is sent as
            // the "query" file part, not as a text field.
            multipart.addFilePart("query", new QueryFile(activity.getApplicationContext()).getFile(args[1]));
            // When no one has logged in, both salt and academy are sent as "0".
            multipart.addFormField("salt", preferences.getString("user_id", "0"));
            multipart.addFormField("academy", preferences.getString("user_code", "0"));
            // getDateTime() is called twice, and the two results become the field's name and its
            // value.
            multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
            multipart.addFormField("close", "close");
            List<String> response = multipart.finish();
            // Only the last reply line is parsed; an empty reply makes get(-1) throw, which is
            // caught below.
            return new JSONObject(response.get(response.size() - 1));
        } catch (Exception e) {
            // Any failure, from connection through JSON parsing, becomes null and is reported as a
            // connection error.
            return null;
        }
    }

    @Override
    public void onPostExecute(JSONObject json) {
        progress.dismiss();
        if (json == null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
        } else if (!json.optBoolean("response")) {
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
        } else {
            JSONArray rows = json.optJSONArray("data");
            // A reply without a "data" array yields an empty array, so done() never receives null.
            done(rows == null ? new JSONArray() : rows);
        }
    }
}
