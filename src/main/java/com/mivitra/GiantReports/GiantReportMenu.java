/*
 * Acts as the hub for the report screens. ProfitLoseData opens the profit and loss screen
 * directly, while the two student reports open SelectReportBatch with an ACTIVITY extra that tells
 * it which report to launch once a batch is tapped. ExcelExport writes the tables of the app's
 * SQLite database to a single TCMS.xls spreadsheet in the TCMS/Backup folder. It shows a progress
 * dialog while the library works and reports the result by toast. The Up arrow in the action bar
 * closes the screen.
 */
package com.mivitra.GiantReports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ajts.androidmads.library.SQLiteToExcel;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;

import java.io.File;

public class GiantReportMenu extends BaseActivity {
    /**
     * Ends up pointing at TCMS/Backup after ExcelExport and is read again inside onCompleted to
     * build the folder link, so it has to keep that value until the export callback runs.
     */
    public File backupDir;

    private ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giant_report_menu);

        // preferences is not declared here, so it belongs to BaseActivity; it is filled with the
        // app's private preference file.
        preferences = this.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        this.setTitle("Giant Reports Menu");

        //Toolbar Code Starts Here
        try{
            // getSupportActionBar returns null when the theme has no action bar, and the catch
            // lets the screen open without the Up arrow in that case.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        //Toolbar Code Ends Here
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Takes a View so it can serve as a click handler, and starts the profit and loss screen with
     * no extras.
     */
    public void ProfitLoseData(View v) {
        startActivity(new Intent(getApplicationContext(), ProfitLoseData.class));
    }

    public void studentReportCard(View v) {
        Intent intent = new Intent(getApplicationContext(), SelectReportBatch.class);
        // SelectReportBatch compares this value with its own string literals, so both sides must
        // be spelled alike or tapping a batch opens nothing.
        intent.putExtra("ACTIVITY", "StudentPerformanceData");
        startActivity(intent);

    }

    public void AttendanceReport(View v) {
        Intent intent = new Intent(getApplicationContext(), SelectReportBatch.class);
        intent.putExtra("ACTIVITY", "StudentAttendanceData");
        startActivity(intent);
    }

    public void ExcelExport(View v) {
        mProgress = new ProgressDialog(this);
        String alert = "Exporting Data";
        mProgress.setTitle(alert);
        alert = getResources().getString(R.string.please_wait);
        mProgress.setMessage(alert);

        // File.mkdir makes only one level, so the TCMS parent is created before its Reports and
        // Backup children; when a folder already exists mkdir just returns false, so repeated
        // exports go on normally.
        backupDir = new File(GetPath.MainDir(getApplicationContext()) + "/TCMS");
        backupDir.mkdir();
        backupDir = new File(GetPath.MainDir(getApplicationContext()) + "/TCMS/Reports");
        backupDir.mkdir();
        backupDir = new File(GetPath.MainDir(getApplicationContext()) + "/TCMS/Backup");
        backupDir.mkdir();

        // The library reads the named database and writes into backupDir, which at this point is
        // TCMS/Backup rather than TCMS/Reports.
        SQLiteToExcel sqliteToExcel = new SQLiteToExcel(
                getApplicationContext(),
                "com.mivitra.tuitionclassmanagementsystem.db",
                backupDir.toString());

        sqliteToExcel.exportAllTables("TCMS.xls", new SQLiteToExcel.ExportListener() {
            @Override
            public void onStart() {
                // The dialog is built fresh in ExcelExport on each call and appears only once the
                // library reports it has started.
                mProgress.show();
            }

            @Override
            public void onCompleted(String filePath) {
                mProgress.dismiss();
                File myFile = new File(filePath);
                Toast.makeText(getApplicationContext(), "Successfully Exported To TCMS Backup Folder", Toast.LENGTH_LONG).show();

                // Points the viewer at the backup folder rather than at the exported file in
                // filePath; the intent starts only when some installed app handles the
                // resource/folder type, otherwise the toast is the only feedback.
                String filepath = backupDir.toString();
                Uri path = Uri.parse(filepath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(path, "resource/folder");
                if(intent.resolveActivityInfo(getPackageManager(), 0)!=null) {
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Exception e) {
                // Any export failure ends the same way, with the dialog closed and a generic toast
                // that carries no detail from the exception.
                mProgress.dismiss();
                Toast.makeText(getApplicationContext(), "Error in export data", Toast.LENGTH_LONG).show();
            }
        });
    }
}
