/*
 * Tests the batch screens. It covers adding a batch through the BatchesList form with its checks,
 * the actions offered on a batch row, deleting, editing and deactivating a batch, and broadcasting
 * a message with and without an image. Each test seeds rows through BatchTestBase, drives the
 * activity or its dialogs, then checks the database with rows() and the next started intent. The
 * option numbers passed to choose() are positions in the row's action list, so they must follow
 * the order in which the screen builds that list.
 */
package com.mivitra.batch_management;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mivitra.attendance.AllAttendanceSend;
import com.mivitra.attendance.SelectBatch;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BatchesTest extends BatchTestBase {

    @Test
    public void addBatchWithChecks_D1() {
        BatchesList a = start(BatchesList.class);
        dialog().dismiss();                                   // no batch yet: the empty-list alert
        shadowOf(a).clickMenuItem(BatchesList.ADD_BATCH_MENU);
        AlertDialog form = (AlertDialog) dialog();
        int[] ids = {R.id.batchNameET, R.id.batchLocationET, R.id.batchTeacherET, R.id.batchTimeET, R.id.batchMaxSlotsET};
        String[] values = {"Morning", "Hall 1", "Mr Rao", "07:30", "30"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        ((EditText) form.findViewById(R.id.batchTeacherET)).setText("");
        form.findViewById(R.id.saveButton).performClick();
        assertEquals(a.getString(R.string.enter_batch_teacher), ((EditText) form.findViewById(R.id.batchTeacherET)).getError().toString());
        ((EditText) form.findViewById(R.id.batchTeacherET)).setText("Mr Rao");
        form.findViewById(R.id.saveButton).performClick();    // no week day ticked
        // An empty string means no row, which shows that a missing week day also blocks the save.
        assertEquals("", rows("SELECT batch_id FROM batch_details"));

        ((CheckBox) form.findViewById(R.id.monCheckBox)).setChecked(true);
        form.findViewById(R.id.saveButton).performClick();
        idle();
        // Week days are stored as the text true or false. Sunday stays false because only Monday
        // was ticked, and a new batch gets ACTIVE.
        assertEquals("Morning|Hall 1|Mr Rao|07:30|30|ACTIVE|false|true", rows("SELECT batch_name, batch_location, batch_teacher, "
                + "batch_time, batch_max_slots, batch_status, batch_week_sun, batch_week_mon FROM batch_details"));
        assertEquals(1, a.batchListView.getAdapter().getCount());
        // Filter results arrive through the looper, hence the idle. Text that matches no batch
        // must empty the list.
        a.batchAdapter.getFilter().filter("even");
        idle();
        assertEquals(0, a.batchListView.getAdapter().getCount());
    }

    @Test
    public void batchRowActions_D1() throws Exception {
        String id = batch("Morning", "INACTIVE");
        student("Asha", "+919000000001", id, "Morning", "Female");
        student("Ravi", "+919000000002", id, "Morning", "Male");
        student("Kiran", "+919000000003", id, "Morning", "Female");
        BatchesList a = start(BatchesList.class);
        assertEquals(1, a.batchListView.getAdapter().getCount());   // inactive batches are listed too

        choose(a.batchListView, 0, 0);
        assertEquals("Morning", ((TextView) dialog().findViewById(R.id.batchNameTV)).getText().toString());
        // The two female, one male and three total students seeded above must appear in the
        // details dialog of option 0.
        assertEquals("2|1|3", ((TextView) dialog().findViewById(R.id.femaleStudentsTV)).getText() + "|"
                + ((TextView) dialog().findViewById(R.id.maleStudentsTV)).getText() + "|"
                + ((TextView) dialog().findViewById(R.id.totalStudentsTV)).getText());
        dialog().dismiss();

        // Indexed by option position. The null entries mark details, delete and ID cards, which
        // are checked elsewhere.
        Class<?>[] screens = {null, UpdateBatch.class, null, BroadcastSmsSend.class, null, AllAttendanceSend.class};
        for (int option : new int[]{1, 3, 5}) {
            choose(a.batchListView, 0, option);
            Intent next = nextStarted(a);
            assertEquals(screens[option].getName(), next.getComponent().getClassName());
            // Each of these screens must receive both the id and the name of the batch.
            assertEquals(id + "|Morning", next.getStringExtra("BATCH_ID") + "|" + next.getStringExtra("BATCH_NAME"));
        }

        // The card PDF must both be offered to a viewer and be written non-empty under the Expense
        // Reports folder.
        choose(a.batchListView, 0, 4);                         // ID cards of the batch
        Intent view = nextStarted(a);
        assertEquals("application/pdf", view.getType());
        assertTrue(new File(GetPath.MainDir(ctx) + "/TCMS/Reports/Expense Reports/StudentsCard.pdf").length() > 0);
    }

    @Test
    public void deleteBatchAfterConfirm_D1() {
        batch("Morning", "ACTIVE");
        String evening = batch("Evening", "ACTIVE");
        BatchesList a = start(BatchesList.class);
        // Option 2 deletes only after the positive button of its confirm dialog. Row 0 is the
        // first inserted batch, so only the second one must remain, both in the table and in the
        // list.
        choose(a.batchListView, 0, 2);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(evening + "|Evening", rows("SELECT batch_id, batch_name FROM batch_details"));
        assertEquals(1, a.batchListView.getAdapter().getCount());
    }

    @Test
    public void deactivateBatchDeactivatesStudents_D2() {
        String id = batch("Morning", "ACTIVE");
        String other = batch("Evening", "ACTIVE");
        student("Asha", "+919000000001", id, "Morning", "Female");
        student("Ravi", "+919000000002", other, "Evening", "Male");
        UpdateBatch a = start(UpdateBatch.class, "BATCH_ID", id, "BATCH_NAME", "Morning");
        assertEquals("Morning", a.batchNameEditText.getText().toString());
        a.batchNameEditText.setText("Early Morning");
        a.batchLocationEditText.setText("Hall 2");
        a.batchTeacherEditText.setText("Mrs Das");
        a.batchMaxSlotsEditText.setText("20");
        // Every field is edited, Sunday is ticked and the active switch is turned off, all before
        // the single save click.
        a.sunCheckBox.setChecked(true);
        ((Switch) a.findViewById(R.id.activeSwitch)).setChecked(false);
        a.saveButton.performClick();

        // After saving, the screen returns RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Early Morning|INACTIVE|true", rows("SELECT batch_name, batch_status, batch_week_sun FROM batch_details WHERE batch_id=?", id));
        // Only students of the edited batch take its new status and name; the other batch's
        // student keeps ACTIVE and Evening.
        assertEquals("Asha|INACTIVE|Early Morning;Ravi|ACTIVE|Evening",
                rows("SELECT student_name, student_status, student_batch_name FROM student_profile ORDER BY student_id"));
        SelectBatch select = start(SelectBatch.class);          // only active batches take attendance
        assertEquals(1, select.batchListView.getAdapter().getCount());
    }

    @Test
    public void broadcastWithImage_P2() throws Exception {
        whatsAppInstalled();
        String id = batch("Morning", "ACTIVE");
        // Mobiles are seeded with a plus sign and a space. The jid checked below is built from the
        // digits alone.
        student("Asha", "+91 9000000001", id, "Morning", "Female");
        student("Ravi", "+91 9000000002", id, "Morning", "Male");
        BroadcastSmsSend a = start(BroadcastSmsSend.class, "BATCH_ID", id, "BATCH_NAME", "Morning");
        LinearLayout rows = a.findViewById(R.id.broadcastSmsLayout);
        assertEquals(2, rows.getChildCount());
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.sendSmsCB)).setChecked(true);
        // Placeholders are filled per ticked student, so the text sent reads with that student's
        // name and the batch name.
        a.messageEditText.setText("Dear [STUDENT_NAME], [BATCH_NAME] starts at 8");
        a.sendSmsButton(null);
        option(0);
        Uri link = nextStarted(a).getData();
        assertEquals("Dear Ravi, Morning starts at 8", link.getQueryParameter("text"));

        File picked = new File(ctx.getCacheDir(), "picked.png");
        // The bytes themselves are never checked; only where the screen keeps the attached image
        // matters.
        new FileOutputStream(picked).write(new byte[]{1, 2, 3});
        // Feeds the crop result in directly, as the cropper would return it, without running the
        // crop screen.
        a.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(new File(GetPath.MainDir(ctx) + "/TCMS/Reports/Temp.png"), a.attachedImage);
        a.sendSmsButton(null);
        option(0);
        Intent share = nextStarted(a);
        // With an image attached, the second send becomes an ACTION_SEND share of PNG type
        // addressed by jid instead of a chat link.
        assertEquals(Intent.ACTION_SEND + "|image/png|919000000002@s.whatsapp.net", share.getAction() + "|" + share.getType() + "|" + share.getStringExtra("jid"));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Temp.png"));
    }
}
