/*
 * Drives the enquiry screens under Robolectric against the app database. The helpers seed
 * enquiries through EnquiryRegisterDbAdapter, read a stored row back by id, and pick items from
 * the latest list dialog. The tests cover adding and editing an enquiry from the form dialog,
 * opening its conversation screen, exporting the list to PDF, broadcasting an SMS to checked
 * enquiries, text and voice notes, and releasing the recorder. The start, dialog, idle and
 * nextStarted helpers come from TestBase. Each test depends on its steps running in the written
 * order, because every click works on the screen or dialog that the step before it left open.
 */
package com.mivitra.Enquiries;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.mivitra.TestBase;
import com.mivitra.db.EnquiryConversationRegisterDbAdapter;
import com.mivitra.db.EnquiryRegisterDbAdapter;
import com.mivitra.list_View_Adapter.EnquiryListModel;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnquiryTest extends TestBase {

    /**
     * Seeds one enquiry whose topic, status and date are fixed, and returns the id that insertData
     * gives back. The adapter is opened and closed on each call, so no handle stays open when an
     * activity reads the table afterwards.
     */
    private long enquiry(String name, String mobile) {
        ContentValues v = new ContentValues();
        v.put("student_name", name);
        v.put("student_mobile", mobile);
        v.put("enquiry_topic", "Maths");
        v.put("enquiry_status", "Open");
        v.put("enquiry_date", "2024-05-06");
        EnquiryRegisterDbAdapter db = new EnquiryRegisterDbAdapter(ctx).open();
        long id = db.insertData(v);
        db.close();
        return id;
    }

    /**
     * Clicks the given item in the list of the most recent dialog. It then idles, so the item's
     * handler and any activity start it posts have run before the caller asserts.
     */
    private static void choose(int option) {
        shadowOf(((AlertDialog) dialog()).getListView()).performItemClick(option);
        idle();
    }

    /**
     * Reads the enquiry by id and returns columns 1, 2, 6, 7 and 9 by position. The add test
     * treats these as name, mobile, batch, status and date, so a change to the table's column
     * order breaks every lookup here. The id is spliced into the where clause, so it must be a
     * numeric string.
     */
    private String[] row(String id) {
        EnquiryRegisterDbAdapter db = new EnquiryRegisterDbAdapter(ctx).open();
        Cursor c = db.fetchAllEnquiryDetails("enquiry_id=" + id);
        c.moveToFirst();
        String[] r = {c.getString(1), c.getString(2), c.getString(6), c.getString(7), c.getString(9)};
        db.close();
        return r;
    }

    @Test
    public void addEditAndOpenEnquiry_L1() throws Exception {
        startBackend();
        // Turns on the add SMS and sets a balance of 5 before the activity starts, so saving the
        // form sends the thank-you SMS and brings the balance down to 4.
        prefs.edit().putBoolean("enquiry_add_sms_enable", true).putString("user_sms_balance", "5").commit();
        EnquiryMain a = start(EnquiryMain.class);
        a.findViewById(R.id.fab).performClick();
        AlertDialog form = (AlertDialog) dialog();
        ((EditText) form.findViewById(R.id.enquiryNameET)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.enquiryMobileET)).setText("9000000001");
        ((EditText) form.findViewById(R.id.enquiryBatchET)).setText("Morning");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After the save, the list holds exactly one row. Its backing map carries the enquiry_id
        // that the database checks below use.
        assertEquals(1, a.enquiryListView.getAdapter().getCount());
        String id = ((Map<String, String>) a.enquiryListView.getAdapter().getItem(0)).get("enquiry_id");
        // The stored date is expected to be the save day in yyyy-MM-dd, so the form stamps the
        // current date.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals("[Ravi Kumar, 9000000001, Morning, Open, " + today + "]", java.util.Arrays.toString(row(id)));
        assertEquals("4", prefs.getString("user_sms_balance", ""));   // the thank-you SMS went through the gateway

        // Tapping a row opens an options dialog. Item 1 opens the edit form, already filled with
        // the stored values, as the name check shows.
        shadowOf(a.enquiryListView).performItemClick(0);
        choose(1);
        form = (AlertDialog) dialog();
        assertEquals("Ravi Kumar", ((EditText) form.findViewById(R.id.enquiryNameET)).getText().toString());
        ((Spinner) form.findViewById(R.id.enquiryStatusSpinner)).setSelection(1);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Admitted", row(id)[3]);
        assertEquals(today, row(id)[4]);

        // Option 0 of the same row dialog starts EnquiryConversations with the enquiry id as the
        // ENQUIRY_ID string extra.
        shadowOf(a.enquiryListView).performItemClick(0);
        choose(0);
        Intent next = nextStarted(a);
        assertEquals(EnquiryConversations.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("ENQUIRY_ID"));
    }

    @Test
    public void enquiryPdf_R15() throws Exception {
        enquiry("Asha Verma", "9000000002");
        EnquiryMain a = start(EnquiryMain.class);
        shadowOf(a).clickMenuItem(R.id.action_export_pdf);
        // The export writes Enquiry.pdf under TCMS/Reports/Expense Reports in the main directory
        // and then starts a viewer intent. The test reads that file back and looks for the seeded
        // name and mobile on page 1.
        File pdf = new File(GetPath.MainDir(ctx) + "/TCMS/Reports/Expense Reports/Enquiry.pdf");
        Intent view = nextStarted(a);
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString().endsWith("Enquiry.pdf"));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(text, text.contains("Asha Verma") && text.contains("9000000002"));
    }

    @Test
    public void broadcastToSelectedEnquiries_P3() {
        enquiry("Asha Verma", "9000000002");
        enquiry("Bina Rao", "9000000003");
        // Registers a package under this name with the shadow package manager before the activity
        // starts. Then the broadcast menu item starts an activity whose bundle carries every
        // enquiry as a serialized list.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.mivitra.tcmssms";
        shadowOf(ctx.getPackageManager()).installPackage(companion);

        EnquiryMain a = start(EnquiryMain.class);
        shadowOf(a).clickMenuItem(R.id.action_broadcast);
        Intent next = nextStarted(a);
        ArrayList<EnquiryListModel> sent = (ArrayList<EnquiryListModel>) next.getBundleExtra("ENQUIRY_BUNDLE").getSerializable("ENQUIRY_MODEL");
        assertEquals(2, sent.size());

        // Robolectric records the started intent but does not launch it, so the broadcast screen
        // is built from that intent by hand.
        EnquiryBroadcastSmsSend b = Robolectric.buildActivity(EnquiryBroadcastSmsSend.class, next).setup().get();
        idle();
        LinearLayout rows = b.findViewById(R.id.broadcastSmsLayout);
        assertEquals(2, rows.getChildCount());
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.sendSmsCB)).setChecked(true);   // newest first: row 1 is Asha
        b.messageEditText.setText("Admissions open");
        b.sendSmsButton(null);
        // Item 1 of the dialog that opens after the send button confirms the send. Exactly one
        // broadcast follows, carrying the number and message extras of the single checked row.
        choose(1);

        List<Intent> broadcasts = shadowOf((Application) ctx).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals("9000000002", broadcasts.get(0).getStringExtra("number"));
        assertEquals("Admissions open", broadcasts.get(0).getStringExtra("message"));
    }

    @Test
    public void textAndVoiceNotes_L2() {
        String id = "" + enquiry("Asha Verma", "9000000002");
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EnquiryConversations a = start(EnquiryConversations.class, "ENQUIRY_ID", id);

        a.messageEditText.setText("Called, will visit Monday");
        // A touch-up one pixel inside the field's right edge counts as the send tap. The note is
        // stored and the field is emptied.
        int x = a.messageEditText.getRight() - 1;
        a.messageEditText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", a.messageEditText.getText().toString());

        android.view.View button = a.findViewById(R.id.record_button);
        // Press, hold for 1.5 s on the looper clock, then release. That is long enough for the
        // note to be kept, while the next test shows that a hold under a second is dropped.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        EnquiryConversationRegisterDbAdapter db = new EnquiryConversationRegisterDbAdapter(ctx).open();
        // Notes come back in the order they were added. Column 2 holds the text or the file path,
        // 3 the sender and 4 the type, so the text note comes first and the voice note second. The
        // voice note is an .mp3 under TCMS/Enquiry_Attach/<id>/.
        Cursor c = db.fetchDetails(id);
        c.moveToNext();
        assertEquals("Called, will visit Monday|TEXT|ADMIN", c.getString(2) + "|" + c.getString(4) + "|" + c.getString(3));
        c.moveToNext();
        String path = c.getString(2);
        assertEquals("AUDIO", c.getString(4));
        assertTrue(path, path.startsWith(GetPath.MainDir(ctx) + "/TCMS/Enquiry_Attach/" + id + "/") && path.endsWith(".mp3"));
        db.close();

        LinearLayout shown = a.findViewById(R.id.conversationsLayout);
        assertEquals(2, shown.getChildCount());
        // ShadowMediaPlayer fails a data source that has no registered MediaInfo. The recorded
        // path is therefore registered with a 1500 ms duration and no prepare delay before play is
        // tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
        shown.getChildAt(1).findViewById(R.id.playButton).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.player).getState());
    }

    @Test
    public void recorderReleasedWhenNotesEndOrAreDropped_L2() {
        String id = "" + enquiry("Asha Verma", "9000000002");
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EnquiryConversations a = start(EnquiryConversations.class, "ENQUIRY_ID", id);
        android.view.View button = a.findViewById(R.id.record_button);

        // A press at x 1000 followed by a move to x 0 is the slide that cancels recording. The
        // recorder is captured first, because the next press replaces a.recorder.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 0, 0));
        MediaRecorder slid = a.recorder;
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));      // slide to cancel
        // A second press that is released at once is shorter than a second, so it is dropped, and
        // its recorder must still be released.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        MediaRecorder brief = a.recorder;
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));        // under a second
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(slid).getState());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(brief).getState());

        // Only the held recording survives. Its output folder exists, a.recorder is cleared, and
        // exactly one note row is shown, so the cancelled and brief attempts left no rows.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        MediaRecorder kept = a.recorder;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(kept).getState());
        assertNull(a.recorder);                              // nothing left for onDestroy to stop
        assertTrue(new File(shadowOf(kept).getOutputPath()).getParentFile().isDirectory());
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.conversationsLayout)).getChildCount());
    }
}
