/*
 * Lists the .db files of the local backup folder, newest first, and on a tap offers restore,
 * delete or cancel. onCreate resolves the folder and calls LoadData, which rebuilds backupsArray
 * and binds a new adapter to it. onItemClick finds the tapped copy by position in that same list.
 * After a delete it calls LoadData again so that list positions match the folder. A restore passes
 * the chosen file's path to DatabaseHelper.importDB.
 */
package com.mivitra.Backup;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.db.DatabaseHelper;
import com.mivitra.list_View_Adapter.CloudBackupListModel;
import com.mivitra.list_View_Adapter.CloudBackupListViewAdapter;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The database copies in TCMS/Backup/LocalBackup (written on exit by MainMenu.Backup), newest
 * first. A tap offers restore (the copy replaces the live database) or delete.
 */
public class LocalBackupList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public ListView listView;
    public CloudBackupListViewAdapter adapter;
    public ArrayList<CloudBackupListModel> backupsArray = new ArrayList<>();
    public File backupDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_backup);
        setTitle("Local Backup");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        // Folder under the app's main directory from GetPath; if it does not exist, listFiles
        // returns null, which LoadData handles.
        backupDir = new File(GetPath.MainDir(getApplicationContext()) + "/TCMS/Backup/LocalBackup");
        // The layout's backup button is hidden, so this screen only lists and acts on copies that
        // already exist.
        findViewById(R.id.activity_backup_drive_button_backup).setVisibility(View.GONE);
        listView = findViewById(R.id.backupListView);
        listView.setOnItemClickListener(this);
        LoadData();
    }

    public void LoadData() {
        backupsArray.clear();
        // Only names ending in .db are listed; a missing or unreadable folder makes listFiles
        // return null.
        File[] files = backupDir.listFiles((dir, name) -> name.endsWith(".db"));
        // An empty array lets the sort, the loop and the empty-list toast run below without
        // further null checks.
        if (files == null) {
            files = new File[0];
        }
        // Comparing b with a sorts by descending modification time, e.g. times 200 and 100 give
        // the order 200, 100, so position 0 is always the newest copy.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (File file : files) {
            // The modification time is first written in a fixed yyyy-MM-dd HH:mm:ss pattern with
            // the US locale, then handed to MyFunctions.formatDateTimeApp for the display form.
            String date = MyFunctions.formatDateTimeApp(format.format(new Date(file.lastModified())), this);
            // The first model field is left empty; the size text comes from
            // CloudBackupActivity.getSize applied to the byte length.
            backupsArray.add(new CloudBackupListModel("", file.getName(), date, CloudBackupActivity.getSize(file.length())));
        }
        // A new adapter on every load, bound to the cleared and refilled backupsArray, so the view
        // shows the current folder contents.
        adapter = new CloudBackupListViewAdapter(this, backupsArray);
        listView.setAdapter(adapter);
        // Only a toast: the empty adapter is still bound, so the list simply shows no rows.
        if (files.length == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_list_alert), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        CloudBackupListModel model = backupsArray.get(position);
        // The file is found again by its listed name inside backupDir at click time.
        final File file = new File(backupDir, model.getFileName());
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_backup_restore);
        ((TextView) dialog.findViewById(R.id.dialog_backup_restore_created)).setText(model.getDate());
        ((TextView) dialog.findViewById(R.id.dialog_backup_restore_size)).setText(model.getSize());
        Button restoreButton = dialog.findViewById(R.id.dialog_backup_restore_button_restore);
        Button cancelButton = dialog.findViewById(R.id.dialog_backup_restore_button_cancel);
        Button deleteButton = dialog.findViewById(R.id.dialog_backup_restore_button_delete);

        restoreButton.setOnClickListener(view1 -> {
            // The dialog closes first; the import then runs on the main thread inside this click
            // handler.
            dialog.dismiss();
            // The helper is opened only to call importDB with the chosen copy's path and is closed
            // right after.
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.importDB(file.getPath());
            db.close();
            Toast.makeText(getApplicationContext(), "Backup Restored Successfully", Toast.LENGTH_LONG).show();
        });
        deleteButton.setOnClickListener(view1 -> {
            dialog.dismiss();
            // LoadData rescans the folder afterwards, so the list shows whatever remains on disk.
            file.delete();
            LoadData();
        });
        cancelButton.setOnClickListener(view1 -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
