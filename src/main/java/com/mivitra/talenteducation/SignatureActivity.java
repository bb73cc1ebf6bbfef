/*
 * Hosts a finger-drawn signature view inside a frame from the layout, with clear and save handlers
 * bound from the layout. SignView collects every stroke into one Path, and clearing resets that
 * path and redraws. Saving renders the view's current contents into a bitmap of the view's size
 * and writes it as PNG under the app's external files directory. It creates the folders first and
 * closes the screen on success.
 */
package com.mivitra.talenteducation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.util.GetPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drawing pad for the academy signature. Save writes TCMS/Academy/sign.png, which the ID-card,
 * fee-receipt and report-card PDFs print.
 */
public class SignatureActivity extends AppCompatActivity {

    /**
     * Created in onCreate. clearButton and saveButton both use it, so they depend on onCreate
     * having run.
     */
    public SignView signView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        setTitle("Signature");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        signView = new SignView(this);
        ((FrameLayout) findViewById(R.id.signatureFrame)).addView(signView);
    }

    public void clearButton(View view) {
        // Resetting the shared path drops every stroke, and invalidate makes onDraw run again on
        // the empty path.
        signView.path.reset();
        signView.invalidate();
    }

    public void saveButton(View view) {
        // mkdir creates only one level, so TCMS is made before TCMS/Academy. Both calls do nothing
        // when the folder already exists.
        new File(GetPath.MainDir(this) + "/TCMS").mkdir();
        File folder = new File(GetPath.MainDir(this) + "/TCMS/Academy");
        folder.mkdir();
        // A view that has not been laid out measures 0x0, and createBitmap rejects zero sizes, so
        // each side is kept at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(signView.getWidth(), 1), Math.max(signView.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts fully transparent, and PNG keeps the alpha, so only the
        // drawn strokes are opaque in the file.
        signView.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(folder, "sign.png"))) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Signature not saved", Toast.LENGTH_LONG).show();
            // On a write failure the screen stays open so the user can try again.
            return;
        }
        Toast.makeText(this, "Signature saved", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Follows the finger with one path, drawn in black on a transparent background. */
    public static class SignView extends View {
        public final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SignView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each ACTION_DOWN starts a new sub-path at the touch point and each ACTION_MOVE adds
            // a straight segment, so separate strokes are not joined. ACTION_UP and other actions
            // add nothing.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture. Without it the view would not receive the MOVE
            // events that follow DOWN.
            return true;
        }
    }
}
