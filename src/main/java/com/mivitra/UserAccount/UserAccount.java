/*
 * Shows the signed-in academy's profile and offers account actions from buttons and an options
 * menu. Every field is read from the shared preferences store "TuitionClassManagementSystem".
 * onCreateView binds each text view to its preference key and loads academy.jpg from the app's
 * TCMS/Academy folder into the round image. It also wires the buttons to logoutButton,
 * changeAcademyID, VisitingCard, AcademyQrCode and PlaystoreActivity. The preferences field is
 * assigned in onCreateView, so the dialog handlers that read it depend on the view having been
 * created first.
 */
package com.mivitra.UserAccount;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mivitra.talenteducation.AcademyQrCode;
import com.mivitra.talenteducation.MainActivity;
import com.mivitra.talenteducation.PlaystoreActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.net.URLEncoder;

public class UserAccount extends Fragment {

    /**
     * Assigned in onCreateView and null until then, so the dialog callbacks below rely on that
     * call having run.
     */
    public SharedPreferences preferences;
    public TextView academyCodeView, academyNameView, userNameView, emailView, mobileView, addressView, planNameView, planDateView;
    public CircleImageView academyImageView;
    public File academyImageFile;
    /**
     * Sent with the UpdateAccountActivity launch. Because the host activity, not this fragment,
     * starts it, the result goes to the activity's onActivityResult.
     */
    public final int editAccountRequestCode = 10;
    /**
     * Set in onCreateView. VisitingCard reads the same file name from the same folder.
     */
    public String academyImageName = "";

    public UserAccount() {

    }

