/*
 * Shows five slider images and lets the user replace any one of them with a cropped, compressed
 * photo uploaded to the server. onCreate binds the image views and calls LoadImages, which builds
 * each image URL from the academy id and a per-slot version number stored in shared preferences. A
 * slot's click handler records the target file name and a proposed version string, then opens the
 * cropper; onActivityResult hands the cropped file to sliderPicture, which compresses it and
 * starts UpdateSlider. UpdateSlider reads the fileName, sliderCode, academyId and pictureFile
 * fields, so a slot handler must run before each upload. On success it saves the server's version
 * string and reloads the images.
 */
package com.mivitra.talenteducation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.util.CompressFile;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class SliderActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; LoadImages writes into all five, so it must not run before they are set.
     */
    public ImageView slider1View,slider2View,slider3View,slider4View,slider5View;
    public SharedPreferences prefs;
    /**
     * Set by sliderPicture and read by the background upload as the file part.
     */
    public File pictureFile;
    public String emptyText = "";
    public boolean uploadSuccess;
    // Version counters of the five slider images, stored as "v1:v2:v3:v4:v5"
    public String savedSliderCode = "0:0:0:0:0";
    public int slider1Version = 0;
    public int slider2Version = 0;
    public int slider3Version = 0;
    public int slider4Version = 0;
    public int slider5Version = 0;
    public String academyId = "";
    /**
     * Amount added to one slot's version when a new image for that slot is chosen.
     */
    public final int defaultCount = 1;
    /**
     * Version string proposed to the server for the next upload, built by the slot handlers; for
     * example, with versions 2:0:0:0:0, tapping slot 3 gives "2:0:1:0:0".
     */
    public String sliderCode = "0:0:0:0:0";
    public String fileName = "";
    public String message = "";
    /**
     * Reads the academy id and stored version string, picks each slot's URL from its version, and
     * loads it with Glide using that version as the cache signature.
     */
    public void LoadImages (){
        academyId = prefs.getString("user_code","");

        savedSliderCode = prefs.getString("user_slider_code","0:0:0:0:0");
        // The stored string must hold five colon-separated integers; fewer parts throw
        // ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
        String[] sliderCodes = savedSliderCode.split(":");
        slider1Version = Integer.parseInt(sliderCodes[0]);
        slider2Version = Integer.parseInt(sliderCodes[1]);
        slider3Version = Integer.parseInt(sliderCodes[2]);
        slider4Version = Integer.parseInt(sliderCodes[3]);
        slider5Version = Integer.parseInt(sliderCodes[4]);

        String renderedSlider1 = "";
        // Version 0 selects the shared default image path; any positive version selects the path
        // under this academy's id.
        if(slider1Version > 0)
            renderedSlider1 = "https://academy-host.example/API/ACADEMY_DATA/" + academyId + "/SLIDER/slider1.jpg";
        else
            renderedSlider1 = "https://academy-host.example/API/ACADEMY_DATA/SLIDER/slider1.jpg";

        // The signature is the version text, for example "3", so after a version change Glide
        // treats the same URL as a new cache entry and downloads it again instead of showing the
        // cached image.
        Glide.with(this).load(renderedSlider1).apply(new RequestOptions().fitCenter().signature(new ObjectKey(slider1Version + ""))).into(slider1View);

        String renderedSlider2 = "";
        if(slider2Version > 0)
            renderedSlider2 = "https://academy-host.example/API/ACADEMY_DATA/" + academyId + "/SLIDER/slider2.jpg";
        else
            renderedSlider2 = "https://academy-host.example/API/ACADEMY_DATA/SLIDER/slider2.jpg";

        Glide.with(this).load(renderedSlider2).apply(new RequestOptions().fitCenter().signature(new ObjectKey(slider2Version + ""))).into(slider2View);

        String renderedSlider3 = "";
        if(slider3Version > 0)
            renderedSlider3 = "https://academy-host.example/API/ACADEMY_DATA/" + academyId + "/SLIDER/slider3.jpg";
        else
            renderedSlider3 = "https://academy-host.example/API/ACADEMY_DATA/SLIDER/slider3.jpg";

        Glide.with(this).load(renderedSlider3).apply(new RequestOptions().fitCenter().signature(new ObjectKey(slider3Version + ""))).into(slider3View);

        String renderedSlider4 = "";
        if(slider4Version > 0)
            renderedSlider4 = "https://academy-host.example/API/ACADEMY_DATA/" + academyId + "/SLIDER/slider4.jpg";
        else
            renderedSlider4 = "https://academy-host.example/API/ACADEMY_DATA/SLIDER/slider4.jpg";

        Glide.with(this).load(renderedSlider4).apply(new RequestOptions().fitCenter().signature(new ObjectKey(slider4Version + ""))).into(slider4View);

        String renderedSlider5 = "";
        if(slider5Version > 0)
            renderedSlider5 = "https://academy-host.example/API/ACADEMY_DATA/" + academyId + "/SLIDER/slider5.jpg";
        else
            renderedSlider5 = "https://academy-host.example/API/ACADEMY_DATA/SLIDER/slider5.jpg";

        Glide.with(this).load(renderedSlider5).apply(new RequestOptions().fitCenter().signature(new ObjectKey(slider5Version + ""))).into(slider5View);
    }

    /**
     * Takes a View, so it fits use as a layout click handler; it bumps only this slot's version in
     * sliderCode and keeps the other four as loaded, and the other four handlers follow the same
     * pattern for their own slot.
     */
    public void Slider1( View view){
        fileName = "slider1.jpg";
        sliderCode = (slider1Version+defaultCount)+":"+slider2Version+":"+slider3Version+":"+slider4Version+":"+slider5Version;
        TakePicture();
    }
    public void Slider2( View view){
        fileName = "slider2.jpg";
        sliderCode = (slider1Version)+":"+(slider2Version+defaultCount)+":"+slider3Version+":"+slider4Version+":"+slider5Version;
        TakePicture();
    }
    public void Slider3( View view){
        fileName = "slider3.jpg";
        sliderCode = (slider1Version)+":"+(slider2Version)+":"+(slider3Version+defaultCount)+":"+slider4Version+":"+slider5Version;
        TakePicture();
    }
    public void Slider4( View view){
        fileName = "slider4.jpg";
        sliderCode = (slider1Version)+":"+(slider2Version)+":"+(slider3Version)+":"+(slider4Version+defaultCount)+":"+slider5Version;
        TakePicture();
    }
    public void Slider5( View view){
        fileName = "slider5.jpg";
        sliderCode = (slider1Version)+":"+(slider2Version)+":"+(slider3Version)+":"+(slider4Version)+":"+(slider5Version+defaultCount);
        TakePicture();
    }

    private static final int REQUEST_EXTERNAL_STORAGE =2;
    private static String[] PERMISSIONS_STORAGE ={ Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Opens the cropper with guidelines shown; its result comes back to onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void TakePicture (){
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only cropper results are handled; on cancel or error no upload starts, and fileName and
        // sliderCode keep the values set by the last slot handler.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                String picUri = resultUri.toString();
                Log.d("picUri",picUri);
                // The cropped image is read from the URI's path and passed straight to the upload
                // step.
                File pictureFile = new File(resultUri.getPath());
                sliderPicture(pictureFile);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Returns HomeFragment.RESULT_CODE to the launching screen; the up button below does the
        // same.
        setResult(HomeFragment.RESULT_CODE,data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);

        // The same preferences file that StudentIDSettings uses.
        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);


        try{
            // getSupportActionBar can return null when the theme has no action bar; that case is
            // caught and logged.
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch(NullPointerException e){
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        this.setTitle("Image Slider");


        slider1View = (ImageView) (findViewById(R.id.slider1ImageView));
        slider2View = (ImageView) (findViewById(R.id.slider2ImageView));
        slider3View = (ImageView) (findViewById(R.id.slider3ImageView));
        slider4View = (ImageView) (findViewById(R.id.slider4ImageView));
        slider5View = (ImageView) (findViewById(R.id.slider5ImageView));

        // Runs only after all five views are bound.
        LoadImages();


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Intent data = new Intent();
                setResult(HomeFragment.RESULT_CODE,data);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Keeps the file in a field for the background task, then compresses it by path; if
     * compression throws, the upload still starts with the file as it is.
     */
    public void sliderPicture(File uploadingFile){

        pictureFile = uploadingFile;

        CompressFile cf = null;
        try{
            cf = new CompressFile(getApplicationContext());
            cf.compressImageFile(pictureFile.toString());
        }
        catch(Exception ex){

        }

        new UpdateSlider().execute("https://academy-host.example/API/TCMS_NEW/slider_update.php");
    }
    /**
     * Shows a blocking progress dialog, posts a multipart form in the background, parses the
     * response as JSON, and on success stores the returned version string and reloads the images.
     */
    public class UpdateSlider extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;


        @SuppressWarnings("deprecation")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SliderActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it while the upload is running.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        public JSONObject doInBackground(String... inUrl) {
            JSONObject jObject = null;
            String charset = "UTF-8";
            try {
                // Sends the action, file name, academy id and proposed version as form fields,
                // then the image, then a closing field; finish returns the response as lines.
                MultipartUtility multipart = new MultipartUtility(inUrl[0], charset);

                String data = "";
                multipart.addFormField("action", "update_slider");
                multipart.addFormField("file_name", fileName);
                multipart.addFormField("academy_id", academyId);
                multipart.addFormField("slider_code", sliderCode);

                multipart.addFilePart("uploaded_file", pictureFile);

                multipart.addFormField("close", "close");

                List<String> response = multipart.finish();

                // The last line of the response holds the JSON result
                for (String line : response) {
                    // Each pass overwrites data, so only the last line is kept; with no lines data
                    // stays "" and JSONObject throws, which ends up in the catch below.
                    data = line;
                    Log.v("rht", "Line : " + line);
                }
                jObject = new JSONObject(data);
            } catch (Exception ex) {
                Log.e("rht", "" + ex);
                // doInBackground runs off the UI thread, so the dialog and toast are posted to it;
                // jObject stays null, which makes onPostExecute skip its work.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return jObject;
        }
        @Override
        public void onPostExecute(JSONObject jObject){
            // Null means the error path has already dismissed the dialog and shown the message.
            if(jObject != null){
                pDialog.cancel();
                try{
                    // Expects the keys response, message and slider_code; a missing key throws
                    // JSONException, which is swallowed after the dialog is already cancelled.
                    uploadSuccess = jObject.getBoolean("response");
                    message = jObject.getString("message");
                    if(uploadSuccess){

                        SharedPreferences.Editor editor = prefs.edit();
                        // Stores the server's slider_code, not the local sliderCode, so the server
                        // decides the versions that LoadImages then reads.
                        editor.putString("user_slider_code", jObject.getString("slider_code"));
                        editor.commit();

                        LoadImages();

                        Toast.makeText(getApplicationContext(),"Image Updated Successfully. I will take some to update.", Toast.LENGTH_LONG).show();
                    }
                }
                catch(Exception ex){
                }
            }
        }
    }
}
