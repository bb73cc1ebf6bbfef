/*
 * Starts a local backend on a free port in a temporary folder and routes the app's requests to it.
 * It then brings MainActivity through create, start and resume under Robolectric with native
 * graphics on a fixed 360x640 dp screen, prints every visible text in the view tree and saves a
 * PNG of the whole window. print walks the tree depth-first, so texts appear in child order.
 */
package com.mivitra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivitra.talenteducation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The host's part of a run (README: start the app): starts the backend replacement, launches
 * MainActivity under Robolectric, prints the texts on its screen and writes target/screenshot.png.
 * Not a test: surefire runs it only when named with -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Test
    public void run() throws Exception {
        // Port 0 lets the OS pick a free port, which server.port() then reports, so parallel runs
        // do not collide.
        backend.BackendServer server = backend.BackendServer.start(0, Files.createTempDirectory("backend").toFile());
        // The backend address is set before the activity is built, so requests made while the
        // first screen loads already go to the local server.
        System.setProperty("tcms.backend", "http://127.0.0.1:" + server.port());
        backend.BackendRedirect.install();
        // setup() runs the full lifecycle up to resume and lays out the window, so the decor view
        // has a real size for the bitmap below.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap has the decor view's pixel size. Bitmap.createBitmap throws if the width or
        // height is 0, which would happen if the view had never been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        server.stop();
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all its children, so hidden screens
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and inputs print here.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // When a field is empty its hint is printed in brackets instead, and "[null]" appears
            // when there is no hint either.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        // This check comes after the TextView check, so a view that is both prints its own text
        // before its children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