    /**
     * Asks for confirmation, then opens WhatsApp with a message built from the stored academy
     * name, email, mobile and current code. The message ends with an open "NEW ACADEMY ID : " line
     * for the user to finish before sending.
     */
    public void changeAcademyID()
    {
        new AlertDialog.Builder(getActivity())
                .setTitle("Premium Feature")
                .setMessage("To change academy id you have to pay 200 INR extra and send new alphanumaric academy id. Do you want to proceed ?")
                .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Example: name "ABC", mail "a@b", mobile "123" and code "X1" give "*ABC*",
                // "*a@b*", "Mobile : 123", "ACADEMY ID : X1", then two greeting lines and the open
                // new-id prompt.
                String message="";

                message+="*"+preferences.getString("user_academy_name","")+"*\n";
                message+="*"+preferences.getString("use_mail","")+"*\n";
                message+="Mobile : "+preferences.getString("user_mobile","")+"\n";
                message+="ACADEMY ID : "+preferences.getString("user_code","")+"\n";
                message+="Hello Developer\n";
                message+="Want to change academy id\n";
                message+="NEW ACADEMY ID : ";

                try {
                    PackageManager packageManager = getActivity().getPackageManager();
                    Intent i = new Intent(Intent.ACTION_VIEW);

                    // The text is URL-encoded as UTF-8 so that newlines and asterisks survive in
                    // the query string. The checked encoding exception is absorbed by the catch
                    // below.
                    String url = "https://api.whatsapp.com/send?phone=" + "+915550100000" + "&text=" + URLEncoder.encode(message, "UTF-8");
                    // The target package comes from the "whatsapp" preference and defaults to
                    // com.whatsapp, so only that app can receive the intent.
                    i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
                    i.setData(Uri.parse(url));
                    // If no activity matches, for example because the app is not installed, the
                    // tap does nothing and no message is shown.
                    if (i.resolveActivity(packageManager) != null) {
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton("No", null).show();
    }

    /**
     * Logs out only after a confirmation; "No" simply dismisses the dialog.
     */
    public void logoutButton()
    {
        AlertDialog.Builder myb=new AlertDialog.Builder(getActivity());
        myb.setMessage("Are you sure you want to logout?");
        myb.setCancelable(false);
        myb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences.Editor editor=preferences.edit();
                editor.putBoolean("my_account_session",false);
                // commit writes synchronously, so the session flag is stored as false before
                // MainActivity is started.
                editor.commit();
                Intent intent=new Intent(getActivity(),MainActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // Each setFlags call replaces the whole flag set, so only the last call counts.
                // MainActivity opens as a new task, and the old task, including this screen, is
                // cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });
        myb.setNegativeButton("No",null).show();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds the edit_account item, which onOptionsItemSelected handles. This only runs because
        // onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.edit_account, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_account, container, false);
        setHasOptionsMenu(true);
        preferences =getActivity().getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        academyCodeView = view.findViewById(R.id.academyCodeET);
        academyNameView = view.findViewById(R.id.academyNameET);
        userNameView = view.findViewById(R.id.userNameET);
        emailView = view.findViewById(R.id.emailIdET);
        mobileView = view.findViewById(R.id.mobileNumberET);
        addressView = view.findViewById(R.id.addressET);
        planNameView = view.findViewById(R.id.planNameET);
        planDateView = view.findViewById(R.id.planDateET);
        academyImageView = view.findViewById(R.id.medicineImageIMB);
        academyCodeView.setText(preferences.getString("user_code", ""));
        academyNameView.setText(preferences.getString("user_academy_name", ""));
        userNameView.setText(preferences.getString("user_name", ""));
        emailView.setText(preferences.getString("use_mail", ""));
        mobileView.setText(preferences.getString("user_mobile", ""));
        addressView.setText(preferences.getString("user_academy_address", ""));
        planNameView.setText(preferences.getString("user_plan_name", ""));

        // The defaults apply only when no plan dates are stored. Both ends pass through
        // MyFunctions.formatDateApp and are joined as "start TO end".
        String start_date=preferences.getString("user_plan_start_date", "2000-10-10");
        String end_date=preferences.getString("user_plan_end_date", "2000-01-01");
        planDateView.setText(MyFunctions.formatDateApp(start_date,getActivity()) + " TO " + MyFunctions.formatDateApp(end_date,getActivity()));

        // mkdir creates a single level, so TCMS is made here. The Academy subfolder is not made
        // here, so the image appears only if academy.jpg already exists in it.
        new File(GetPath.MainDir(getActivity()) + "/TCMS").mkdir();
        File dir = new File(GetPath.MainDir(getActivity()) + "/TCMS/Academy");
        academyImageName="academy.jpg";
        academyImageFile=new File(dir,academyImageName);
        if(academyImageFile.exists())
        {
            Bitmap myBitmap = BitmapFactory.decodeFile(academyImageFile.toString());
            if (academyImageFile.exists()) {
                academyImageView.setImageBitmap(myBitmap);
            }

        }

        Button button = view.findViewById(R.id.logoutBT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                logoutButton();

            }
        });

        Button visitingCardBT = view.findViewById(R.id.visitingCardBT);
        visitingCardBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The new instance is not stored. VisitingCard does all its work in its
                // constructor: it renders, saves and shares the card.
                new VisitingCard(getActivity());

            }
        });


        Button academyQRBT = view.findViewById(R.id.academyQRBT);
        academyQRBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the code as it is currently displayed, then opens the QR screen. Both
                // steps happen on every tap.
                String message=academyCodeView.getText().toString();

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", message);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getActivity(),"Academy code copied to clipboard!",Toast.LENGTH_SHORT).show();

                new AcademyQrCode(getActivity());
            }
        });

        Button changeAcademyIDBT = view.findViewById(R.id.changeAcademyIDBT);
        changeAcademyIDBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAcademyID();
            }
        });


        Button getYourOwnappBT = view.findViewById(R.id.getYourOwnappBT);
        getYourOwnappBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PlaystoreActivity.class);
                startActivity(intent);
            }
        });


        return view;


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only edit_account is handled here; every other item falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.edit_account:
                Intent intent = new Intent(getActivity(), UpdateAccountActivity.class);
                getActivity().startActivityForResult(intent, editAccountRequestCode);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
