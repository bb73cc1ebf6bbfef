/*
 * Composes text reports about a student or staff member and hands them to a chat app through a
 * VIEW intent carrying an encoded send link. The reports cover attendance, exams, fees,
 * performance ratings and birthday greetings. Two methods send by SMS instead. Each report first
 * calls StudentInfo or StaffInfo, which load the contact number and batch name from the local
 * database into shared fields; the text and the link read those fields, so the lookup must come
 * first. Header lines use the "user_academy_name" and "user_mobile" preferences. The target
 * package comes from the "whatsapp" preference, which has a built-in default.
 */
package com.mivitra.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.StaffAttendanceRegisterDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.ExamListModel;
import com.mivitra.list_View_Adapter.FeesHistoryListModel;
import com.mivitra.list_View_Adapter.PerformanceListModel;

import java.net.URLEncoder;
import java.util.ArrayList;

public class WhatsAppMessage {
    private final Context mCtx;
    /**
     * Filled by StudentInfo and StaffInfo. mobile starts as "" and batchName as null. A lookup
     * that finds no rows leaves the previous person's values in place, because neither field is
     * reset.
     */
    public String mobile="",batchName;
    public SharedPreferences preferences;
    public WhatsAppMessage(Context mCtx){
        this.mCtx = mCtx;
        preferences= mCtx.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }
    /**
     * Queries attendance rows between the two dates and prints the dates through
     * MyFunctions.formatDateApp. Only "Present" and "Absent" are counted. Any other status is
     * still listed but adds to neither total. For example, rows Present, Absent and Leave give
     * three lines, with totals 1 and 1.
     */
    public void AllAttendanceData(String id, String name, String FromDate, String ToDate){
        StudentInfo(id);
        String msg="*"+preferences.getString("user_academy_name","")+"*\n";
        msg+="Mobile : "+preferences.getString("user_mobile","")+"\n";
        msg+="Student ID : "+id+"\n";
        msg+="Student Name : "+name+"\n";
        msg+="Batch Name : "+batchName+"\n";
        msg+="*Attendance Data For : "+MyFunctions.formatDateApp(FromDate,mCtx)+" to "+MyFunctions.formatDateApp(ToDate,mCtx)+"*\n";
        msg+="----------------------------------\n";
        int present=0;int absent=0;
        AttendanceRegisterDbAdapter adapter=new AttendanceRegisterDbAdapter(mCtx);
        adapter.open();
        Cursor cursor = adapter.showAttendanceDetailsDate(id,FromDate, ToDate);
        while (cursor.moveToNext()) {
            String status=cursor.getString(cursor.getColumnIndex("status"));
            String date= MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("date")),mCtx);
            if(status.equals("Present")){
                present++;
            }else if(status.equals("Absent")){
                absent++;
            }
            msg+=date+" : "+status+"\n";
        }
        msg+="----------------------------------\n";
        msg+="Total Present : "+present+"\n";
        msg+="Total Absent : "+absent+"\n";
        // The cursor is read in full before the adapter closes; the message is complete at this
        // point.
        adapter.close();

        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            // URLEncoder.encode turns newlines into %0A and spaces into '+', while the '*' markers
            // pass through unchanged. The UTF-8 encoding is required for the non-ASCII characters
            // these reports contain.
            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(msg, "UTF-8");
            // Restricting the intent to the configured package means that if the package is
            // missing, resolveActivity returns null and the method ends silently. The toast
            // appears only when an exception is thrown.
            i.setPackage(preferences.getString("whatsapp","com.whatsapp"));
            // Only this method sets these flags. FLAG_ACTIVITY_NEW_TASK lets startActivity succeed
            // when mCtx is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Unlike AllAttendanceData, this passes the adapter a single string: ToDate, a hyphen, then
     * FromDate. For example, FromDate "A" and ToDate "B" give "B-A". The header prints the dates
     * unformatted, in From-To order. "Leave" rows get their own total.
     */
    public void AttendanceData(String id, String name, String FromDate, String ToDate){
        StudentInfo(id);
        String msg="*"+preferences.getString("user_academy_name","")+"*\n";
        msg+="Mobile : "+preferences.getString("user_mobile","")+"\n";
        msg+="Student ID : "+id+"\n";
        msg+="Student Name : "+name+"\n";
        msg+="Batch Name : "+batchName+"\n";
        msg+="*Attendance Data For : "+FromDate+"-"+ToDate+"*\n";
        msg+="----------------------------------\n";
        int present=0;int absent=0;int leave=0;
        AttendanceRegisterDbAdapter adapter=new AttendanceRegisterDbAdapter(mCtx);
        adapter.open();
        Cursor cursor = adapter.showStudentAttendanceDetails(id,ToDate+"-"+FromDate);
        while (cursor.moveToNext()) {
            String status=cursor.getString(cursor.getColumnIndex("status"));
            String date= MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("date")),mCtx);
            if(status.equals("Present")){
                present++;
            }else if(status.equals("Absent")){
                absent++;
            }else if(status.equals("Leave")){
                leave++;
            }
            msg+=date+" : "+status+"\n";
        }
        msg+="----------------------------------\n";
        msg+="Total Present : "+present+"\n";
        msg+="Total Absent : "+absent+"\n";
        msg+="Total Leave : "+leave+"\n";
        adapter.close();

        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(msg, "UTF-8");
            i.setPackage(preferences.getString("whatsapp","com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * StudentInfo is called here only to get the contact number. The text comes from the
     * "birthday_sms" preference, falling back to the built-in template. Each replace swaps every
     * occurrence of its placeholder, so a template may repeat [STUDENT_NAME].
     */
    public void BirthdayWishes(String id, String name){
        StudentInfo(id);
        String msg=preferences.getString("birthday_sms","Dear [STUDENT_NAME] on your special day\n" +
                "I want you to know\n" +
                "You’ve made me proud in every way\n" +
                "And you will where ever you go\n" +
                "Happy Birthday\n" +
                "From : [ACADEMY_NAME]");
        msg=msg.replace("[STUDENT_NAME]",name).replace("[ACADEMY_NAME]",preferences.getString("user_academy_name",""));

        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(msg, "UTF-8");
            i.setPackage(preferences.getString("whatsapp","com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Produces the same text as BirthdayWishes but sends it through the SMS gateway when
     * "birthday_sms_enable" is set, otherwise through the companion SMS package.
     */
    public void BirthdayWishesSMS(String id, String name){
        StudentInfo(id);
        String msg=preferences.getString("birthday_sms","Dear [STUDENT_NAME] on your special day\n" +
                "I want you to know\n" +
                "You’ve made me proud in every way\n" +
                "And you will where ever you go\n" +
                "Happy Birthday\n" +
                "From : [ACADEMY_NAME]");
        msg=msg.replace("[STUDENT_NAME]",name).replace("[ACADEMY_NAME]",preferences.getString("user_academy_name",""));
        // When the gateway option is on, the number and text go to SendSMS.GatewaySms and the
        // method returns; no companion check is made on this path.
        if (preferences.getBoolean("birthday_sms_enable", false)) {
            new SendSMS.GatewaySms(mCtx).execute(mobile, msg);
            return;
        }
        // Building SmsUtils may itself show the install prompt. If the companion package is
        // absent, nothing is sent.
        SmsUtils utils=new SmsUtils(mCtx);
        if (!utils.checkPermission()) {
            return;
        }
        utils.sendDirectSMS(mobile,msg);
    }
    /**
     * Uses the list the caller supplies instead of querying the database, and prints the exam
     * dates as stored, without formatting. An empty list sends only the header block.
     */
    public void ExamsData(String id, String name, ArrayList<ExamListModel> examListModels){
        StudentInfo(id);
        String msg="*"+preferences.getString("user_academy_name","")+"*\n";
        msg+="Mobile : "+preferences.getString("user_mobile","")+"\n";
        msg+="Student ID : "+id+"\n";
        msg+="Student Name : "+name+"\n";
        msg+="Batch Name : "+batchName+"\n";
        msg+="*Exams Data*\n";
        msg+="----------------------------------\n";
        for(int position=0;position<examListModels.size();position++){
            final ExamListModel model=examListModels.get(position);
            String topic=model.getExamTopic();
            String marks=model.getExamMarks();
            String maxmarks=model.getExamMaxMarks();
            String remarks=model.getExamRemarks();
            String date=model.getExamDate();
            msg+="Topic Name : "+topic+"\n" +
                    "Max. Marks : "+maxmarks+"\n" +
                    "Marks Obtained : "+marks+"\n" +
                    "Remarks : "+remarks+"\n" +
                    "Exam Date : "+date+"\n" +
                    "----------------------------------\n";
        }
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(msg, "UTF-8");
            i.setPackage(preferences.getString("whatsapp","com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The academy name is trimmed here and in PerformanceData only. Only entries whose paid text
     * equals "PAID" are listed and summed.
     */
    public void FeesHistory(String id, String name, ArrayList<FeesHistoryListModel> arrayList){
        StudentInfo(id);
        String msg="*"+preferences.getString("user_academy_name","").trim()+"*\n";
        msg+="Mobile : "+preferences.getString("user_mobile","")+"\n";
        msg+="Student ID : "+id+"\n";
        msg+="Student Name : "+name+"\n";
        msg+="Batch Name : "+batchName+"\n";
        msg+="*Fees History*\n";
        msg+="----------------------------------\n";
        double paid=0;
        for (int position = 0; position < arrayList.size(); position++) {
            final FeesHistoryListModel model = arrayList.get(position);
            final String status=model.getPaidText();
            if (status.equals("PAID")) {
                String date=model.getDate();
                String from=model.getDateFrom();
                String to=model.getDateTo();
                String amount=model.getAmount();
                String discount=model.getDiscount();
                String paid_amount=model.getPaidAmount();
                msg+=""+from+" To "+to+"\n" +
                "" + amount + " - " + discount + " = " +paid_amount +"\n" +
                        "Payment Date : " + date + "\n" +
                "----------------------------------\n";
                // parseDouble runs outside the try, so a non-numeric amount throws
                // NumberFormatException to the caller. The total is a double, so paid amounts
                // "500" and "250.5" print as 750.5, and "500" alone prints as 500.0.
                paid+=Double.parseDouble(paid_amount);
            }
        }
        msg+="*Total Paid : "+paid+"*";
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(msg, "UTF-8");
            i.setPackage(preferences.getString("whatsapp","com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Every entry is listed; none is filtered out.
     */
    public void PerformanceData(String id, String name, ArrayList<PerformanceListModel> arrayList){
        StudentInfo(id);
        String msg="*"+preferences.getString("user_academy_name","").trim()+"*\n";
        msg+="Mobile : "+preferences.getString("user_mobile","")+"\n";
        msg+="Student ID : "+id+"\n";
        msg+="Student Name : "+name+"\n";
        msg+="Batch Name : "+batchName+"\n";
        msg+="*Performance History*\n";
        msg+="----------------------------------\n";
        double total=0;int maxTotal=0;
        for (int pos = 0; pos < arrayList.size(); pos++) {
            final PerformanceListModel model = arrayList.get(pos);
                String date=model.getRatingDate();
                String behav=model.getBehaviour();
                String punc=model.getPunctuality();
                String intel=model.getIntelligence();
                String task=model.getTaskCompletion();
                String totalRate=model.getTotalRating();
                total+=Double.parseDouble(totalRate);
                // Each entry adds 20 to the maximum. For example, three entries rated 15, 18 and
                // 12 print "Final Result : 45.0/60".
                maxTotal+=20;
                msg+="Date : "+date+"\n" +
                        "Behaviour : "+behav+"⭐\n" +
                        "Punctuality : "+punc+"⭐\n" +
                        "Intelligence Level : "+intel+"⭐\n" +
                        "Task Completion : "+task+"⭐\n" +
                        "*Total Rating* : "+totalRate+"⭐\n" +
                        "----------------------------------\n";

        }
        msg+="Final Result : "+total+"/"+maxTotal;
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(msg, "UTF-8");
            i.setPackage(preferences.getString("whatsapp","com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Loads the exam row by document id, unlike ExamsData, and formats its date. Every matching
     * row gets its own block.
     */
    public void SingleExamsData(String id, String name, String docid){
        StudentInfo(id);
        String msg="*"+preferences.getString("user_academy_name","")+"*\n";
        msg+="Mobile : "+preferences.getString("user_mobile","")+"\n";
        msg+="Student ID : "+id+"\n";
        msg+="Student Name : "+name+"\n";
        msg+="Batch Name : "+batchName+"\n";
        msg+="*Exam Data*\n";
        msg+="----------------------------------\n";
        ExamRegisterDbAdapter adapter=new ExamRegisterDbAdapter(mCtx);
        adapter.open();
        Cursor cursor = adapter.showExamsDetails(docid);
        while (cursor.moveToNext()) {
            String topic=cursor.getString(cursor.getColumnIndex("exam_topic"));
            String marks=cursor.getString(cursor.getColumnIndex("exam_marks"));
            String maxmarks=cursor.getString(cursor.getColumnIndex("exam_max_marks"));
            String remarks=cursor.getString(cursor.getColumnIndex("exam_remarks"));
            String date=cursor.getString(cursor.getColumnIndex("exam_date"));
            msg+="Topic Name : "+topic+"\n" +
                    "Max. Marks : "+maxmarks+"\n" +
                    "Marks Obtained : "+marks+"\n" +
                    "Remarks : "+remarks+"\n" +
                    "Exam Date : "+MyFunctions.formatDateApp(date,mCtx)+"\n" +
                    "----------------------------------\n";
        }
        adapter.close();
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(msg, "UTF-8");
            i.setPackage(preferences.getString("whatsapp","com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }
    public void SingleExamsDataSMS(String id, String name, String docid){
        StudentInfo(id);
        // The template comes from the "exam_data_sms" preference. [REMARKS] is replaced when a
        // custom template contains it, even though the default text lacks it.
        String msg=preferences.getString("exam_data_sms","[ACADEMY_NAME]\n" +
                "Student Name : [STUDENT_NAME]([BATCH_NAME])\n" +
                "Topic : [EXAM_TOPIC]\n" +
                "Result : [MARKS]/[MAX_MARKS] on [DATE]");
        msg=msg.replace("[STUDENT_NAME]",name).replace("[ACADEMY_NAME]",preferences.getString("user_academy_name",""));
        ExamRegisterDbAdapter adapter=new ExamRegisterDbAdapter(mCtx);
        adapter.open();
        Cursor cursor = adapter.showExamsDetails(docid);
        while (cursor.moveToNext()) {
            String topic = cursor.getString(cursor.getColumnIndex("exam_topic"));
            String marks = cursor.getString(cursor.getColumnIndex("exam_marks"));
            String maxmarks = cursor.getString(cursor.getColumnIndex("exam_max_marks"));
            String remarks = cursor.getString(cursor.getColumnIndex("exam_remarks"));
            String date = cursor.getString(cursor.getColumnIndex("exam_date"));
            // The first row replaces every placeholder. Later rows find none left, so only the
            // first row's values reach the message.
            msg = msg.replace("[DATE]", MyFunctions.formatDateApp(date, mCtx)).replace("[BATCH_NAME]", batchName).replace("[EXAM_TOPIC]", topic).replace("[MARKS]", marks).replace("[MAX_MARKS]", maxmarks).replace("[REMARKS]", remarks);
        }
        cursor.close();
        adapter.close();
        // Opens an SMS composer with the text filled in; the user still has to send it. If no app
        // handles smsto:, nothing happens.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + mobile));  // This ensures only SMS apps respond
        sendIntent.putExtra("sms_body", msg);
        if (sendIntent.resolveActivity(mCtx.getPackageManager()) != null) {
            mCtx.startActivity(sendIntent);
        }
    }
    /**
     * StaffInfo sets only the contact number, so batchName is neither read nor updated here. The
     * staff adapter gets the same reversed "ToDate-FromDate" string as AttendanceData. Leave is
     * counted separately.
     */
    public void StaffAttendanceData(String id, String name, String FromDate, String ToDate){
        StaffInfo(id);
        String msg="*"+preferences.getString("user_academy_name","")+"*\n";
        msg+="Mobile : "+preferences.getString("user_mobile","")+"\n";
        msg+="Staff ID : "+id+"\n";
        msg+="Name : "+name+"\n";
        msg+="*Attendance Data For : "+FromDate+"-"+ToDate+"*\n";
        msg+="----------------------------------\n";
        int present=0;int absent=0;int leave=0;
        StaffAttendanceRegisterDbAdapter adapter=new StaffAttendanceRegisterDbAdapter(mCtx);
        adapter.open();
        Cursor cursor = adapter.showStudentAttendanceDetails(id,ToDate+"-"+FromDate);
        while (cursor.moveToNext()) {
            String status=cursor.getString(cursor.getColumnIndex("status"));
            String date= MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("date")),mCtx);
            if(status.equals("Present")){
                present++;
            }else if(status.equals("Absent")){
                absent++;
            }else if(status.equals("Leave")){
                leave++;
            }
            msg+=date+" : "+status+"\n";
        }
        msg+="----------------------------------\n";
        msg+="Total Present : "+present+"\n";
        msg+="Total Absent : "+absent+"\n";
        msg+="Total Leaves : "+leave+"\n";
        adapter.close();

        try {
            PackageManager packageManager = mCtx.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(msg, "UTF-8");
            i.setPackage(preferences.getString("whatsapp","com.whatsapp"));
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                mCtx.startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(mCtx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * If several rows match, the last one's staff_mobile wins; if none match, mobile keeps its
     * earlier value.
     */
    public void StaffInfo(String docid){
        StaffDetailsDbAdapter adapter=new StaffDetailsDbAdapter(mCtx);
        adapter.open();
        Cursor cursor = adapter.showStaffDetails(docid);
        while (cursor.moveToNext()) {
            mobile= cursor.getString(cursor.getColumnIndex("staff_mobile"));
        }
        adapter.close();
    }
    /**
     * Both fields take the last matching row's values. No rows leaves both as they were before the
     * call.
     */
    public void StudentInfo(String docid){
        StudentDetailsDbAdapter adapter=new StudentDetailsDbAdapter(mCtx);
        adapter.open();
        Cursor cursor = adapter.showStudentDetails(docid);
        while (cursor.moveToNext()) {
            batchName= cursor.getString(cursor.getColumnIndex("student_batch_name"));
            mobile= cursor.getString(cursor.getColumnIndex("student_mobile"));
        }
        cursor.close();
        adapter.close();
    }
}
