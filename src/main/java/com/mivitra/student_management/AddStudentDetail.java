/*
 * Collects a student's admission details and writes them to the student database, either as a new
 * row or, with a STUDENT_ID extra, as an update of an existing one. onCreate builds the spinners,
 * loads active batches into parallel id and name lists, prefills family fields and, in edit mode,
 * calls loadStudent. The date fields, the crop result and the installments preset all feed shared
 * fields (field tags, tempPhotoFile, feesET) that saveButton later reads. editStudentId decides
 * whether saveButton inserts or hands its ContentValues to updateStudent.
 */
package com.mivitra.student_management;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.InstallmentsPresetList;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CompressFile;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Admission form: inserts one ACTIVE student_profile row. A family's "New Admission" prefills the
 * guardian, mobile and address (STUDENT_PARENT, STUDENT_MOBILE, STUDENT_ADDRESS). The cropped photo
 * is kept as Students Pics/Temp.jpg and renamed to <student_id>.jpg after the insert. With a
 * STUDENT_ID extra the form edits that student instead, with its ACTIVE/INACTIVE status.
 */
public class AddStudentDetail extends BaseActivity {

    /**
     * These arrays are both the spinner entries and the exact text stored in the row, so
     * loadStudent can only find a stored value's position if it matches an entry exactly;
     * otherwise indexOf yields -1.
     */
    public static final String[] GENDERS = {"Male", "Female", "Other"};
    public static final String[] FEES_TYPES = {"Monthly", "Yearly", "One Time", "Installments"};
    public static final String[] STATUSES = {"ACTIVE", "INACTIVE"};
    /**
     * Separates the preset list's result from the crop result in onActivityResult.
     */
    public final int PRESET_REQUEST_CODE = 11;

    public EditText nameET, guardianET, dobET, mobileET, mobile2ET, addressET, classET, schoolET, rollNoET, feesET, startDateET;
    public Spinner genderSP, batchSP, feesTypeSP, statusSP;
    public ImageView photoIV;
    /**
     * Parallel lists: index i in both is the same batch, and the batch spinner's position indexes
     * both when saving.
     */
    public ArrayList<String> batchIds = new ArrayList<>(), batchNames = new ArrayList<>();
    /**
     * Stays null until a crop is copied successfully; a non-null value means there is a new photo
     * to rename on save.
     */
    public File tempPhotoFile;
    /**
     * The fee type position last seen, so the listener can tell a real change from a repeated
     * callback for the same item.
     */
    public int feesTypePosition = 0;
    /**
     * Null for a new admission; loadStudent sets it, which switches saveButton to updating.
     */
    public String editStudentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        setTitle("New Admission");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        photoIV = findViewById(R.id.studentPhotoIV);
        nameET = findViewById(R.id.studentNameET);
        guardianET = findViewById(R.id.guardianNameET);
        dobET = findViewById(R.id.dobET);
        mobileET = findViewById(R.id.mobileET);
        mobile2ET = findViewById(R.id.mobile2ET);
        addressET = findViewById(R.id.addressET);
        classET = findViewById(R.id.classET);
        schoolET = findViewById(R.id.schoolET);
        rollNoET = findViewById(R.id.rollNoET);
        feesET = findViewById(R.id.feesET);
        startDateET = findViewById(R.id.startDateET);
        genderSP = findViewById(R.id.genderSP);
        batchSP = findViewById(R.id.batchSP);
        feesTypeSP = findViewById(R.id.feesTypeSP);
        statusSP = findViewById(R.id.statusSP);

