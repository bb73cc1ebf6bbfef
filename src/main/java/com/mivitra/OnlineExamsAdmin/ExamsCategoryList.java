/*
 * Lists the online-exam categories fetched from the server and lets an admin add categories, edit
 * one, and browse, add or edit its exams. Every server call goes through an anonymous ServerQuery
 * whose done() either rebuilds the list or reopens a dialog. Inserts call loadData() or
 * showExams() from done(), so the screen refreshes only after the server confirms. Edit screens
 * are started for result, and a RESULT_OK reloads the categories. categoryList is shared by
 * loadData() and every adapter built over it, and the toolbar search filters through the current
 * adapter.
 */
package com.mivitra.OnlineExamsAdmin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.Server_Configuration.ServerQuery;
import com.mivitra.list_View_Adapter.ExamCategoryListModel;
import com.mivitra.list_View_Adapter.ExamCategoryListViewAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CreateServerJson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The online-exam categories on the server (<user_code>_online_exam_category). FAB adds one; a row
 * opens EditExamCategory or the category's exams (a tap on one opens EditOnlineExams, "Add Exam" adds one).
 * Rows: ExamCategoryListModel(id, name, batches id, status).
 */
public class ExamsCategoryList extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Both edit screens use this one request code, so a saved exam also triggers a reload of the
     * category list.
     */
    public final int REQUEST_CODE = 10;
    /**
     * Backing list for the adapters; loadData() clears and refills it in place instead of
     * replacing it.
     */
    public ArrayList<ExamCategoryListModel> categoryList = new ArrayList<>();
    public ListView categoryListView;
    public ExamCategoryListViewAdapter categoryAdapter;

    /** The server table (without the academy prefix) this list shows. */
    public String table() {
        // Both the fetch in loadData() and the insert in addCategory() pass this through table(),
        // so an override changes both together.
        return "online_exam_category";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_category_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Online Exam Categories");
        // getSupportActionBar() may return null; the catch only logs, so the screen still opens
        // without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCategory();
            }
        });
        categoryListView = (ListView) findViewById(R.id.categoryListview);
        // An adapter over the still-empty list is attached at once, so the ListView has one before
        // the first reply; loadData() later replaces it.
        categoryAdapter = new ExamCategoryListViewAdapter(this, categoryList);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(this);
        loadData();
    }

    public void loadData() {
        // ServerQuery shows its progress dialog as soon as it is constructed, before execute()
        // runs.
        new ServerQuery(this) {
            @Override
            public void done(JSONArray rows) {
                // Clearing first keeps a reload after an add or edit from duplicating rows;
                // missing keys come back as "" through optString.
                categoryList.clear();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    // Argument order is id, name, batches id, status; onItemClick reads batches id
                    // back through getCategoryTime() and status through getCategoryNote().
                    categoryList.add(new ExamCategoryListModel(row.optString("category_id"), row.optString("category_name"),
                            row.optString("category_batches_id"), row.optString("category_status")));
                }
                // An empty reply still goes on to rebuild the adapter, so rows shown earlier are
                // cleared from the screen.
                if (categoryList.size() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_list_alert), Toast.LENGTH_LONG).show();
                }
                // A fresh adapter wraps the refilled list on every reply.
                categoryAdapter = new ExamCategoryListViewAdapter(ExamsCategoryList.this, categoryList);
                categoryListView.setAdapter(categoryAdapter);
            }
        }.execute("get_data_new", new CreateServerJson(this).GetCategories(table()));
    }

    public void addCategory() {
        final EditText nameEditText = new EditText(this);
        nameEditText.setHint("Category Name");
        new AlertDialog.Builder(this)
                .setTitle("Add Category")
                .setView(nameEditText)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is trimmed, so a name of only spaces counts as blank; the
                        // dialog has already closed, and no request is sent.
                        String name = nameEditText.getText().toString().trim();
                        if (name.equals("")) {
                            Toast.makeText(getApplicationContext(), "Please Enter Valid Category Name", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // done() ignores its rows and only reloads; if the insert fails,
                        // ServerQuery shows a toast and done() never runs, so the list is left as
                        // it was.
                        new ServerQuery(ExamsCategoryList.this) {
                            @Override
                            public void done(JSONArray rows) {
                                loadData();
                            }
                        }.execute("set_query_new", new CreateServerJson(ExamsCategoryList.this).AddCategory(table(), name));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The row is taken from the adapter the ListView draws from, so position indexes the same
        // list that is on screen.
        final ExamCategoryListModel category = categoryAdapter.items.get(position);
        final String[] items = {"Edit Category", "Online Exams"};
        new AlertDialog.Builder(this).setTitle("Select an option").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items: 0 for "Edit Category", 1 for "Online Exams".
                if (which == 0) {
                    Intent intent = new Intent(ExamsCategoryList.this, EditExamCategory.class);
                    intent.putExtra("CATEGORY_ID", category.getCategoryID());
                    intent.putExtra("CATEGORY_NAME", category.getCategoryName());
                    // The batches id and status travel in the BATCHES_ID and CATEGORY_STATUS
                    // extras.
                    intent.putExtra("BATCHES_ID", category.getCategoryTime());
                    intent.putExtra("CATEGORY_STATUS", category.getCategoryNote());
                    // Started for result so that a RESULT_OK from the editor reloads the
                    // categories in onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    showExams(category.getCategoryID());
                }
            }
        }).show();
    }

    /** The category's exams to pick one to edit or delete, or to add one. */
    public void showExams(final String categoryId) {
        new ServerQuery(this) {
            @Override
            public void done(final JSONArray rows) {
                // With no exams the toast is shown, but the dialog still opens with no items, so
                // "Add Exam" stays reachable.
                if (rows.length() == 0) {
                    Toast.makeText(getApplicationContext(), "No Exam Found", Toast.LENGTH_LONG).show();
                }
                // names is built in the same order as rows, so the picked index also selects the
                // matching JSON row below.
                String[] names = new String[rows.length()];
                for (int i = 0; i < rows.length(); i++) {
                    names[i] = rows.optJSONObject(i).optString("exam_name");
                }
                new AlertDialog.Builder(ExamsCategoryList.this).setTitle("Online Exams").setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject exam = rows.optJSONObject(which);
                        Intent intent = new Intent(ExamsCategoryList.this, EditOnlineExams.class);
                        intent.putExtra("EXAM_ID", exam.optString("exam_id"));
                        intent.putExtra("EXAM_NAME", exam.optString("exam_name"));
                        intent.putExtra("EXAM_TIME", exam.optString("exam_time"));
                        intent.putExtra("EXAM_STATUS", exam.optString("exam_status"));
                        intent.putExtra("EXAM_ATTEMPT", exam.optString("exam_attempt"));
                        // A RESULT_OK from EditOnlineExams reloads the category list, not this
                        // exam list.
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }).setPositiveButton("Add Exam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addExam(categoryId);
                    }
                }).show();
            }
        }.execute("get_data_new", new CreateServerJson(this).GetExams(categoryId));
    }

    /** EditOnlineExams' fields in a dialog; Add inserts the exam and shows the category's exams again. */
    public void addExam(final String categoryId) {
        // Reuses the EditOnlineExams layout as the dialog body; the null root means the dialog
        // supplies the layout params.
        final View form = getLayoutInflater().inflate(R.layout.activity_edit_onlineexams, null);
        // The layout's own button row is hidden because the dialog's Add and Cancel buttons
        // replace it.
        form.findViewById(R.id.examButtonsLayout).setVisibility(View.GONE);
        ((CheckBox) form.findViewById(R.id.statusCB)).setChecked(true);
        new AlertDialog.Builder(this)
                .setTitle("Add Exam")
                .setView(form)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = ((EditText) form.findViewById(R.id.examNameET)).getText().toString().trim();
                        String time = ((EditText) form.findViewById(R.id.testTimeET)).getText().toString().trim();
                        // Name and time are both trimmed and required; the time text is sent as
                        // typed and is not checked as a number.
                        if (name.equals("") || time.equals("")) {
                            Toast.makeText(getApplicationContext(), "Please Enter Valid Exam Name and Total Time", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String status = ((CheckBox) form.findViewById(R.id.statusCB)).isChecked() ? "ACTIVE" : "INACTIVE";
                        // String concatenation turns the checkbox into "true" or "false".
                        String attempt = "" + ((CheckBox) form.findViewById(R.id.attemptCB)).isChecked();
                        new ServerQuery(ExamsCategoryList.this) {
                            @Override
                            public void done(JSONArray rows) {
                                // Reopening the list runs a fresh GetExams query, so the new exam
                                // appears in it.
                                showExams(categoryId);
                            }
                        }.execute("set_query_new", new CreateServerJson(ExamsCategoryList.this).AddExam(categoryId, name, time, status, attempt));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel, back or any other result leaves the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            loadData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches, menu);
        // The SearchView lives in the search_patient item of the search_batches menu.
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the current adapter on each keystroke; since loadData() replaces the
                // adapter, this always reaches the one being shown.
                categoryAdapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
