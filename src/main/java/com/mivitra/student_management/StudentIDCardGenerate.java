/*
 * Reuses the registration-form screen inherited from StudentRegistrationsFormGenerate to build ID
 * card PDFs: its batch filter, checkbox rows and generate button. Pressing the button collects the
 * ticked student ids into the inherited selectedStudentIds, then a dialog picks one of CARD_TYPES.
 * GenerateCards runs the chosen PDF builder in the background and opens the file in a PDF viewer.
 * Types 1 and 2 use the inherited selectedBatchId and so need a batch chosen first, while type 0
 * uses only the ticked ids. The shared progress dialog is shown from the GenerateCards constructor
 * and dismissed in its onPostExecute.
 */
package com.mivitra.student_management;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mivitra.PDF_Reports.StudentsIDCardNewPDF;
import com.mivitra.PDF_Reports.StudentsIDCardPDF;
import com.mivitra.PDF_Reports.StudentsIDCardPDF2;
import com.mivitra.talenteducation.R;
import com.mivitra.talenteducation.StudentIDSettings;

import java.io.File;

/**
 * The registration-form screen (batch filter, ticked rows) generating ID cards instead: the cards
 * of the ticked students in the design of the ID card settings, or every student of the chosen
 * batch in one of the two fixed designs. The menu opens the ID card settings.
 */
public class StudentIDCardGenerate extends StudentRegistrationsFormGenerate {

    /**
     * Order matters: the index picked in the dialog goes straight to GenerateCards, where 0, 1 and
     * 2 select StudentsIDCardNewPDF, StudentsIDCardPDF and StudentsIDCardPDF2.
     */
    public static final String[] CARD_TYPES = {"Ticked students (design from settings)",
            "Whole batch, classic card", "Whole batch, table card"};
    /**
     * Created once in onCreate, then shown and dismissed by every GenerateCards run.
     */
    public ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Student ID Cards");
        ((Button) findViewById(R.id.generateBT)).setText("Generate ID Cards");
        progress = new ProgressDialog(this);
        progress.setTitle(getResources().getString(R.string.loading_info));
        progress.setMessage(getResources().getString(R.string.please_wait));
    }

    @Override
    public void sendSmsButton(View view) {
        // Cleared first so ticks from an earlier press, or from rows no longer shown, do not carry
        // over.
        selectedStudentIds.clear();
        for (int i = 0; i < studentRowsLayout.getChildCount(); i++) {
            LinearLayout l = (LinearLayout) studentRowsLayout.getChildAt(i);
            // Every child of studentRowsLayout is cast to a LinearLayout row holding sendSmsCB and
            // idTV.
            if (((CheckBox) l.findViewById(R.id.sendSmsCB)).isChecked()) {
                selectedStudentIds.add(((TextView) l.findViewById(R.id.idTV)).getText().toString());
            }
        }
        new AlertDialog.Builder(this).setTitle("Select card type")
                .setItems(CARD_TYPES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The whole-batch designs (1 and 2) need a batch, so an empty
                        // selectedBatchId only shows a toast. Type 0 goes ahead with whatever ids
                        // were ticked.
                        if (which > 0 && selectedBatchId.equals("")) {
                            Toast.makeText(StudentIDCardGenerate.this, "Please select a batch", Toast.LENGTH_LONG).show();
                        } else {
                            new GenerateCards().execute(which);
                        }
                    }
                }).show();
    }

    public class GenerateCards extends AsyncTask<Integer, Void, File> {
        /**
         * The dialog is shown when the task is constructed, on the main thread, just before
         * execute starts the background work.
         */
        public GenerateCards() {
            progress.show();
        }

        @Override
        public File doInBackground(Integer... type) {
            // Academy name and mobile come from the inherited preferences, default empty, and are
            // passed only to the whole-batch designs.
            String academy = preferences.getString("user_academy_name", "");
            String mobile = preferences.getString("user_mobile", "");
            try {
                // type[0] is the dialog index; any value other than 0 or 1 falls through to the
                // table design.
                if (type[0] == 0) {
                    return new StudentsIDCardNewPDF(StudentIDCardGenerate.this).createReport(selectedStudentIds);
                } else if (type[0] == 1) {
                    return new StudentsIDCardPDF(StudentIDCardGenerate.this).createReport(selectedBatchId, academy, mobile, "");
                }
                return new StudentsIDCardPDF2(StudentIDCardGenerate.this).createReport(selectedBatchId, academy, mobile, "");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(File file) {
            progress.dismiss();
            // With a null or missing file the progress dialog closes and nothing else happens; no
            // message is shown.
            if (file != null && file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(StudentIDCardGenerate.this, "com.mivitra.talenteducation.provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                // Lets the receiving viewer read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one onOptionsItemSelected matches to open StudentIDSettings.
        menu.add(0, 1, 0, "ID Card Settings");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            startActivity(new Intent(this, StudentIDSettings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
