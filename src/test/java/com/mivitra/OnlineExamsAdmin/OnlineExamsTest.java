/*
 * Drives the admin online-exam and study-material category screens under Robolectric against the
 * test backend. Each test checks both what the screens show and the rows the backend stores. Each
 * test gets a fresh academy whose code goes into preferences before any screen starts. The screens
 * build their requests from it, and rows() uses it to name the academy's tables. Helpers add a
 * category through the floating button's dialog, launch an edit screen the list started, and feed
 * that screen's result back to the list. Edits are then checked in the list and in the backend
 * tables.
 */
package com.mivitra.OnlineExamsAdmin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.mivitra.StudyMaterial.MaterialCategoryList;
import com.mivitra.UserAccount.AccountTest;
import com.mivitra.batch_management.BatchTestBase;
import com.mivitra.talenteducation.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.mivitra.homework.HomeworkTest.newAcademy;
import static com.mivitra.homework.HomeworkTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnlineExamsTest extends BatchTestBase {

    /**
     * Academy code of this test's academy, and the prefix of every table name rows() queries.
     */
    private String code;

    @Before
    public void academy() throws Exception {
        startBackend();
        code = newAcademy("OE");
        // Must be stored before start(...), since requests sent by the screens carry the academy
        // taken from this preference.
        prefs.edit().putString("user_code", code).commit();
    }

    private static void addCategory(ExamsCategoryList list, String name) {
        list.findViewById(R.id.fab).performClick();
        // The add dialog's whole content view is one EditText, so this cast holds only while that
        // layout stays so.
        AlertDialog add = (AlertDialog) dialog();
        ((EditText) shadowOf(add).getView()).setText(name);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the backend call and the list reload finish before the caller asserts on
        // categoryList.
        idle();
    }

    /** Starts the child screen the list started and hands its result back to the list. */
    private <T extends Activity> T child(ExamsCategoryList list, Class<T> type) {
        // Fails if the list started another screen. Building the screen from this very intent
        // keeps its extras, and back() later relies on it being that intent. The screen's result
        // is not delivered here.
        Intent intent = nextStarted(list);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    private static void back(ExamsCategoryList list, Activity screen) {
        // Only a finished screen has a final result, so a save or delete that left the screen open
        // stops the test here.
        assertTrue(screen.isFinishing());
        // Robolectric finds the matching request by the intent passed first, which is why the
        // screen's own launch intent is handed back.
        shadowOf(list).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private JSONArray rows(String table) throws Exception {
        // Reads the whole per-academy table, named code_table, through get_data_new and returns
        // its data array; an empty table gives length 0.
        return server(ctx, "get_data_new", code, "SELECT * FROM `" + code + "_" + table + "`").getJSONArray("data");
    }

    @Test
    public void categoryListAndAdd_G9() throws Exception {
        ExamsCategoryList list = start(ExamsCategoryList.class);
        // A new academy starts with no categories.
        assertEquals(0, list.categoryList.size());
        addCategory(list, "Weekly Tests");
        assertEquals(1, list.categoryList.size());
        assertEquals("Weekly Tests", list.categoryList.get(0).getCategoryName());
        // A category added from the list is stored ACTIVE with no batches, recorded as NA.
        assertEquals("ACTIVE|NA", rows("online_exam_category").getJSONObject(0).getString("category_status") + "|"
                + rows("online_exam_category").getJSONObject(0).getString("category_batches_id"));
    }

    @Test
    public void editAndDeleteCategory_G7() throws Exception {
        // An active batch must exist before the edit so that it can end up on the category.
        String morning = batch("Morning", "ACTIVE");
        ExamsCategoryList list = start(ExamsCategoryList.class);
        addCategory(list, "Weekly Tests");
        choose(list.categoryListView, 0, 0);
        EditExamCategory edit = child(list, EditExamCategory.class);
        assertEquals("NA", edit.batchesIds);
        edit.nameEditText.setText("Monthly Tests");
        edit.saveButton(null);
        idle();
        back(list, edit);
        assertEquals("Monthly Tests", list.categoryList.get(0).getCategoryName());
        // After saving, the row's getCategoryTime carries the Morning batch id between colons,
        // although only the name was changed and batchesIds was NA when the form opened.
        assertEquals(":" + morning + ":", list.categoryList.get(0).getCategoryTime());

        choose(list.categoryListView, 0, 0);
        edit = child(list, EditExamCategory.class);
        edit.deleteButton(null);
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        back(list, edit);
        // The delete result, handed back to the list, empties it.
        assertEquals(0, list.categoryList.size());
    }

    @Test
    public void editAndDeleteOnlineExam_G8() throws Exception {
        ExamsCategoryList list = start(ExamsCategoryList.class);
        addCategory(list, "Weekly Tests");
        String categoryId = list.categoryList.get(0).getCategoryID();
        choose(list.categoryListView, 0, 1);                         // no exams yet
        assertEquals("No Exam Found", ShadowToast.getTextOfLatestToast());
        // The exam row is written straight into the academy table, so the edit path is tested
        // without the add flow.
        server(ctx, "set_query_new", code, "INSERT INTO `" + code + "_online_exam_details` (category_id, exam_name, exam_time, exam_status, exam_attempt)"
                + " VALUES ('" + categoryId + "', 'Algebra', '30', 'ACTIVE', 'false')");

        choose(list.categoryListView, 0, 1);
        option(0);
        EditOnlineExams edit = child(list, EditOnlineExams.class);
        // The edit form is prefilled from the stored row.
        assertEquals("30", edit.testTimeEditText.getText().toString());
        edit.examNameEditText.setText("Algebra I");
        edit.attemptCheckBox.setChecked(true);
        edit.saveButton(null);
        idle();
        // Saving closes the exam screen without its result being passed to the list, so the check
        // goes to the stored row.
        assertTrue(edit.isFinishing());
        assertEquals("Algebra I|30|ACTIVE|true", rows("online_exam_details").getJSONObject(0).getString("exam_name") + "|"
                + rows("online_exam_details").getJSONObject(0).getString("exam_time") + "|"
                + rows("online_exam_details").getJSONObject(0).getString("exam_status") + "|"
                + rows("online_exam_details").getJSONObject(0).getString("exam_attempt"));

        choose(list.categoryListView, 0, 1);
        option(0);
        edit = child(list, EditOnlineExams.class);
        edit.DeleteButton(null);
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(0, rows("online_exam_details").length());
    }

    @Test
    public void addOnlineExamFromTopics_G9() throws Exception {
        ExamsCategoryList list = start(ExamsCategoryList.class);
        addCategory(list, "Weekly Tests");
        choose(list.categoryListView, 0, 1);                         // the topics dialog, empty
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the empty topics dialog opens a second dialog, the exam form.
        AlertDialog form = (AlertDialog) dialog();
        ((EditText) form.findViewById(R.id.examNameET)).setText("Algebra");
        ((EditText) form.findViewById(R.id.testTimeET)).setText("30");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        JSONObject exam = rows("online_exam_details").getJSONObject(0);
        // An exam made from the form is linked to the chosen category and stored ACTIVE with
        // exam_attempt false.
        assertEquals(list.categoryList.get(0).getCategoryID() + "|Algebra|30|ACTIVE|false", exam.getString("category_id") + "|"
                + exam.getString("exam_name") + "|" + exam.getString("exam_time") + "|" + exam.getString("exam_status") + "|" + exam.getString("exam_attempt"));
        // After saving, the topics dialog is shown again and lists the new exam first.
        assertEquals("Algebra", ((AlertDialog) dialog()).getListView().getAdapter().getItem(0));
    }

    @Test
    public void studyMaterialCategories_Y2() throws Exception {
        MaterialCategoryList list = start(MaterialCategoryList.class);
        // The study-material list runs the same add flow but has its own title and its own table.
        assertEquals("Study Material", ((Toolbar) list.findViewById(R.id.toolbar)).getTitle().toString());
        addCategory(list, "Notes");
        assertEquals("Notes", list.categoryList.get(0).getCategoryName());
        assertEquals(1, rows("study_material_category").length());
    }

    @Test
    public void backendUnreachableOrAnsweringFalse() throws Exception {
        AccountTest.offline();
        ExamsCategoryList list = start(ExamsCategoryList.class);
        // With the backend down, starting the list shows the connection-error toast and leaves the
        // list empty rather than failing.
        assertEquals(list.getString(R.string.connection_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.categoryList.size());

        startBackend();
        // The backend is up again, but this code names no academy, so the add request gets a false
        // answer.
        prefs.edit().putString("user_code", "no such/academy").commit();
        addCategory(list, "Weekly Tests");
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // A refused add only shows a toast and keeps the list open.
        assertFalse(list.isFinishing());
    }
}
