/*
 * Displays a list of motivational post cards and lets the user share any card as an image.
 * onCreate sets up the preferences and the local academy logo file, then LoadCache shows the last
 * saved server response before GetPostsData fetches fresh posts. A non-empty fetch result
 * overwrites the same preference key and is rendered again, with the container cleared first so
 * cached and fresh cards never stack. Each card is built by addDynamicPosts. Its share button
 * saves the card view to a file and passes it to shareIt through a FileProvider URI.
 */
package com.mivitra.TeacherSocial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostLoad extends AppCompatActivity {
    /**
     * Set in onCreate, but addDynamicPosts and both rendering paths look the container up again by
     * the same id instead of reading this field.
     */
    public LinearLayout broadcastLayout;
    /**
     * Holds the cached server response and the academy name, email and mobile shown on every card;
     * it must be assigned before LoadCache or addDynamicPosts runs.
     */
    public SharedPreferences preferences;
    /**
     * Last parsed value of the response flag, written by both LoadCache and onPostExecute; cards
     * are rendered only when it is true.
     */
    public boolean success;
    public String responseMessage = "";
    /**
     * Academy logo file read by addDynamicPosts for every card; it is assigned in onCreate before
     * LoadCache, since the exists check needs a non-null file.
     */
    public File imageFile;
    public String imageName="";

    /**
     * Builds an ACTION_SEND chooser that carries the image as a stream and the post text as
     * EXTRA_TEXT. The authority string must match a FileProvider declared in the app manifest,
     * otherwise getUriForFile throws and no chooser appears.
     */
    private void shareIt(File files,String msg) {
        Uri uri = FileProvider.getUriForFile(this, "com.mivitra.talenteducation.provider", files);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "TCMS APP");
        shareIntent.putExtra(Intent.EXTRA_TEXT,msg);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }
    /**
     * Renders posts from the last saved response so the screen has content before the network call
     * completes. An empty cache returns early, and any parse error is swallowed, leaving the
     * screen as it was.
     */
    public void LoadCache() {
        String json = preferences.getString("motivational_post_cache", "");
        if (json.length() <= 0)
            return;
        try {
            JSONObject jsonObj = new JSONObject(json);
            success = jsonObj.getBoolean("response");
            responseMessage = jsonObj.getString("message");
            if (success) {

                LinearLayout layout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
                // Clearing first means a later render from onPostExecute replaces these cards
                // instead of adding duplicates.
                layout.removeAllViews();
                // optJSONArray yields null when data is absent, so the length call throws and the
                // catch ends rendering with the layout already emptied.
                JSONArray json_res= jsonObj.optJSONArray("data");
                int len=json_res.length();
                for(int i =0;i<len;i++)
                {
                    JSONObject res=json_res.getJSONObject(i);
                    // The heading is always empty here, matching the empty string onPostExecute
                    // passes.
                    String heading="";
                    String imageUrl=res.optString("image_url");
                    String heading_color=res.optString("heading_color");
                    String mobile_colour=res.optString("mobile_color");
                    String email_color=res.optString("email_color");
                    String message=res.optString("message");
                    addDynamicPosts(heading, imageUrl, heading_color, mobile_colour, email_color,message);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Inflates one post card, fills the contact fields from preferences and the logo from
     * imageFile, wires its share button, starts an asynchronous image load and appends the card to
     * the container.
     */
    public void addDynamicPosts(String heading, String imageUrl,String heading_color ,String mobile_colour,String email_color,String message) {
        LinearLayout broadcastLayout = (LinearLayout)findViewById(R.id.broadcastSmsLayout);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent, so the root's XML layout parameters are dropped and addView
        // below supplies default ones.
        LinearLayout postShareAB = (LinearLayout) inflater.inflate(R.layout.custom_post, null);
        ImageView imageView = (ImageView)postShareAB.findViewById(R.id.imageView11);
        TextView academyNameTV = (TextView)postShareAB.findViewById(R.id.academyNameTextView);
        TextView emailTV =(TextView)postShareAB.findViewById(R.id.emailTextView);
        TextView mobileNoTV =(TextView)postShareAB.findViewById(R.id.mobileNumberTextView);
        CircleImageView academyImgView =(CircleImageView)postShareAB.findViewById(R.id.medicineImageIMB);
        // Cards read the keys user_academy_name, use_mail and user_mobile; an absent key shows an
        // empty field.
        academyNameTV.setText(preferences.getString("user_academy_name",""));
        emailTV.setText(preferences.getString("use_mail", ""));
        mobileNoTV.setText(preferences.getString("user_mobile", ""));
        // The logo is decoded from disk once per card; when the file does not exist the view keeps
        // its layout default image.
        if (imageFile.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(imageFile.toString());
            if (imageFile.exists()) {
                academyImgView.setImageBitmap(bmp);
            }
        }
        TextView Message = (TextView) postShareAB.findViewById(R.id.messageTV);
        Message.setText(message);

        //Share Button
        View shareArea = postShareAB.findViewById(R.id.postShareAB);
        Button shareButton = (Button) postShareAB.findViewById(R.id.shareButton);

        // Share a screenshot of the post together with its message
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The postShareAB area is captured at tap time, so the shared image shows the card
                // as currently drawn, including the picture only if it has finished loading.
                shareImage(PostLoad.this, takeScreenshot(shareArea),Message.getText().toString());
            }
        });

        // The small icon is shown while loading and also replaces images that fail to load, such
        // as an empty or unreachable URL.
        RequestOptions options =new RequestOptions()
                .error(R.drawable.icon_small)
                .placeholder(R.drawable.icon_small)
                .fitCenter();

        // Glide loads asynchronously and is bound to this activity's lifecycle, so the card is
        // added at once and the picture appears later.
        Glide.with(this)
                .load(imageUrl)
                .apply(options)
                .into(imageView);

        broadcastLayout.addView(postShareAB);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_load);
        setTitle("Motivational Post");
        preferences =getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        broadcastLayout =(LinearLayout)findViewById(R.id.broadcastSmsLayout);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        File currentDIr =new File(GetPath.MainDir(getApplicationContext())+"/TCMS/Academy");
        imageName = "academy.jpg";
        imageFile = new File(currentDIr, imageName);

        // Cached posts render synchronously first; the fetch then replaces them if it returns
        // data.
        LoadCache();
        String url = "https://tcms-api.example/API/TCMS_NEW/motivational_post.php";
        new GetPostsData().execute(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){

            case android.R.id.home:
                finish();
                return true;
            // Refresh only clears Glide's disk image cache; it does not refetch the post list.
            case R.id.refresh:
                Toast.makeText(getApplicationContext(),"Cache Cleared",Toast.LENGTH_SHORT).show();
                // Glide requires clearDiskCache to run off the main thread, hence the separate
                // thread, and the toast appears before clearing finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(PostLoad.this).clearDiskCache();//Clear Disk Cache
                    }
                }).start();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the get_posts form fields to the given URL on a background thread, then caches and
     * renders the result on the UI thread.
     */
    public class GetPostsData extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;

        private GetPostsData() {
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            String response = "";
            try {
                // Only strings[0] is used as the target URL.
                MultipartUtility multipart = new MultipartUtility(strings[0], "UTF-8",2000);
                multipart.addFormField("action","get_posts");
                multipart.addFormField("close", "close");
                List<String> resp = multipart.finish();
                // Only the last response line survives the loop, so the JSON must arrive on the
                // final line.
                for (String line : resp) {
                    response =line ;
                }

            } catch (Exception ex) {

                // Notifies user something went wrong
                runOnUiThread(new Runnable()
                {
                    // doInBackground runs off the UI thread, so the toast is posted to it; the
                    // method then returns an empty string, which onPostExecute ignores.
                    public void run()
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return response;
        }

        @Override
        public void onPostExecute(String result)
        {
            // An empty result, from a failure or an empty body, is skipped, so the existing cache
            // and cards stay intact.
            if (result != null && result.length() > 0)
            {
                SharedPreferences.Editor editor=preferences.edit();
                editor.putString("motivational_post_cache", result);
                // commit writes synchronously and before parsing, so even a response whose flag is
                // false becomes the new cache.
                editor.commit();
                try
                {
                    JSONObject jsonObj = new JSONObject(result);
                    success = jsonObj.getBoolean("response");
                    responseMessage = jsonObj.getString("message");
                    if (success) {
                        LinearLayout layout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
                        layout.removeAllViews();
                        JSONArray json_res= jsonObj.optJSONArray("data");
                        int len=json_res.length();
                        for(int i =0;i<len;i++)
                        {
                            JSONObject res=json_res.getJSONObject(i);
                            String image_url=res.optString("image_url");
                            String heading_color=res.optString("heading_color");
                            String mobile_colour=res.optString("mobile_color");
                            String email_color=res.optString("email_color");
                            String message=res.optString("message");
                            addDynamicPosts("", image_url, heading_color, mobile_colour, email_color,message);
                        }
                    }

                }
                catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * Static entry point used by the share button listener; it forwards to the private shareIt of
     * the given activity.
     */
    public static void shareImage(PostLoad activity, File image,String msg)
    {
        activity.shareIt(image,msg);
    }

    /**
     * Writes the bitmap to the fixed file share.png under the TCMS directory, overwriting the
     * previous share each time. mkdir creates only that last directory level. The data is encoded
     * as JPEG at quality 100; on an I/O error the failure is only logged and the File is still
     * returned.
     */
    public File saveBitmap(Bitmap bitmap) {
        File imagePath = new File(GetPath.MainDir(getApplicationContext())+"/TCMS");
        imagePath.mkdir();
        File imageFile = new File(imagePath + "/share.png");
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
        return imageFile;
    }

    /**
     * Enables the view's drawing cache and saves the cached bitmap of the view as it is currently
     * drawn.
     */
    public File takeScreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        File imgFile = saveBitmap(v.getDrawingCache());
        return imgFile;
    }
}