        genderSP.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, GENDERS));
        feesTypeSP.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, FEES_TYPES));
        // Choosing "Installments" picks a preset; its installments string becomes the fees.
        feesTypeSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: with Monthly (0) shown and Installments (3) picked, 3 differs from 0,
                // so the preset list opens; a later callback still at 3 does not reopen it.
                if (position != feesTypePosition && FEES_TYPES[position].equals("Installments")) {
                    startActivityForResult(new Intent(AddStudentDetail.this, InstallmentsPresetList.class), PRESET_REQUEST_CODE);
                }
                feesTypePosition = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only active batches are offered, and the cursor is fully read before the adapter closes.
        BatchDetailsDbAdapter batchDb = new BatchDetailsDbAdapter(this);
        batchDb.open();
        Cursor c = batchDb.fetchActiveBatchDetails();
        while (c.moveToNext()) {
            batchIds.add(c.getString(c.getColumnIndex("batch_id")));
            batchNames.add(c.getString(c.getColumnIndex("batch_name")));
        }
        batchDb.close();
        batchSP.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, batchNames));

        // Dates are kept as yyyy-MM-dd in the field's tag and shown in the app's date format.
        setDate(startDateET, MyFunctions.getDate());
        dobET.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { pickDate(dobET); }
        });
        startDateET.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { pickDate(startDateET); }
        });

        Intent intent = getIntent();
        // Family prefill happens only when STUDENT_MOBILE is present; guardian and address are
        // taken together with it.
        if (intent.hasExtra("STUDENT_MOBILE")) {
            guardianET.setText(intent.getStringExtra("STUDENT_PARENT"));
            mobileET.setText(intent.getStringExtra("STUDENT_MOBILE"));
            addressET.setText(intent.getStringExtra("STUDENT_ADDRESS"));
        }
        // This runs after the batch lists are filled, because loadStudent looks up the student's
        // batch position in batchIds.
        if (intent.hasExtra("STUDENT_ID")) {
            loadStudent(intent.getStringExtra("STUDENT_ID"));
        }
    }

    /** Edit mode: fills the form from the student's row and shows the status. */
    public void loadStudent(String studentId) {
        editStudentId = studentId;
        setTitle("Edit Student");
        // The status spinner is set up only in edit mode, since only updateStudent reads it.
        statusSP.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, STATUSES));
        statusSP.setVisibility(View.VISIBLE);
        StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(this);
        db.open();
        Cursor c = db.showStudentDetails(studentId);
        if (c.moveToFirst()) {
            nameET.setText(c.getString(c.getColumnIndex("student_name")));
            guardianET.setText(c.getString(c.getColumnIndex("student_guardian_name")));
            String dob = c.getString(c.getColumnIndex("student_dob"));
            // An empty stored DOB leaves dobET's tag null, so saving writes an empty DOB again.
            if (!"".equals(dob)) {
                setDate(dobET, dob);
            }
            genderSP.setSelection(Arrays.asList(GENDERS).indexOf(c.getString(c.getColumnIndex("student_gender"))));
            mobileET.setText(c.getString(c.getColumnIndex("student_mobile")));
            mobile2ET.setText(c.getString(c.getColumnIndex("student_mobile_2")));
            addressET.setText(c.getString(c.getColumnIndex("student_address")));
            // A student of a batch that is no longer active starts on the first active batch.
            batchSP.setSelection(Math.max(0, batchIds.indexOf(c.getString(c.getColumnIndex("student_batch_id")))));
            classET.setText(c.getString(c.getColumnIndex("student_class_subject")));
            schoolET.setText(c.getString(c.getColumnIndex("student_school_college")));
            rollNoET.setText(c.getString(c.getColumnIndex("student_roll_number")));
            // The position is stored before setSelection so the listener sees an unchanged
            // position and does not open the preset list for a student already on Installments.
            feesTypePosition = Arrays.asList(FEES_TYPES).indexOf(c.getString(c.getColumnIndex("student_fees_type")));
            feesTypeSP.setSelection(feesTypePosition);
            feesET.setText(c.getString(c.getColumnIndex("student_fees")));
            setDate(startDateET, c.getString(c.getColumnIndex("student_start_date")));
            statusSP.setSelection(Arrays.asList(STATUSES).indexOf(c.getString(c.getColumnIndex("student_status"))));
        }
        db.close();
        // Same path that saveButton and updateStudent rename the cropped photo to.
        File photo = new File(GetPath.MainDir(this) + "/TCMS/Students Pics", studentId + ".jpg");
        if (photo.exists()) {
            photoIV.setImageBitmap(BitmapFactory.decodeFile(photo.toString()));
        }
    }

    /**
     * The tag keeps the yyyy-MM-dd value that saving stores; the text is only the displayed form.
     */
    public void setDate(EditText field, String date) {
        field.setTag(date);
        field.setText(MyFunctions.formatDateApp(date, this));
    }

    public void pickDate(final EditText field) {
        // An untagged field starts the picker at today's date; splitting on '-' relies on the
        // yyyy-MM-dd form of the tag.
        String[] d = (field.getTag() == null ? MyFunctions.getDate() : field.getTag().toString()).split("-");
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePickerDialog months are zero-based, so month index 2 is written as "03", and
                // a day of 5 is padded to "05".
                setDate(field, String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2])).show();
    }

    public void takePicture(View view) {
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            // mkdir makes one level at a time, so the TCMS folder is created before Students Pics;
            // an existing folder is left as it is.
            new File(GetPath.MainDir(this) + "/TCMS").mkdir();
            File folder = new File(GetPath.MainDir(this) + "/TCMS/Students Pics");
            folder.mkdir();
            tempPhotoFile = new File(folder, "Temp.jpg");
            try {
                Files.copy(new File(resultUri.getPath()).toPath(), tempPhotoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // A failed copy clears tempPhotoFile so saving does not rename an older Temp.jpg
                // to this student.
                tempPhotoFile = null;
                return;
            }
            // A failed compression keeps the copy as it is.
            try {
                new CompressFile(this).compressImageFile(tempPhotoFile.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The preview shows the compressed temp copy, which is what gets kept after saving.
            photoIV.setImageBitmap(BitmapFactory.decodeFile(tempPhotoFile.toString()));
        } else if (requestCode == PRESET_REQUEST_CODE && resultCode == RESULT_OK) {
            // The chosen preset's installments string replaces whatever fees were typed.
            feesET.setText(data.getStringExtra("INSTALLMENTS"));
        }
    }

    /**
     * The first empty required field gets an error and focus; nothing is saved until all pass.
     */
    public void saveButton(View view) {
        // The checks run in order and stop at the first true result, so only one field is flagged
        // per tap.
        if (required(nameET, "Please enter student name") || required(guardianET, "Please enter guardian name")
                || required(mobileET, "Please enter mobile number")) {
            return;
        }
        // Without an active batch there is no id or name for the batch columns.
        if (batchIds.isEmpty()) {
            Toast.makeText(this, "Please add a batch first", Toast.LENGTH_LONG).show();
            return;
        }
        int batch = batchSP.getSelectedItemPosition();
        ContentValues cv = new ContentValues();
        cv.put("student_name", nameET.getText().toString().trim());
        cv.put("student_guardian_name", guardianET.getText().toString().trim());
        cv.put("student_dob", dobET.getTag() == null ? "" : dobET.getTag().toString());
        cv.put("student_gender", genderSP.getSelectedItem().toString());
        // Mobile numbers have every space removed, not just the outer ones, so the stored number
        // is the one the SMS is sent to.
        cv.put("student_mobile", mobileET.getText().toString().replace(" ", ""));
        cv.put("student_mobile_2", mobile2ET.getText().toString().replace(" ", ""));
        cv.put("student_address", addressET.getText().toString().trim());
        cv.put("student_batch_id", batchIds.get(batch));
        cv.put("student_batch_name", batchNames.get(batch));
        cv.put("student_class_subject", classET.getText().toString().trim());
        cv.put("student_school_college", schoolET.getText().toString().trim());
        cv.put("student_roll_number", rollNoET.getText().toString().trim());
        cv.put("student_fees_type", feesTypeSP.getSelectedItem().toString());
        String fees = feesET.getText().toString().trim();
        // An empty fees field is stored as "0".
        cv.put("student_fees", fees.equals("") ? "0" : fees);
        // The start date tag always holds a value here because onCreate sets today's date before
        // any save.
        cv.put("student_start_date", startDateET.getTag().toString());
        cv.put("student_end_date", "");
        cv.put("student_field1", "");
        cv.put("student_field2", "");
        cv.put("student_field3", "");
        // New rows always start ACTIVE; updateStudent replaces this with the status spinner's
        // choice.
        cv.put("student_status", "ACTIVE");
        cv.put("student_added_datetime", MyFunctions.getDateTime());
        // Edit mode reuses the ContentValues built above, so both paths store the same fields the
        // same way.
        if (editStudentId != null) {
            updateStudent(cv);
            return;
        }

        StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(this);
        db.open();
        long studentId = db.insertStudentData(cv);
        db.close();
        // An id of -1 is treated as a failed insert; the cropped photo then stays as Temp.jpg.
        if (studentId == -1) {
            Toast.makeText(this, "Student not saved", Toast.LENGTH_LONG).show();
            return;
        }
        if (tempPhotoFile != null) {
            // The returned id becomes the photo's file name, matching the path loadStudent reads.
            tempPhotoFile.renameTo(new File(tempPhotoFile.getParentFile(), studentId + ".jpg"));
        }
        // The welcome SMS is sent only when the registration_sms_enable preference is on, to the
        // space-stripped mobile number and with the new id.
        if (preferences.getBoolean("registration_sms_enable", false)) {
            new SendSMS.GatewaySms(this).execute(cv.getAsString("student_mobile"), "Dear " + cv.getAsString("student_name")
                    + ", welcome to " + preferences.getString("user_academy_name", "") + ". Your student ID is " + studentId + ".");
        }
        Toast.makeText(this, "Student added, ID : " + studentId, Toast.LENGTH_LONG).show();
        // The caller receives RESULT_OK together with its own intent.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /** Edit mode: the form and the chosen status replace the student's row, a new photo its file. */
    public void updateStudent(ContentValues cv) {
        cv.put("student_status", statusSP.getSelectedItem().toString());
        // The added timestamp is dropped so an update keeps the original admission time.
        cv.remove("student_added_datetime");
        StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(this);
        db.open();
        db.updateStudentDetails(editStudentId, cv);
        db.close();
        // A photo cropped during editing replaces the student's existing file under the same name.
        if (tempPhotoFile != null) {
            tempPhotoFile.renameTo(new File(tempPhotoFile.getParentFile(), editStudentId + ".jpg"));
        }
        Toast.makeText(this, "Student updated", Toast.LENGTH_LONG).show();
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Returns true when the trimmed text is empty, which lets saveButton's chain of checks stop at
     * the first empty field.
     */
    private boolean required(EditText field, String message) {
        if (field.getText().toString().trim().equals("")) {
            field.setError(message);
            field.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves the form without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
