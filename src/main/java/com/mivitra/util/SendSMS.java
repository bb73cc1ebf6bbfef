/*
 * Sends one SMS by posting a JSON body to a fixed gateway address, filling in the credentials and
 * sender id from the app's shared preferences, and returns the gateway's reply text. GatewaySms
 * wraps this in an AsyncTask that walks number/text pairs, parses each reply as JSON, subtracts
 * the reported message count from the stored SMS balance and toasts the last message. sendCampaign
 * blocks on the network, so it must run off the main thread, which doInBackground provides.
 */
package com.mivitra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends SMS through the online gateway (the same one CreateSenderID uses) with the account's
 * gateway credentials from the preferences "api_key", "secret_key", "use_type" and sender id
 * "user_sender_id". Network calls: run only off the UI thread. The reply is the gateway's JSON
 * text, with "status" ("success" when sent), "message" and "total-messages-sent".
 */
public class SendSMS {
    public static final String GATEWAY_URL = "https://www.sms4india.com/api/v1/sendCampaign";
    public Context context;
    public SharedPreferences preferences;

    public SendSMS(Context context) {
        this.context = context;
        // This is the same preferences file the other helpers read, so the credentials set
        // elsewhere in the app are found here.
        preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    /**
     * Sends one message to one number and returns the gateway's raw reply (never null; the error
     * body on a non-200 status). Throws on network failure; callers report "Error".
     */
    public String sendCampaign(String number, String message) throws Exception {
        JSONObject body = new JSONObject();
        // A missing preference is sent as "", and the gateway decides whether to accept it.
        body.put("apikey", preferences.getString("api_key", ""));
        body.put("secret", preferences.getString("secret_key", ""));
        body.put("usetype", preferences.getString("use_type", ""));
        body.put("senderid", preferences.getString("user_sender_id", ""));
        body.put("phone", number);
        body.put("message", message);

        HttpURLConnection conn = (HttpURLConnection) new URL(GATEWAY_URL).openConnection();
        // Turning on output allows the request body to be written.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        // The body must be fully written and the stream closed before getResponseCode, because
        // that call sends the request and reads the status line.
        OutputStream os = conn.getOutputStream();
        os.write(body.toString().getBytes("UTF-8"));
        os.close();
        // On a non-200 status getInputStream would throw an IOException, so the error body is read
        // instead. getErrorStream can return null, in which case the reply is "".
        InputStream in = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
        StringBuilder sb = new StringBuilder();
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline is added after every line, so the returned text ends with one.
                // JSONObject skips that whitespace when parsing.
                sb.append(line).append("\n");
            }
            reader.close();
        }
        conn.disconnect();
        return sb.toString();
    }

    /** Same as sendCampaign (the gateway, not the device). */
    public String sendSMS(String number, String message) throws Exception {
        return sendCampaign(number, message);
    }

    /**
     * Gateway SMS to each (mobile, text) pair of its arguments, debiting "user_sms_balance" by what
     * was sent and stopping when it runs out; toasts the last answer.
     */
    public static class GatewaySms extends AsyncTask<String, Void, String> {
        /**
         * The application context is kept so the running task does not hold on to the activity
         * that started it.
         */
        private final Context context;

        public GatewaySms(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public String doInBackground(String... args) {
            SharedPreferences prefs = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
            int balance = Integer.parseInt(prefs.getString("user_sms_balance", "0"));
            String message = "";
            try {
                // Arguments are taken in pairs of number and text, and an odd last argument is
                // ignored. With 5 arguments, indexes 0-1 and 2-3 are sent and index 4 is not.
                for (int i = 0; i + 1 < args.length; i += 2) {
                    // The balance is checked before each send, not against its cost. A balance of
                    // 1 still sends a message reported as 3 parts, leaving -2, and only the next
                    // pair stops.
                    if (balance <= 0) {
                        return "SMS Balance Low";
                    }
                    JSONObject json = new JSONObject(new SendSMS(context).sendCampaign(args[i], args[i + 1]));
                    // Only a "success" reply subtracts from the balance, so a rejected send costs
                    // nothing.
                    if (json.getString("status").equals("success")) {
                        balance -= Integer.parseInt(json.getString("total-messages-sent"));
                        // commit writes synchronously, which is acceptable on this background
                        // thread and leaves the new balance stored before the next send.
                        prefs.edit().putString("user_sms_balance", "" + balance).commit();
                    }
                    // Only the last reply's message is kept for the toast.
                    message = json.getString("message");
                }
            } catch (Exception e) {
                // A network failure, a non-JSON reply or a missing key all end here as "Error".
                // Debits committed for earlier pairs stay.
                return "Error";
            }
            // With no complete pair, the toast shows an empty message.
            return message;
        }

        @Override
        public void onPostExecute(String message) {
            // Runs on the main thread, so the toast can be shown here.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
