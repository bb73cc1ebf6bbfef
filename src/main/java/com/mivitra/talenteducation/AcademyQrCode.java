/*
 * Builds a shareable academy card image and opens a share chooser for it, all inside the
 * constructor. The academy name, code and mobile number come from shared preferences. They are
 * placed into an inflated, unattached layout together with an optional logo from disk and a QR
 * code that encodes the academy code. The layout is then measured, drawn to a bitmap and saved as
 * a JPEG, and that file is shared through ACTION_SEND. The bitmap and file stay in public fields
 * after construction.
 */
package com.mivitra.talenteducation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.mivitra.util.GetPath;

import java.io.File;
import java.io.FileOutputStream;

public class AcademyQrCode  {

    public String academyName="";
    public String academyCode="";
    public String mobileNumber="";
    public SharedPreferences preferences;
    public Bitmap cardBitmap;
    public File cardFile;

    /**
     * Creating an instance immediately starts the share flow, so callers need a context that can
     * start activities.
     */
    public AcademyQrCode(Context context){
        preferences = context.getSharedPreferences(
                "TuitionClassManagementSystem", Context.MODE_PRIVATE);
        academyName=preferences.getString("user_academy_name","");
        academyCode=preferences.getString("user_code","");
        mobileNumber=preferences.getString("user_mobile","");
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.custom_academy_qr,null);
        LinearLayout mainLL=layout.findViewById(R.id.lll);
        ImageView academyImageView=(ImageView)layout.findViewById(R.id.academyImageView2);
        // The logo is optional: when academy.jpg is missing, the ImageView keeps whatever the
        // layout gives it.
        File dir = new File(GetPath.MainDir(context) + "/TCMS/Academy");
        File file = new File(dir, "academy.jpg");

        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.toString());
            if (file.exists()) {
                academyImageView.setImageBitmap(bmp);
            }
        }

        TextView academyNameTV=(TextView)layout.findViewById(R.id.academyTextView);
        academyNameTV.setText(academyName);
        TextView mobileTV=layout.findViewById(R.id.mobileMainTextView);
        mobileTV.setText("Contact No. : "+mobileNumber);
        ImageView qrCodeImageView=(ImageView)layout.findViewById(R.id.qrcodeImageView);
        QRCodeWriter writer = new QRCodeWriter();

        try {
            // ZXing returns a 512 by 512 module matrix. Each true cell is painted black and each
            // false cell white, one pixel per cell, into an RGB_565 bitmap; that format has no
            // alpha, which suits the opaque QR image.
            BitMatrix bitMatrix = writer.encode(academyCode, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            qrCodeImageView.setImageBitmap(bmp);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        TextView codeTV=layout.findViewById(R.id.codeTextView);
        codeTV.setText(academyCode);
        mainLL.setDrawingCacheEnabled(true);

        // The layout was inflated with no parent, so it has no size yet. Measuring with
        // UNSPECIFIED lets it take its natural size, and layout() must run before draw() or
        // nothing would be positioned.
        mainLL.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mainLL.layout(0,0,mainLL.getMeasuredWidth(),mainLL.getMeasuredHeight());
        mainLL.buildDrawingCache(true);
        // ARGB_8888 keeps full colour for the card. Drawing the view onto a canvas backed by this
        // bitmap produces the image that is saved.
        Bitmap b = Bitmap.createBitmap(mainLL.getMeasuredWidth(), mainLL.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        mainLL.draw(c);

        cardBitmap=b;
        // sending screen shot image
        try {

            // The same Academy folder as the logo is used; mkdirs creates it when missing.
            File cardDir = new File(GetPath.MainDir(context)+"/TCMS/Academy");
            cardDir.mkdirs();
            cardFile = new File(cardDir, "AcademyQrCode.jpg");
            FileOutputStream fos = new FileOutputStream(cardFile);
            // JPEG at quality 100 overwrites any earlier AcademyQrCode.jpg. Write errors are only
            // printed, so the share step below depends on the file existing.
            cardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cardFile.exists()) {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            Uri photoUri=null;
            // From API 24 onward a content URI from FileProvider is needed to hand the file to
            // another app; older versions accept a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(context,
                        "com.mivitra.talenteducation.provider",
                        cardFile);
            } else {
                photoUri=Uri.fromFile(cardFile);
            }

            if (cardFile.exists()) {
                // The image goes in EXTRA_STREAM, while the subject and text carry the academy
                // name and code alongside it.
                intentShareFile.setType("image/*");
                intentShareFile.putExtra(Intent.EXTRA_STREAM, photoUri);
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT,
                        "ACADEMY QR CODE");
                intentShareFile.putExtra(Intent.EXTRA_TEXT, "Academy Name : "+academyName+"\n"+"Academy Code : "+academyCode+"\nDownload TCMS APP https://play.google.com/store/apps/details?id=com.mivitra.talenteducation \nLogin with academy code, student id and DOB in student section");

                context.startActivity(Intent.createChooser(intentShareFile, "Share File"));
            }
        }

    }
}
