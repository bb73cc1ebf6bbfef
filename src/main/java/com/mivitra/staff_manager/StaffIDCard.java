/*
 * Gathers the card's content from three places: the staff row from StaffDetailsDbAdapter, the
 * academy name, address and mobile from shared preferences, and three optional images under the
 * app's main directory. It then adds a QR image, renders the inflated layout into a bitmap and
 * writes it as a JPEG. The file is shared through a content URI on Android N and later and through
 * a plain file URI before that. If writing the file fails, the constructor returns without
 * sharing.
 */
package com.mivitra.staff_manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.io.FileOutputStream;

/**
 * All work happens in the constructor, as in AcademyQrCode: the staff member's card is drawn
 * offscreen from custom_student_idcard (rows that only fit students are hidden), saved as
 * TCMS/Staff Pics/StaffCard.jpg and shared. The QR code holds the staff id, which the QR staff
 * search looks up. The context must be an Activity.
 */
public class StaffIDCard {

    public StaffIDCard(Context context, String staffId) {
        SharedPreferences preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_student_idcard, null);
        LinearLayout mainLL = layout.findViewById(R.id.lll);
        // Rows 2, 4, 5 and 6 are hidden. GONE also removes their space, so the measured card is
        // shorter than the full layout.
        layout.findViewById(R.id.idcardRow2).setVisibility(View.GONE);
        layout.findViewById(R.id.idcardRow4).setVisibility(View.GONE);
        layout.findViewById(R.id.idcardRow5).setVisibility(View.GONE);
        layout.findViewById(R.id.idcardRow6).setVisibility(View.GONE);

        // This stays empty when no staff row matches. The card then shows only the id, the academy
        // details and the images, and the share text ends with an empty name.
        String staffName = "";
        StaffDetailsDbAdapter db = new StaffDetailsDbAdapter(context);
        db.open();
        Cursor c = db.showStaffDetails(staffId);
        // Only the first matching row is read.
        if (c.moveToFirst()) {
            staffName = c.getString(c.getColumnIndex("staff_name"));
            ((TextView) layout.findViewById(R.id.nameTextView)).setText(staffName);
            ((TextView) layout.findViewById(R.id.parentTextView)).setText(c.getString(c.getColumnIndex("staff_guardian_name")));
            ((TextView) layout.findViewById(R.id.addressTextView)).setText(c.getString(c.getColumnIndex("staff_address")));
            ((TextView) layout.findViewById(R.id.mobileTextView)).setText(c.getString(c.getColumnIndex("staff_mobile")));
            ((TextView) layout.findViewById(R.id.startDateTextView)).setText(c.getString(c.getColumnIndex("staff_type"))
                    + "\nJoining Date : " + MyFunctions.formatDateApp(c.getString(c.getColumnIndex("staff_start_date")), context));
        }
        // The staff type and joining date share one text view, separated by a newline, so no
        // separate date row is needed.
        db.close();
        ((TextView) layout.findViewById(R.id.idTextView)).setText(staffId);
        ((TextView) layout.findViewById(R.id.academyTextView)).setText(preferences.getString("user_academy_name", ""));
        ((TextView) layout.findViewById(R.id.addressMainTextView)).setText(preferences.getString("user_academy_address", ""));
        ((TextView) layout.findViewById(R.id.mobileMainTextView)).setText("Contact No. : " + preferences.getString("user_mobile", ""));

        String mainDir = GetPath.MainDir(context) + "/TCMS";
        // Each image is set only when its file exists; a missing logo, signature or photo leaves
        // whatever the layout defines.
        setImage(layout, R.id.academyImageView, new File(mainDir + "/Academy", "academy.jpg"));
        setImage(layout, R.id.signatureImageView, new File(mainDir + "/Academy", "sign.png"));
        setImage(layout, R.id.studentImageView, new File(mainDir + "/Staff Pics", staffId + ".jpg"));

        try {
            // ZXing returns a 512 by 512 matrix. Each true cell becomes a black pixel and each
            // false one white. An encoding failure is only logged, which leaves the QR view as the
            // layout defines it.
            BitMatrix bitMatrix = new QRCodeWriter().encode(staffId, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 is enough because only black and white are drawn, and it uses half the
            // memory of ARGB_8888.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ((ImageView) layout.findViewById(R.id.qrcodeImageView)).setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Not attached to a window, so it is measured and laid out by hand before drawing.
        mainLL.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With UNSPECIFIED specs the card takes its natural content size, and the bitmap below is
        // exactly that many pixels.
        mainLL.layout(0, 0, mainLL.getMeasuredWidth(), mainLL.getMeasuredHeight());
        Bitmap cardBitmap = Bitmap.createBitmap(mainLL.getMeasuredWidth(), mainLL.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        mainLL.draw(new Canvas(cardBitmap));

        File cardDir = new File(mainDir + "/Staff Pics");
        // This creates TCMS/Staff Pics when it is missing. Every call writes the same file name,
        // so only the latest card is kept.
        cardDir.mkdirs();
        File cardFile = new File(cardDir, "StaffCard.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(cardFile);
            // Quality 100 keeps the JPEG as close to the drawn bitmap as the format allows.
            cardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Uri photoUri;
        // From Android N a file URI handed to another app throws FileUriExposedException, so the
        // file goes through a FileProvider. Its authority string must match the provider declared
        // in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(context, "com.mivitra.talenteducation.provider", cardFile);
        } else {
            photoUri = Uri.fromFile(cardFile);
        }
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        intentShareFile.setType("image/*");
        intentShareFile.putExtra(Intent.EXTRA_STREAM, photoUri);
        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "STAFF ID CARD");
        intentShareFile.putExtra(Intent.EXTRA_TEXT, "Staff ID : " + staffId + "\nName : " + staffName);
        // The read grant lets the receiving app open the content URI.
        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // startActivity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws, which
        // is why the context must be an Activity.
        context.startActivity(Intent.createChooser(intentShareFile, "Share File"));
    }

    /**
     * Decodes the file at full size and does nothing when the file is missing.
     */
    private static void setImage(View layout, int viewId, File file) {
        if (file.exists()) {
            ((ImageView) layout.findViewById(viewId)).setImageBitmap(BitmapFactory.decodeFile(file.toString()));
        }
    }
}
