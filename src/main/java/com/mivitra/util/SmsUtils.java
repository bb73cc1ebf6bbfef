/*
 * Sends an SMS in one of two ways: as an explicit broadcast to a separate companion SMS package,
 * or directly through the platform SmsManager on a SIM chosen by the "dual_sim_selection"
 * preference. Building an instance checks whether the companion package is installed. On API 23
 * and up, it shows a download prompt if the package is missing. checkPermission repeats that
 * install check, so a caller can test it before relying on sendDirectSMS. sendDirectSMS1 reads the
 * public pending-intent fields as they are at call time and attaches the same pair to every
 * message part.
 */
package com.mivitra.util;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class SmsUtils {
    /**
     * Passed to SmsManager unchanged. Nothing in this class assigns them, so they stay null unless
     * they are set from outside before sendDirectSMS1 runs.
     */
    public PendingIntent sentIntent, deliveredIntent;
    /**
     * Filled by sendDirectSMS1 with one entry per message part, so each list can be index-aligned
     * with the parts list for a multipart send.
     */
    public ArrayList<PendingIntent> sentIntents = new ArrayList<>();
    public ArrayList<PendingIntent> deliveredIntents = new ArrayList<>();
    public SharedPreferences preferences;

    public Context context;

    public SmsUtils(Context context) {
        this.context = context;
        // Same preferences file that WhatsAppMessage opens, so the SIM choice and other settings
        // are shared between the two classes.
        preferences= context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        // The install check runs on every construction, so each new instance can raise the prompt
        // again while the package is absent.
        boolean isappinstalled= isPackageInstalled("com.mivitra.tcmssms", this.context.getPackageManager());
        if(!isappinstalled) {
            // Below API 23 no prompt is shown, and a missing companion goes unreported here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                // Not cancelable, so back presses and outside touches do not dismiss it; only the
                // two buttons close it.
                builder.setCancelable(false);
                builder.setTitle("SMS Application Required");
                builder.setMessage("Please download supportive SMS app and install.");
                builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the download address in whatever app handles web links.
                        Intent browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tcmsapp.com/SUPPORTIVE/TCMS-SMS.apk"));
                        SmsUtils.this.context.startActivity(browserintent);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        }
    }
    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
     * what yields false. Flags 0 requests only basic package info.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Despite the name, this checks no runtime permission; it only reports whether the companion
     * package is installed.
     */
    public boolean checkPermission(){
        return isPackageInstalled("com.mivitra.tcmssms", context.getPackageManager());
    }
    public void sendDirectSMS(String number, String message) {
        Intent broadcastIntent=new Intent();
        broadcastIntent.putExtra("number",number);
        broadcastIntent.putExtra("message",message);
        // The stored slot index goes along with the message, defaulting to 0 when the preference
        // was never set.
        broadcastIntent.putExtra("SIM",preferences.getInt("dual_sim_selection",0));
        broadcastIntent.setAction("com.pkg.perform.Ruby");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the
        // companion while it is in the stopped state, such as right after install.
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // An explicit component makes sure only that one receiver gets the number and text, and it
        // still reaches a manifest receiver on API 26+, where implicit broadcasts to such
        // receivers are restricted.
        broadcastIntent.setComponent(new ComponentName("com.mivitra.tcmssms","com.mivitra.tcmssms.MyBroadcastReceiver"));
        context.sendBroadcast(broadcastIntent);
    }
    public void sendDirectSMS1(String number, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        // Splits the text into SMS-sized parts. For example, 200 plain GSM characters become two
        // parts, because a concatenated part holds at most 153 of them.
        ArrayList<String> parts = smsManager.divideMessage(message);

        for (int i = 0; i < parts.size(); i++) {
            sentIntents.add(i, sentIntent);
            deliveredIntents.add(i, deliveredIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Listing subscriptions needs READ_PHONE_STATE. Without it, the default SmsManager is
            // used and the SIM preference is ignored.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                final SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                Log.i("SUKHPAL", subscriptionManager.getActiveSubscriptionInfoCount()+ " SIM "+preferences.getInt("dual_sim_selection", 0));
                // Only the first two entries of the active list are ever considered.
                if (subscriptionManager.getActiveSubscriptionInfoCount() > 1) {
                    //Select sim here by index
                    final List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    SubscriptionInfo subscriptionInfo = subscriptionInfoList.get(0);
                    SubscriptionInfo subscriptionInfo1 = subscriptionInfoList.get(1);
                    // The first entry is kept only when its slot matches the preference; otherwise
                    // the second is used without checking its slot. For example, with preference 1
                    // and slots [0, 1], the second entry, slot 1, sends.
                    if (subscriptionInfo.getSimSlotIndex() != preferences.getInt("dual_sim_selection", 0)) {
                        subscriptionInfo = subscriptionInfo1;
                    }

                    // A multipart send takes the aligned intent lists; a single part goes out as
                    // the original message with the single intent pair.
                    if (parts.size() > 1) {
                        SmsManager.getSmsManagerForSubscriptionId(subscriptionInfo.getSubscriptionId()).sendMultipartTextMessage(number, null, parts, sentIntents, deliveredIntents);
                    } else {
                        SmsManager.getSmsManagerForSubscriptionId(subscriptionInfo.getSubscriptionId()).sendTextMessage(number, null, message, sentIntent, deliveredIntent);
                    }

                } else {
                    // With one active subscription, the platform default manager sends.
                    if (parts.size() > 1) {
                        SmsManager.getDefault().sendMultipartTextMessage(number, null, parts, sentIntents, deliveredIntents);
                    } else {
                        SmsManager.getDefault().sendTextMessage(number, null, message, sentIntent, deliveredIntent);
                    }
                }
            } else {
                if (parts.size() > 1) {
                    SmsManager.getDefault().sendMultipartTextMessage(number, null, parts, sentIntents, deliveredIntents);
                } else {
                    SmsManager.getDefault().sendTextMessage(number, null, message, sentIntent, deliveredIntent);
                }
            }
        } else {
            // Below API 22 there is no per-subscription manager, so the default is always used.
            if (parts.size() > 1) {
                SmsManager.getDefault().sendMultipartTextMessage(number, null, parts, sentIntents, deliveredIntents);
            } else {
                SmsManager.getDefault().sendTextMessage(number, null, message, sentIntent, deliveredIntent);
            }

        }
    }
}
