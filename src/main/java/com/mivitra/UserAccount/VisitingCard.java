/*
 * Renders the academy's visiting card from stored profile data and shares it as a JPEG, all inside
 * the constructor. It inflates custom_visiting_card, fills the texts from the same preference keys
 * UserAccount shows, and takes the image from TCMS/Academy/academy.jpg. It then measures and draws
 * the layout into a bitmap, writes it to TCMS/Academy/VisitingCard.jpg and opens a share chooser.
 * Each construction overwrites the previous card file.
 */
package com.mivitra.UserAccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;

import java.io.File;
import java.io.FileOutputStream;

public class VisitingCard {

    public SharedPreferences preferences;
    public String academyName = "", mobileNumber = "";
    public File cardFile;
    public Bitmap cardBitmap;

    /**
     * The context must be able to start activities. UserAccount passes its host activity.
     */
    public VisitingCard(Context mainActivity) {

        preferences = mainActivity.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        academyName = preferences.getString("user_academy_name", "");
        mobileNumber = preferences.getString("user_mobile", "");

        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(mainActivity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the view is never attached to a window and has to be
        // measured and laid out by hand below.
        View customView = inflater.inflate(R.layout.custom_visiting_card, null);

        LinearLayout lll = customView.findViewById(R.id.lll);

        ImageView academyImageView = customView.findViewById(R.id.academyImageView);
        File dir = new File(GetPath.MainDir(mainActivity) + "/TCMS/Academy");
        File academyImageFile = new File(dir, "academy.jpg");
        if (academyImageFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(academyImageFile.toString());
            if (academyImageFile.exists()) {
                academyImageView.setImageBitmap(myBitmap);
            }
        }

        TextView academyTextView=customView.findViewById(R.id.academyTextView);
        academyTextView.setText(academyName);

        TextView userNameTextView=customView.findViewById(R.id.userNameTextView);
        userNameTextView.setText(preferences.getString("user_name",""));

        TextView mobileMainTextView=customView.findViewById(R.id.mobileMainTextView);
        mobileMainTextView.setText(mobileNumber);

        TextView emailAddressTextView=customView.findViewById(R.id.emailAddressTextView);
        emailAddressTextView.setText(preferences.getString("use_mail", ""));

        TextView addressTextView=customView.findViewById(R.id.addressTextView);
        addressTextView.setText(preferences.getString("user_academy_address",""));


        lll.setDrawingCacheEnabled(true);
        // UNSPECIFIED lets lll take its natural content size. For example, content measuring 600
        // by 350 gives a 600 by 350 bitmap using 4 bytes per pixel.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        lll.measure(widthMeasureSpec, heightMeasureSpec);
        // Layout gives the children their positions; without it, drawing to the canvas would not
        // place them.
        lll.layout(0, 0, lll.getMeasuredWidth(), lll.getMeasuredHeight());
        lll.buildDrawingCache(true);
        System.out.println("CARDSIZE " + lll.getMeasuredWidth() + " " + lll.getMeasuredHeight());
        // createBitmap throws if either measured dimension is zero, for example when the layout
        // has no content.
        Bitmap b = Bitmap.createBitmap(lll.getMeasuredWidth(), lll.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        lll.draw(c);
        cardBitmap=b;

        try {
            File folder = new File(GetPath.MainDir(mainActivity) + "/TCMS/Academy");
            // mkdir creates only the last level, so it relies on TCMS already existing, which
            // UserAccount ensures.
            folder.mkdir();
            cardFile = new File(folder, "VisitingCard.jpg");
            FileOutputStream fileOutput = new FileOutputStream(cardFile);
            // Quality 100 keeps JPEG loss as low as possible. Any failure while writing is printed
            // and skipped, and the close calls are then not reached.
            cardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput);
            fileOutput.flush();
            fileOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // cardFile is assigned before the stream opens, so it is non-null here even if writing
        // failed. The existence check then decides whether anything is shared.
        if (cardFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri fileUri;
            // From Android N onward, file URIs cannot be passed to other apps, so a content URI is
            // built through the FileProvider with this authority. Older versions use the plain
            // file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(mainActivity, "com.mivitra.talenteducation.provider", cardFile);
            } else {
                fileUri = Uri.fromFile(cardFile);
            }

            if (cardFile.exists()) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Visiting Card");
                intent.putExtra(Intent.EXTRA_TEXT, "My Visiting Card");
                // The chooser lets the user pick the receiving app, with "Share File" as its
                // title.
                mainActivity.startActivity(Intent.createChooser(intent, "Share File"));
            }
        }


    }
}
