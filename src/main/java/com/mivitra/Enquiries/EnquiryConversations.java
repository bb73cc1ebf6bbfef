/*
 * Shows and extends the saved conversation for one enquiry, whose id arrives in the ENQUIRY_ID
 * extra. LoadData reads the enquiry's rows through EnquiryConversationRegisterDbAdapter off the
 * main thread and draws each one as a text or audio bubble. New text is sent by tapping the
 * message field's right-hand icon. New audio comes from the hold-to-record view, which writes a
 * file under the enquiry's attachment folder. Both kinds insert a row first and then append a
 * bubble. recorder is shared between the record callbacks and onDestroy, and each path that ends a
 * recording releases it and sets it back to null.
 */
package com.mivitra.Enquiries;

import android.Manifest;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordClickListener;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.mivitra.db.EnquiryConversationRegisterDbAdapter;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.talenteducation.BaseActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class EnquiryConversations extends BaseActivity {

    public LinearLayout broadcastLayout;
    public EditText messageEditText;
    public SharedPreferences prefs;

    /**
     * Rows read by LoadData. The list is cleared at the start of each load.
     */
    public ArrayList<BroadcastMessageListModel> conversations = new ArrayList<BroadcastMessageListModel>();

    public MediaRecorder recorder;
    public MediaPlayer player;
    private ScrollView scrollView;

    /**
     * Path of the file that the current or last recording writes to. addAudio saves it as the
     * message.
     */
    public String recordingPath = "";
    public String enquiryId;

    /**
     * False until a bubble is drawn. The first bubble clears the list's starting views, and later
     * bubbles are appended.
     */
    public boolean conversationsShown = false;

    /**
     * Static wrapper that formats a duration with the given activity's formatter.
     */
    public static String formatDuration(EnquiryConversations context,long duration) {
        return context.getHumanTimeText(duration);
    }
    /**
     * Prints whole minutes and leftover seconds, each padded to two digits. For example, 125000 ms
     * gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not wrapped into hours,
     * so 100 minutes prints "100:00".
     */
    private String getHumanTimeText(long milliseconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        );
    }

    /**
     * Saves the finished recording as an AUDIO row from ADMIN whose message is the file path, then
     * shows it. The bubble label gets the id returned by insertData, narrowed to int.
     */
    public void addAudio()
    {
        EnquiryConversationRegisterDbAdapter enquiryRegisterDbAdapter = new EnquiryConversationRegisterDbAdapter(this);
        enquiryRegisterDbAdapter.open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("enquiry_id", enquiryId);
        initialValues.put("message", recordingPath);
        initialValues.put("message_from", "ADMIN");
        initialValues.put("message_type", "AUDIO");
        initialValues.put("added_datetime", MyFunctions.getDateTime());
        int id = (int) enquiryRegisterDbAdapter.insertData(initialValues);
        enquiryRegisterDbAdapter.close();

        // With no earlier bubbles the list still holds its starting views, and they are removed
        // once here.
        if(!conversationsShown)
        {
            LinearLayout ll = (LinearLayout) findViewById(R.id.conversationsLayout);
            ll.removeAllViews();
            conversationsShown = true;
        }

        addDynamicAudio(id + "", recordingPath, MyFunctions.getDateTime());
    }

    /**
     * Saves the field's text as a TEXT row from ADMIN, shows it and empties the field. The field
     * is read once for the row and once for the bubble, and it is cleared only after both reads,
     * so the two match.
     */
    public void addConversation()
    {
        EnquiryConversationRegisterDbAdapter enquiryRegisterDbAdapter = new EnquiryConversationRegisterDbAdapter(this);
        enquiryRegisterDbAdapter.open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("enquiry_id", enquiryId);
        initialValues.put("message", messageEditText.getText().toString());
        initialValues.put("message_from", "ADMIN");
        initialValues.put("message_type", "TEXT");
        initialValues.put("added_datetime", MyFunctions.getDateTime());
        int id = (int) enquiryRegisterDbAdapter.insertData(initialValues);
        enquiryRegisterDbAdapter.close();

        if(!conversationsShown)
        {
            LinearLayout ll = (LinearLayout) findViewById(R.id.conversationsLayout);
            ll.removeAllViews();
            conversationsShown = true;
        }

        addDynamicText(id + "", messageEditText.getText().toString(), MyFunctions.getDateTime());
        messageEditText.setText("");
    }

    /**
     * Appends an audio bubble. The message text is the recording's file path, and the play button
     * reads that path back from the bubble's text view.
     */
    public void addDynamicAudio(String idTV, String messageTV, String datetimeTV) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.conversationsLayout);

        LayoutInflater inflater =getLayoutInflater();
        final LinearLayout v = (LinearLayout) inflater.inflate(R.layout.custom_audio_conversation, null);

        TextView idTVLabel = (TextView) v.findViewById(R.id.idTV);
        idTVLabel.setText(idTV);

        TextView conversationDateTV = v.findViewById(R.id.conversationDateTV);
        conversationDateTV.setText(MyFunctions.formatDateTimeApp(datetimeTV, getApplicationContext()));

        TextView textConversationTV = v.findViewById(R.id.textConversationTV);
        textConversationTV.setText(messageTV);

        Button playButton = v.findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one clip plays at a time: any earlier player is stopped and released before
                // a new one is made.
                if(player != null) {
                    player.stop();
                    player.release();
                }

                File mFile1 = new File(textConversationTV.getText().toString());

                try {
                    player = new MediaPlayer();
                    // prepare runs on the main thread and blocks until the file is ready. A
                    // missing or unreadable file is only logged, and nothing plays.
                    player.setDataSource(mFile1.toString());
                    player.prepare();
                    player.start();

                } catch (final Exception e) {
                    Log.i("SUKHPAL", e.toString());
                }
            }
        });

        layout.addView(v);
        scrollView.scrollTo(0, -20);
    }

    /**
     * Appends a text bubble showing the message and its time, formatted by
     * MyFunctions.formatDateTimeApp.
     */
    public void addDynamicText(String idTV, String messageTV, String datetimeTV) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.conversationsLayout);

        LayoutInflater inflater =getLayoutInflater();
        final LinearLayout v = (LinearLayout) inflater.inflate(R.layout.custom_text_conversation, null);

        TextView idTVLabel = (TextView) v.findViewById(R.id.idTV);
        idTVLabel.setText(idTV);

        TextView conversationDateTV = v.findViewById(R.id.conversationDateTV);
        conversationDateTV.setText(MyFunctions.formatDateTimeApp(datetimeTV, getApplicationContext()));

        TextView textConversationTV = v.findViewById(R.id.textConversationTV);
        textConversationTV.setText(messageTV);

        layout.addView(v);
        scrollView.scrollTo(0, -50);
    }

    /**
     * Stops and releases a recording that is not kept (slid away or under a second). stop() throws
     * when no audio has been captured yet, which is usual this early, so the release goes on.
     */
    public void discardRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
            }
            recorder.release();
            // Clearing the field lets onFinish and onDestroy skip a recording that was already
            // thrown away.
            recorder = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enqiry_conversations);

        // ENQUIRY_ID is optional here; when it is missing, enquiryId stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enquiryId = bundle.getString("ENQUIRY_ID");
        }

        setTitle("Enquiry Conversation");

        scrollView = findViewById(R.id.scrollView);

        RecordView recordView = (RecordView) findViewById(R.id.record_view);
        RecordButton recordButton = (RecordButton) findViewById(R.id.record_button);

        recordButton.setRecordView(recordView);
        recordButton.setOnRecordClickListener(new OnRecordClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("RecordButton", "RECORD BUTTON CLICKED");
            }
        });

        recordView.setCancelBounds(8f);
        recordView.setSmallMicColor(Color.parseColor("#c2185b"));
        // A recording shorter than a second is not finished; it is reported to onLessThanSecond
        // instead.
        recordView.setLessThanSecondAllowed(false);
        recordView.setSlideToCancelText("Slide To Cancel");
        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                //Start Recording..
                if (ContextCompat.checkSelfPermission(EnquiryConversations.this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Without microphone permission, this only asks for it with request code 103
                    // and starts nothing. recorder stays null, so onFinish skips saving.
                    ActivityCompat.requestPermissions(EnquiryConversations.this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            103);
                } else {

                    // mkdir creates a single level, so TCMS and Enquiry_Attach have to be made
                    // before the per-enquiry folder inside them.
                    new File(GetPath.MainDir(getApplicationContext()) + "/TCMS").mkdir();
                    File dir = new File(GetPath.MainDir(getApplicationContext()) + "/TCMS/Enquiry_Attach");
                    dir.mkdir();

                    dir = new File(GetPath.MainDir(getApplicationContext()) + "/TCMS/Enquiry_Attach/" + enquiryId);
                    dir.mkdir();

                    Date currentTime = new Date();
                    // Hyphens in the time keep colons out of the file name. Two recordings started
                    // for one enquiry in the same second share one name.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                    String recordingName = formatter.format(currentTime) + ".mp3";

                    File mFile1 = new File(dir, recordingName);

                    recordingPath = mFile1.toString();

                    // The text field is hidden while recording, and every ending callback shows it
                    // again.
                    messageEditText.setVisibility(View.GONE);
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(mFile1.toString());
                    try {
                        recorder.prepare();
                        recorder.start();
                    } catch (IOException e) {
                        Log.e("SUKHPAL", "prepare() failed " + e);
                        // Nothing is recording, so onFinish has nothing to stop or save.
                        recorder.release();
                        recorder = null;
                    }
                }
            }

            @Override
            public void onCancel() {
                //On Swipe To Cancel
                messageEditText.setVisibility(View.VISIBLE);
                discardRecording();
            }

            @Override
            public void onFinish(long recordTime) {
                //Stop Recording..
                formatDuration(EnquiryConversations.this, recordTime);

                messageEditText.setVisibility(View.VISIBLE);

                // The recording is kept only when permission is still granted and a recorder
                // exists. If prepare failed or permission was just requested, nothing is stopped
                // or saved.
                if (ContextCompat.checkSelfPermission(EnquiryConversations.this,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && recorder != null) {
                    // stop comes before addAudio so that the file is finished when its path is
                    // saved and shown.
                    recorder.stop();
                    recorder.release();
                    recorder = null;

                    addAudio();
                }
            }

            @Override
            public void onLessThanSecond() {
                //When the record time is less than One Second
                messageEditText.setVisibility(View.VISIBLE);
                discardRecording();
            }
        });

        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                messageEditText.setVisibility(View.VISIBLE);
            }
        });

        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        broadcastLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(
                    true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        messageEditText = (EditText) findViewById(R.id.messageEditText);
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // touch released on the right-hand drawable sends the message
                    if (event.getRawX() >= (messageEditText.getRight() - messageEditText.getCompoundDrawables()[2].getBounds().width())) {

                        if(messageEditText.getText().toString().length() > 0) {
                            addConversation();
                        }else{
                            Toast.makeText(getApplicationContext(), "Please Enter Text",
                                    Toast.LENGTH_LONG).show();
                        }

                        // Returning true consumes the release so the field does not also handle
                        // it. Other events return false and are handled as usual.
                        return true;
                    }
                }

                return false;
            }
        });

        // Loads the saved conversation only after every view is set up, because the bubble methods
        // use scrollView and the layouts.
        new LoadData().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases a recording that is still running and any player. One exception skips the rest
        // and is ignored.
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }

            if(player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch(Exception e) {}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return (true);
            default:
                return (super.onOptionsItemSelected(item));
        }
    }


    /**
     * Loads the conversation off the main thread into conversations and draws it in onPostExecute,
     * which runs on the main thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {

            // Cleared first so a repeated load does not add rows twice.
            conversations.clear();

            EnquiryConversationRegisterDbAdapter enquiryRegisterDbAdapter = new EnquiryConversationRegisterDbAdapter(EnquiryConversations.this);

            enquiryRegisterDbAdapter.open();
            // Rows for this enquiry come in the order fetchDetails returns them, and the cursor is
            // read to the end.
            Cursor cursor = enquiryRegisterDbAdapter.fetchDetails(enquiryId);

            while (cursor.moveToNext()) {
                // Concatenating with "" turns a NULL column into the text "null", so the model
                // never holds null.
                String conversation_id = "" + cursor.getString(cursor.getColumnIndex("conversation_id"));

                String message = "" + cursor.getString(cursor.getColumnIndex("message"));
                String message_type = "" + cursor.getString(cursor.getColumnIndex("message_type"));
                String added_datetime = "" + cursor.getString(cursor.getColumnIndex("added_datetime"));
                String message_from = "" + cursor.getString(cursor.getColumnIndex("message_from"));

                BroadcastMessageListModel conversationModel = new BroadcastMessageListModel(conversation_id, message, message_type, added_datetime, message_from);
                conversations.add(conversationModel);
            }

            enquiryRegisterDbAdapter.close();

            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // With no rows, the starting views stay and conversationsShown stays false, so the
            // first message added later clears them.
            if (conversations.size() != 0) {
                LinearLayout ll = (LinearLayout) findViewById(R.id.conversationsLayout);
                ll.removeAllViews();

                conversationsShown = true;

                for (int i = 0; i < conversations.size(); i++) {
                    BroadcastMessageListModel conversationsModel = conversations.get(i);
                    // Rows whose getStudentNumber() is "TEXT" become text bubbles; any other value
                    // becomes an audio bubble. The bubble label is the list position i, not
                    // conversation_id.
                    if(conversationsModel.getStudentNumber().equals("TEXT"))
                    {
                        addDynamicText("" + i, conversationsModel.getStudentName(), conversationsModel.getClassName());
                    }else{
                        addDynamicAudio("" + i, conversationsModel.getStudentName(), conversationsModel.getClassName());
                    }
                }
            }
        }
    }
}
