/*
 * Shows one staff member's stored profile read-only, lets the user unlock and edit it, and writes
 * the changes back through StaffDetailsDbAdapter. onCreateView reads the staff id from the
 * fragment arguments, wires every view and listener, then calls loadData and disableAllFields in
 * that order. Activity results bring in a cropped photo, a picked contact number and the batch
 * percentage and batch access strings, all held in fields until updateData saves them. The photo
 * moves through a shared folder: a crop is copied to Temp.jpg, and a successful update renames it
 * to the staff id. The options menu handles calling, messaging, WhatsApp, the ID card, deletion
 * and edit mode.
 */
package com.mivitra.staff_manager;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.mivitra.db.SalaryRegisterDbAdapter;
import com.mivitra.db.StaffAttendanceRegisterDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.talenteducation.R;
import com.mivitra.util.CompressFile;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class StaffProfileFragment extends Fragment {

    /**
     * Both launch codes are checked in onActivityResult; the percentage screen is started with
     * batchPercentageResultCode, which also holds 10, so its result still matches this code.
     */
    public final int batchPercentageRequestCode =10;
    public final int batchAccessRequestCode =12;
    public SharedPreferences preferences;
    public Button updateButton;
    public Context appContext;

    public EditText staffIdEditText;
    public EditText staffNameEditText;
    public EditText mobileEditText;
    public EditText guardianNameEditText;
    public EditText addressEditText;
    public EditText startDateEditText;
    public EditText qualificationEditText;
    public EditText specialisationEditText;
    public Spinner staffTypeSpinner;
    public EditText salaryEditText;
    public RadioGroup genderRadioGroup;
    public CircleImageView staffPhotoView;
    public Switch activeSwitch;
    public Spinner salaryTypeSpinner;
    public TextInputLayout salaryAmountLayout;
    public CircleImageView medicineImageView;
    public Button accountAccessButton;
    public Button batchPercentageButton;
    public final int monthlySalaryType = 1;

    /**
     * Overwritten by the salary type spinner listener and again in updateData, so the default only
     * stands until a selection arrives.
     */
    public String salaryType = "Monthly";

    public String staffId;
    public String staffName;
    public String guardianName;
    public String mobileNumber;
    public final int contactPermissionRequestCode = 4;
    public final int batchPercentageResultCode = 10;
    public String gender = "Male";
    public String address;
    public String specialisation;
    public String qualification;
    public String staffType;
    public String salaryAmount;
    /**
     * Set only after a successful crop; it is the Temp.jpg copy that updateData later renames to
     * the staff id.
     */
    public File tempPhotoFile;
    public boolean pictureChanged = false;

    public String startDate;

    public final int fixedTypeValue = 1;
    public final int variableTypeValue = 2;
    public Calendar startDateCalendar;
    public Calendar tempCalendarOne;
    public Calendar tempCalendarTwo;
    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * An empty name means no new photo was cropped in this session; updateData renames a file only
     * when this is non-empty.
     */
    public String tempPictureName = "";

    public int pickedYear = 0;
    public int pickedMonth = 0;
    public int pickedDay = 0;
    public int pendingIndex = 0;
    public int pendingCount = 0;
    public int pendingOffset = 0;
    /**
     * Turned on by the edit menu item; the photo click listener reads it before opening the
     * cropper.
     */
    public boolean editMode = false;
    /**
     * Both strings are passed to their editor screens as extras and replaced by the returned
     * values; they start empty and are filled by loadData.
     */
    public String batchPercentage="";
    public String batchAccess="";
    /**
     * False only while the third salary type is selected; it drops the salary amount check in
     * updateData and makes batchPercentage the saved salary.
     */
    public boolean salaryAmountRequired = true;

    private static final int REQUEST_CODE_CONTACT = 3;
    private static final int REQUEST_CODE_CONTACT_2 = 4;

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public StaffProfileFragment() {

    }

    /**
     * Builds, but does not show, a confirmation dialog; confirming deletes the staff member
     * everywhere and closes the host activity, and cancel only dismisses.
     */
    private AlertDialog AskOption()
    {
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(getActivity())
                //set message, title, and icon
                .setTitle("Delete")
                .setMessage("Do you want to Delete")
                .setIcon(R.drawable.ic_action_delete)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The profile row, the attendance rows and the salary rows are removed by
                        // staff id, each adapter opened and closed in turn.
                        StaffDetailsDbAdapter db;
                        db = new StaffDetailsDbAdapter(appContext);
                        db.open();
                        db.deleteData(staffId);
                        db.close();

                        StaffAttendanceRegisterDbAdapter adapter1;
                        adapter1 = new StaffAttendanceRegisterDbAdapter(appContext);
                        adapter1.open();
                        adapter1.deleteStaffData(staffId);
                        adapter1.close();

                        SalaryRegisterDbAdapter adapter2;
                        adapter2 = new SalaryRegisterDbAdapter(appContext);
                        adapter2.open();
                        adapter2.deleteStaffData(staffId);
                        adapter2.close();

                        // The photo lives at a fixed path built from the staff id, the same path
                        // loadData reads and updateData writes.
                        File sourceFile = new File(GetPath.MainDir(getActivity())+"/TCMS/Staff Pics", staffId+".jpg");
                        if (sourceFile.exists()) {
                            sourceFile.delete();
                        }

                        // RESULT_OK tells the caller the record changed; finish closes the screen,
                        // since this fragment's staff no longer exists.
                        Intent returnIntent = getActivity().getIntent();
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();

                    }

                })

                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })

                .create();
        return myQuittingDialogBox;

    }

    /**
     * Opens the system picker limited to phone entries when contacts may be read; otherwise it
     * asks for the permission, and onRequestPermissionsResult starts the same picker.
     */
    public void pickContact() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            Uri uri = Uri.parse("content://contacts");
            final Intent intent = new Intent(Intent.ACTION_PICK, uri);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, REQUEST_CODE_CONTACT);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // runtime permissions exist only from Marshmallow on
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, contactPermissionRequestCode);
            }
        }
    }

    /**
     * Opens a WhatsApp chat for the typed number, using the package name from preferences key
     * "whatsapp" and a fixed conversation class; a number without '+' only gets an error.
     */
    public void WhatsApp(){
        if (!mobileEditText.getText().toString().contains("+")){
            Toast.makeText(getActivity(), "Mobile Number must have Country Code. eg +9199XXXXXXXX", Toast.LENGTH_LONG).show();
            mobileEditText.setError("Mobile Number must have Country Code. eg +9199XXXXXXXX");
        }else {
            try {
                Intent sendIntent = new Intent("android.intent.action.MAIN");
                sendIntent.setComponent(new ComponentName(preferences.getString("whatsapp","com.whatsapp"), "com.whatsapp.Conversation"));
                sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(mobileEditText.getText().toString().substring(1)) + "@s.whatsapp.net");//phone number without "+" prefix
                startActivity(sendIntent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "WhatsApp not installed or check app settings", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Locks every input for read-only display; updateButton visibility is not changed here.
     */
    public void disableAllFields(){

        activeSwitch.setEnabled(false);
        staffIdEditText.setEnabled(false);
        staffNameEditText.setEnabled(false);
        mobileEditText.setEnabled(false);
        guardianNameEditText.setEnabled(false);
        addressEditText.setEnabled(false);
        startDateEditText.setEnabled(false);
        specialisationEditText.setEnabled(false);
        qualificationEditText.setEnabled(false);
        staffTypeSpinner.setEnabled(false);
        salaryTypeSpinner.setEnabled(false);
        salaryEditText.setEnabled(false);

        // Disabling a RadioGroup does not disable its buttons, so each child is disabled one by
        // one.
        for(int i = 0; i < genderRadioGroup.getChildCount(); i++){
            View view = genderRadioGroup.getChildAt(i);
            view.setEnabled(false);
        }
    }

    /**
     * Fills the form from the staff table row for the given id, then sets the photo from the staff
     * picture folder if a file exists.
     */
    public void loadData(String staffId){
        StaffDetailsDbAdapter db;
        db = new StaffDetailsDbAdapter(appContext);
        db.open();
        Cursor c = db.showStaffDetails(staffId);
        // The query is keyed by staff id, so one row is expected; if more came back, the last one
        // would win.
        while (c.moveToNext()) {
            staffIdEditText.setText(c.getString(c.getColumnIndex("staff_id")));
            staffNameEditText.setText(c.getString(c.getColumnIndex("staff_name")));
            guardianNameEditText.setText(c.getString(c.getColumnIndex("staff_guardian_name")));
            addressEditText.setText(c.getString(c.getColumnIndex("staff_address")));
            mobileEditText.setText(c.getString(c.getColumnIndex("staff_mobile")));
            salaryEditText.setText(c.getString(c.getColumnIndex("staff_salary")));
            batchAccess = c.getString(c.getColumnIndex("staff_access"));
            // The same staff_salary column serves both salary kinds: for the percentage type,
            // updateData stores batchPercentage there, so it is read back into batchPercentage
            // too.
            batchPercentage = c.getString(c.getColumnIndex("staff_salary"));
            // The raw stored value is kept in startDate so it can be saved unchanged, while the
            // text field shows MyFunctions.formatDateApp's version.
            startDate = c.getString(c.getColumnIndex("staff_start_date"));
            startDateEditText.setText(MyFunctions.formatDateApp(startDate,getActivity()));
            specialisationEditText.setText(c.getString(c.getColumnIndex("staff_specialisation")));
            qualificationEditText.setText(c.getString(c.getColumnIndex("staff_qualification")));


            // Anything other than "Male" or "Female" selects the third button; check fires the
            // listener set in onCreateView, which keeps the gender field in step with the stored
            // value.
            if(c.getString(c.getColumnIndex("staff_gender")).equals("Male")) {
                genderRadioGroup.check(R.id.radioButton);
            } else if(c.getString(c.getColumnIndex("staff_gender")).equals("Female")) {
                genderRadioGroup.check(R.id.radioButton2);
            } else {
                genderRadioGroup.check(R.id.radioButton3);
            }

            // Spinners are matched by text against the string arrays, so stored values must equal
            // an array entry exactly; indexOf returns -1 when none does.
            List<String> staffTypeList = Arrays.asList(getResources().getStringArray(R.array.staff_type));

            staffTypeSpinner.setSelection(staffTypeList.indexOf(c.getString(c.getColumnIndex("staff_type"))));

            List<String> salaryTypeList = Arrays.asList(getResources().getStringArray(R.array.staff_salary_type));
            salaryTypeSpinner.setSelection(salaryTypeList.indexOf(c.getString(c.getColumnIndex("staff_salary_type"))));

            if(c.getString(c.getColumnIndex("staff_status")).equals("ACTIVE")){
                activeSwitch.setChecked(true);
            }else {
                activeSwitch.setChecked(false);
            }
        }
        c.close();
        db.close();
        //Set Image
        File imgFile = new File(GetPath.MainDir(getActivity())+"/TCMS/Staff Pics", this.staffId+".jpg");
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.toString());
        if(imgFile.exists()){
            staffPhotoView.setImageBitmap(myBitmap);
        }

    }

    /**
     * Handles four result kinds in turn: cropped photo, picked contact, batch percentage and batch
     * access; each branch acts only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                Log.d("picUri", resultUri.toString());
                try {
                    // The parent TCMS folder is created first because mkdir does not create
                    // missing parents; existing folders are left as they are.
                    new File(GetPath.MainDir(getActivity())+"/TCMS").mkdir();
                    File folder = new File(GetPath.MainDir(getActivity())+"/TCMS/Staff Pics");
                    folder.mkdir();

                    // Every crop overwrites the same Temp.jpg, so only the latest crop is kept
                    // until updateData renames it.
                    tempPictureName = "Temp.jpg";
                    tempPhotoFile = new File(folder, tempPictureName);

                    File tmpFile = new File(resultUri.getPath());

                    // Copies the cropper's output file byte for byte into Temp.jpg through file
                    // channels.
                    @SuppressWarnings("resource") FileChannel src = new FileInputStream(tmpFile).getChannel();
                    @SuppressWarnings("resource") FileChannel dst = new FileOutputStream(tempPhotoFile).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A compression failure is ignored, and the preview below still loads the
                // uncompressed copy.
                try {
                    new CompressFile(getActivity()).compressImageFile(tempPhotoFile.toString());
                }catch (Exception e){

                }
                try {
                    // pictureChanged becomes true only when the preview loads.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(tempPhotoFile));
                    staffPhotoView.setImageBitmap(bitmap);
                    pictureChanged = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }

        // Reads the number and display name from the chosen phone entry; a null cursor leaves the
        // field unchanged.
        if(requestCode == REQUEST_CODE_CONTACT) {
            if(resultCode == Activity.RESULT_OK){

                Uri uri = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

                Cursor cursor = getActivity().getContentResolver().query(uri, projection,
                        null, null, null);

                if(cursor == null) {
                    return;
                }

                String contactNumber="";
                try {
                    // Only the last row's number survives the loop; the display name is read but
                    // not used.
                    while (cursor.moveToNext()) {
                        contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
                // Removes parentheses, whitespace and hyphens, so "(012) 345-67" becomes
                // "01234567"; a leading '+' is kept.
                contactNumber = contactNumber.replaceAll("[()\\s-]+", "");

                mobileEditText.setText(contactNumber);
            }

        }
        // A returned value replaces the field only on RESULT_OK; it reaches the database only when
        // updateData runs.
        if (requestCode == batchPercentageRequestCode) {
            if(resultCode == Activity.RESULT_OK){
                batchPercentage = data.getStringExtra("BATCH_PERCENTAGE");
            }
        }
        if (requestCode == batchAccessRequestCode) {
            if(resultCode == Activity.RESULT_OK){
                batchAccess = data.getStringExtra("BATCH_ACCESS");
            }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_staff_profile_fragment,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the screen: finds every view, attaches listeners, then loads the record and locks the
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = inflater.getContext();
        View rootView = inflater.inflate(R.layout.fragment_staff_profile, container, false);

        Bundle bundle = this.getArguments();
        // The arguments bundle must be present with "STAFF_ID"; every read, write, delete and
        // photo path is keyed by it.
        staffId = bundle.getString("STAFF_ID");
        staffName = bundle.getString("STAFF_NAME");
        preferences = getActivity().getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        activeSwitch = rootView.findViewById(R.id.activeSwitch);

        staffIdEditText = rootView.findViewById(R.id.idEditText);
        staffIdEditText.setText(staffId);
        staffNameEditText = rootView.findViewById(R.id.nameEditText);
        guardianNameEditText = rootView.findViewById(R.id.guardianNameEditText);
        mobileEditText = rootView.findViewById(R.id.mobileEditText);
        addressEditText = rootView.findViewById(R.id.addressEditText);
        salaryEditText = rootView.findViewById(R.id.salaryEditText);
        startDateEditText = rootView.findViewById(R.id.startDateEditText);
        specialisationEditText = rootView.findViewById(R.id.specialisationEditText);
        qualificationEditText = rootView.findViewById(R.id.qualificationEditText);
        genderRadioGroup = rootView.findViewById(R.id.genderRadioGroup);
        staffTypeSpinner = rootView.findViewById(R.id.staffTypeSpinner);
        salaryTypeSpinner = rootView.findViewById(R.id.salaryTypeSP);
        medicineImageView = rootView.findViewById(R.id.medicineImageIMB);
        salaryAmountLayout = rootView.findViewById(R.id.text_input_salaryAmount);
        accountAccessButton = rootView.findViewById(R.id.accountAccessBT);
        batchPercentageButton = rootView.findViewById(R.id.batchPercentageBT);
        // Hidden until the salary type listener selects the percentage type.
        batchPercentageButton.setVisibility(View.GONE);

        staffPhotoView = rootView.findViewById(R.id.medicineImageIMB);
        updateButton = rootView.findViewById(R.id.updateBT);

        // Shown only by the edit menu item, so saving is possible only in edit mode.
        updateButton.setVisibility(View.GONE);

        // Each selection first hides both salary controls and resets the amount requirement, then
        // shows the one its position needs: positions 0 and 1 show the amount field, and 2 clears
        // it and shows the percentage button.
        salaryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                salaryAmountLayout.setVisibility(View.GONE);
                batchPercentageButton.setVisibility(View.GONE);
                salaryAmountRequired = true;
                if(i == 0) {
                    salaryAmountLayout.setVisibility(View.VISIBLE);
                    salaryType = salaryTypeSpinner.getSelectedItem().toString();
                }
                if(i == 1) {
                    salaryAmountLayout.setVisibility(View.VISIBLE);
                    salaryType = salaryTypeSpinner.getSelectedItem().toString();
                }
                if(i == 2) {
                    salaryEditText.setText("");
                    salaryAmountRequired = false;
                    batchPercentageButton.setVisibility(View.VISIBLE);
                    salaryType = salaryTypeSpinner.getSelectedItem().toString();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The cropper opens only after edit mode is on; otherwise a toast asks the user to edit
        // first.
        staffPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode){
                    takePicture();
                }else {
                    Toast.makeText(getActivity(), "Please Edit Profile", Toast.LENGTH_LONG).show();
                }

            }
        });

        batchPercentageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BatchPercentage.class);
                intent.putExtra("BATCH_PERCENTAGE",batchPercentage);
                startActivityForResult(intent,batchPercentageResultCode);
            }
        });
        accountAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BatchAccess.class);
                intent.putExtra("BATCH_ACCESS",batchAccess);
                startActivityForResult(intent,batchAccessRequestCode);
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateData();
            }
        });

        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup p1, int p2) {
                if(p2 == R.id.radioButton) {
                    gender = "Male";
                } else if (p2 == R.id.radioButton2) {
                    gender = "Female";
                } else {
                    gender = "Other";
                }
            }
        });

        // startDateCalendar starts at today and then keeps the last picked date, so the picker
        // reopens on it.
        startDateCalendar = Calendar.getInstance();
        tempCalendarOne = Calendar.getInstance();
        tempCalendarTwo = Calendar.getInstance();

        startDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener ondateSet = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months count from zero, so month 2 becomes pickedMonth 3;
                        // with day 5, the padded parts are "03" and "05", giving year-03-05.
                        pickedYear = year;
                        pickedMonth = month + 1;
                        pickedDay = day;

                        String monthString = String.format("%02d", (pickedMonth));
                        String dayString = String.format("%02d", (pickedDay));

                        startDate = year + "-" + monthString + "-" + dayString;
                        startDateEditText.setText(MyFunctions.formatDateApp(startDate,getActivity()));
                        // Calendar also counts months from zero, so the unshifted month is used
                        // here.
                        startDateCalendar.set(pickedYear, month, pickedDay);

                    }
                };
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), ondateSet, startDateCalendar.get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH), startDateCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        // Only a finger lift over the right-hand drawable opens the contact picker; other touches
        // return false so normal editing goes on.
        mobileEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable; the touch counts if
                    // its x is within that drawable's width of the field's right edge.
                    if(event.getRawX() >= (mobileEditText.getRight() - mobileEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                        pickContact();

                        return true;

                    }
                }
                return false;
            }
        });

        // The listeners are attached before loading, so the stored gender and salary type
        // selections reach gender and salaryType; fields are disabled last so the screen opens
        // read-only.
        loadData(staffId);
        disableAllFields();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_call:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Uri.encode escapes characters such as '+' so the dialer receives the full
                // number.
                intent.setData(Uri.parse("tel:" + Uri.encode(mobileEditText.getText().toString())));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.action_delete_profile:
                AskOption().show();
                break;
            // Edit mode unlocks every input except the staff id, which stays fixed because it keys
            // all the tables and the photo file.
            case R.id.action_edit_profile:
                editMode = true;
                activeSwitch.setEnabled(true);
                updateButton.setVisibility(View.VISIBLE);
                staffNameEditText.setEnabled(true);
                mobileEditText.setEnabled(true);
                guardianNameEditText.setEnabled(true);
                addressEditText.setEnabled(true);
                startDateEditText.setEnabled(true);
                specialisationEditText.setEnabled(true);
                qualificationEditText.setEnabled(true);
                salaryEditText.setEnabled(true);
                staffTypeSpinner.setEnabled(true);
                salaryTypeSpinner.setEnabled(true);

                for(int i = 0; i < genderRadioGroup.getChildCount(); i++){
                    View view = genderRadioGroup.getChildAt(i);
                    view.setEnabled(true);
                }
                break;
            case R.id.action_id_card:
                // The ID card is created with the host activity and staff id; no reference to it
                // is kept here.
                new StaffIDCard(getActivity(), staffId);
                break;

            case R.id.action_message:
                Uri uri = Uri.parse("smsto:" + mobileEditText.getText().toString());
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", "");
                startActivity(it);
                // Returns true directly, the same result the break cases reach after the switch.
                return true;

            case R.id.action_whats_app:
                WhatsApp();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Cases 1 and 2 both start the cropper once the first permission is granted; an empty
        // grant array means the request was cancelled.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    CropImage.activity().start(getContext(),this);
                }
                return;
            }
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CropImage.activity().start(getContext(),this);
                }
                return;
            }
            // Starts the same phone-entry picker as pickContact, with no check of grantResults
            // here.
            case contactPermissionRequestCode: {

                Uri uri = Uri.parse("content://contacts");
                final Intent intent = new Intent(Intent.ACTION_PICK, uri);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, REQUEST_CODE_CONTACT);
                return;
            }
        }
    }


    /**
     * Opens the crop screen with this fragment as the result target, so the crop returns to
     * onActivityResult.
     */
    public void takePicture(){

            CropImage.activity().start(getContext(),this);

    }

    /**
     * Checks required fields in a fixed order, reporting only the first empty one; when all pass,
     * it saves the form and any new photo, then locks the fields.
     */
    public void updateData(){

        if(staffNameEditText.getText().toString().equals("")) {
            staffNameEditText.setError(getResources().getString(R.string.staff_valid_name));
            staffNameEditText.requestFocus();
        } else if(guardianNameEditText.getText().toString().equals("")) {
            guardianNameEditText.setError(getResources().getString(R.string.staff_valid_guardian_name));
            guardianNameEditText.requestFocus();
        } else if(addressEditText.getText().toString().equals("")) {
            addressEditText.setError(getResources().getString(R.string.staff_valid_address));
            addressEditText.requestFocus();
        } else if(salaryEditText.getText().toString().equals("")&& salaryAmountRequired) {
            salaryEditText.setError(getResources().getString(R.string.staff_valid_monthly_salary));
            salaryEditText.requestFocus();
        } else if(startDateEditText.getText().toString().equals("")) {
            startDateEditText.setError(getResources().getString(R.string.staff_valid_start_date));
            startDateEditText.requestFocus();
        } else if(specialisationEditText.getText().toString().equals("")) {
            specialisationEditText.setError(getResources().getString(R.string.staff_valid_specialisation));
            specialisationEditText.requestFocus();
        } else if(qualificationEditText.getText().toString().equals("")) {
            qualificationEditText.setError(getResources().getString(R.string.staff_valid_qualification));
            qualificationEditText.requestFocus();
        }else{

            staffName = staffNameEditText.getText().toString();
            guardianName = guardianNameEditText.getText().toString();
            // Outer whitespace is trimmed and inner spaces removed, so " 012 345 " is saved as
            // "012345"; the mobile number is not required.
            mobileNumber = mobileEditText.getText().toString().trim();
            mobileNumber = mobileNumber.replace(" ","");
            address = addressEditText.getText().toString();
            specialisation = specialisationEditText.getText().toString();
            qualification = qualificationEditText.getText().toString();
            staffType = staffTypeSpinner.getSelectedItem().toString();
            salaryType = salaryTypeSpinner.getSelectedItem().toString();

            // For the percentage type the batch percentage string is saved into staff_salary in
            // place of an amount, matching how loadData reads it back.
            if(!salaryAmountRequired) {
                salaryAmount = batchPercentage;
            }else {
                salaryAmount = salaryEditText.getText().toString();
            }

            StaffDetailsDbAdapter db;
            db = new StaffDetailsDbAdapter(appContext);
            db.open();
            final Calendar currentTime = GregorianCalendar.getInstance();
            ContentValues cv = new ContentValues();
            cv.put("staff_name", staffName);
            cv.put("staff_guardian_name", guardianName);
            cv.put("staff_mobile", mobileNumber);
            cv.put("staff_gender", gender);
            cv.put("staff_address", address);
            cv.put("staff_type", staffType);
            cv.put("staff_access", batchAccess);
            cv.put("staff_salary_type", salaryType);
            cv.put("staff_salary", salaryAmount);
            cv.put("staff_start_date", startDate);
            cv.put("staff_specialisation", specialisation);
            cv.put("staff_qualification", qualification);
            // The two status strings match the "ACTIVE" check in loadData.
            if(activeSwitch.isChecked()){
                cv.put("staff_status", "ACTIVE");
            }else {
                cv.put("staff_status", "INACTIVE");
            }
            db.updateStaffDetails(staffId, cv);
            db.close();

            // A cropped photo in Temp.jpg replaces the staff id's photo file; renameTo's result is
            // not checked.
            if(tempPictureName.equals("") != true){
                String fileName = staffId+".jpg";
                File folder = new File(GetPath.MainDir(getActivity())+"/TCMS/Staff Pics");
                File from = new File(folder, tempPictureName);
                File to = new File(folder, fileName);
                from.renameTo(to);
            }

            Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_LONG).show();
            disableAllFields();
        }

    }

}
