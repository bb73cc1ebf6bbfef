/*
 * Shows the subscription plans fetched from a server and opens the payment screen for the plan the
 * user taps. onCreate binds an adapter to the shared plans list and starts GetPlanData. Its
 * background step posts a multipart form built from country values in shared preferences and
 * parses the last response line as JSON. onPostExecute then refills plans and the parallel
 * planCodes list, which stay index-aligned so onItemClick can look up a plan's code by row
 * position. The other payment details are read back from the tapped row's text views and passed to
 * PaymentActivity as Intent extras.
 */
package com.mivitra.UserAccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.list_View_Adapter.PlansListModel;
import com.mivitra.list_View_Adapter.PlansListViewAdapter;
import com.mivitra.talenteducation.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlansList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Rows shown by the list; refilled together with planCodes in onPostExecute, so position i in
     * both lists refers to the same plan.
     */
    public ArrayList<PlansListModel> plans = new ArrayList<PlansListModel>();
    /**
     * Plan codes kept outside PlansListModel, indexed by list row position in onItemClick.
     */
    public ArrayList<String> planCodes = new ArrayList<String>();
    public ListView plansListView;
    public PlansListViewAdapter plansAdapter;
    public SharedPreferences prefs;

    public final int maxPlans = 10;

    /**
     * Set from the "response" flag of the latest reply; rows are rebuilt only when it is true.
     */
    public boolean responseOk;
    public String responseMessage = "";

    private ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans_list);
        setTitle("Select Subscription");

        // The country fields sent to the server come from this file and fall back to India, IN and
        // INR when absent.
        prefs = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        mProgress = new ProgressDialog(PlansList.this);
        String loading_info = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading_info);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch only
            // logs, so onCreate carries on without an Up button.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);// Action Bar Back Button
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        plansListView = (ListView) findViewById(R.id.plansListview);
        // The adapter wraps the same plans list object that onPostExecute later clears and
        // refills.
        plansAdapter = new PlansListViewAdapter(PlansList.this, plans);
        plansListView.setAdapter(plansAdapter);
        plansListView.setOnItemClickListener(this);

        // Runs once per creation; the list stays empty until the reply is parsed.
        new GetPlanData().execute("https://backend.example/API/TCMS_NEW/tcms_plans.php");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int menuPos, long id) {

        // Send data to payment activity
        TextView paymentId = (TextView) view.findViewById(R.id.PlansIdTextView);
        TextView paymentName = (TextView) view.findViewById(R.id.PlansNameTextView);
        TextView paymentTime = (TextView) view.findViewById(R.id.PlansTimeTextView);
        TextView paymentAmount = (TextView) view.findViewById(R.id.PlansAmountTextView);

        // Id, name, time and amount come from the row's views, so they match what the adapter
        // rendered; only the code is not on screen.
        Intent paymentIntent = new Intent(PlansList.this, PaymentActivity.class);
        paymentIntent.putExtra("PAYMENT_ID", paymentId.getText().toString());
        // menuPos indexes planCodes directly; tapping the third row (position 2) sends the code of
        // the third parsed plan.
        paymentIntent.putExtra("PAYMENT_CODE", planCodes.get(menuPos));
        paymentIntent.putExtra("PAYMENT_NAME", paymentName.getText().toString());
        paymentIntent.putExtra("PAYMENT_TIME", paymentTime.getText().toString());
        paymentIntent.putExtra("PAYMENT_AMOUNT", paymentAmount.getText().toString());
        startActivity(paymentIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads plans off the UI thread; on any failure it shows a toast and returns null, and
     * onPostExecute then does nothing.
     */
    public class GetPlanData extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        private GetPlanData() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks input until the request ends; it is dismissed on the
            // error path or cancelled in onPostExecute.
            pDialog = new ProgressDialog(PlansList.this);
            pDialog.setMessage(PlansList.this.getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            // Only the first argument is used, as the endpoint.
            final String url_select = args[0];

            JSONObject jsonObject = null;
            String jsonLine = "";
            try {

                // The form carries an action name plus country name, code and currency taken from
                // preferences.
                MultipartUtility multipartUtility = new MultipartUtility(url_select, "UTF-8");
                multipartUtility.addFormField("action", "get_plans2");
                multipartUtility.addFormField("country_name", prefs.getString("country_name", "India"));
                multipartUtility.addFormField("country_code", prefs.getString("country_code", "IN"));
                multipartUtility.addFormField("country_currency", prefs.getString("country_currency", "INR"));
                multipartUtility.addFormField("close", "close");

                List<String> response = multipartUtility.finish();

                // the last line of the response holds the JSON
                for (String line : response) {
                    jsonLine = line;
                }

                // If the response has no lines, jsonLine is still the initial text, parsing
                // throws, and the error path runs.
                jsonObject = new JSONObject(jsonLine);
            } catch (Exception e) {
                // The dialog and toast must be touched on the main thread, hence runOnUiThread
                // from this background method.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(PlansList.this.getApplicationContext(), PlansList.this.getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }

            return jsonObject;
        }

        @Override
        public void onPostExecute(JSONObject data) {

            if (data != null) {
                pDialog.cancel();
                try {

                    // Both lists are cleared even when the server reports failure, so a false
                    // response leaves the list empty.
                    planCodes.clear();
                    plans.clear();

                    // getBoolean and getString throw when the key is missing, jumping to the empty
                    // catch after the lists were cleared.
                    responseOk = data.getBoolean("response");
                    responseMessage = data.getString("message");

                    if (responseOk) {

                        // looping through all plans
                        JSONArray jsonArray = data.optJSONArray("data");
                        // optJSONArray gives null when "data" is absent or not an array; the
                        // exception from length() then lands in the catch below.
                        int count = jsonArray.length();

                        for (int i = 0; i < count; i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // optString yields empty text for missing keys, so a plan with absent
                            // fields still gets a row.
                            String id = jsonObject.optString("plan_id").toString();
                            String name = jsonObject.optString("plan_name").toString();
                            String time = jsonObject.optString("plan_months").toString();
                            String amount = jsonObject.optString("plan_new_amount").toString();
                            String oldAmount = jsonObject.optString("plan_old_amount").toString();
                            String code = jsonObject.optString("plan_code").toString();

                            // Adding the code and the model in the same iteration keeps the two
                            // lists aligned.
                            planCodes.add(code);
                            plans.add(new PlansListModel(id, name, time, amount, oldAmount));
                        }

                        // A fresh adapter over the refilled list replaces the one set in onCreate.
                        plansAdapter = new PlansListViewAdapter(PlansList.this, plans);
                        plansListView.setAdapter(plansAdapter);
                        plansListView.invalidateViews();
                    }

                } catch (Exception e) {
                }
            }
        }
    }
}
