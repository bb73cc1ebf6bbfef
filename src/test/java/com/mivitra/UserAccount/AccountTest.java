/*
 * Tests the account fragment and the screens it opens, and also provides static helpers that other
 * test classes use. registerAccount, offline, installWhatsApp and shared let PostLoadTest and
 * PaymentTest create a backend account, cut the connection, make a chat app resolvable, and unwrap
 * a share chooser. Before each test the UserAccount fragment is hosted in a bare
 * AppCompatActivity, so its views show the preferences TestBase wrote. The tests then press its
 * buttons and check the started intents, the clipboard, files written under the app's main folder,
 * and the saved preferences after an account edit.
 */
package com.mivitra.UserAccount;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.TestBase;
import com.mivitra.talenteducation.PlaystoreActivity;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends TestBase {
    private AppCompatActivity host;
    private UserAccount account;

    /** The academy's account on the backend replacement (no plan), made by the test's own call. */
    public static void registerAccount() throws Exception {
        // Goes through the app's own MultipartUtility, so the request is redirected to the local
        // backend. startBackend() must run first.
        MultipartUtility m = new MultipartUtility("https://backend.example/API/TCMS_NEW/users_data.php", "UTF-8");
        for (String[] f : new String[][]{{"action", "register_user"}, {"user_name", "Owner"}, {"user_email", "owner@academy.test"},
                {"user_password", "secret"}, {"user_academy_name", "Test Academy"}, {"user_mobile", "9876543210"}}) {
            m.addFormField(f[0], f[1]);
        }
        // finish() sends the form. The academy then exists on the backend with no plan.
        m.finish();
    }

    /** Points the app's hosts at a closed port. */
    public static void offline() {
        // Port 1 on the local machine has no listener, so every request is refused. startBackend()
        // resets this property, so it has to be called after startBackend().
        System.setProperty("tcms.backend", "http://127.0.0.1:1");
    }

    /** A WhatsApp that opens api.whatsapp.com links. */
    public static void installWhatsApp(Context ctx) throws Exception {
        // Without a resolvable activity for the package, the app's chat intent would find nothing
        // to open.
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        pm.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter matches VIEW intents with https data, which is the form of the chat links the
        // app builds.
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(chat, filter);
    }

    /** The intent inside the share chooser that the activity started last. */
    public static Intent shared(Activity activity) {
        Intent chooser = nextStarted(activity);
        // Fails the calling test at once if the last started intent was not a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The intent being shared is carried inside the chooser as EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Before
    public void showAccount() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        account = new UserAccount();
        // commitNow() attaches the fragment synchronously, so getView() is ready when the tests
        // run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, account).commitNow();
        idle();
    }

    private String text(int id) {
        return ((TextView) account.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void accountView() {
        assertEquals("T1001", text(R.id.academyCodeET));
        assertEquals("Test Academy", text(R.id.academyNameET));
        assertEquals("owner@academy.test", text(R.id.emailIdET));
        assertEquals("Premium", text(R.id.planNameET));
        // The plan period is shown as the two formatted dates joined with " TO ".
        assertEquals(MyFunctions.formatDateApp("2000-01-01", ctx) + " TO " + MyFunctions.formatDateApp("2999-12-31", ctx), text(R.id.planDateET));
    }

    @Test
    public void editAccountAndLogo() throws Exception {
        assertTrue(account.hasOptionsMenu());
        account.onOptionsItemSelected(new RoboMenuItem(R.id.edit_account));
        // The edit menu item starts UpdateAccountActivity.
        assertEquals(UpdateAccountActivity.class.getName(), nextStarted(host).getComponent().getClassName());

        startBackend();
        // The backend must know the account before the update can succeed, so it is registered
        // first.
        registerAccount();
        UpdateAccountActivity edit = start(UpdateAccountActivity.class);
        File picked = new File(ctx.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes a small 40 by 40 PNG for the activity to pick up as the chosen logo image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the picked image to the activity the same way a picker result would arrive, with
        // request code 203.
        edit.onActivityResult(203, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The chosen image is saved as the academy logo under the app's main folder.
        assertTrue(new File(GetPath.MainDir(ctx), "TCMS/Academy/academy.jpg").exists());

        ((EditText) edit.findViewById(R.id.nameEditText)).setText("New Owner");
        ((EditText) edit.findViewById(R.id.mobileEditText)).setText("9000000001");
        // The preferences only change after the backend accepts the update, which the next test
        // shows by failing offline.
        edit.signupBT(null);
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("New Owner", prefs.getString("user_name", ""));
        assertEquals("9000000001", prefs.getString("user_mobile", ""));
    }

    @Test
    public void editAccountWithoutConnectionKeepsTheScreen() throws Exception {
        startBackend();
        // offline() comes after startBackend(), because startBackend() sets the host property
        // again.
        offline();
        UpdateAccountActivity edit = start(UpdateAccountActivity.class);
        ((EditText) edit.findViewById(R.id.nameEditText)).setText("New Owner");
        edit.signupBT(null);
        idle();
        // A failed update keeps the screen open and leaves the stored user name unchanged.
        assertFalse(edit.isFinishing());
        assertEquals("Owner", prefs.getString("user_name", ""));
    }

    @Test
    public void shareVisitingCard() {
        account.getView().findViewById(R.id.visitingCardBT).performClick();
        Intent send = shared(host);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The visiting card is rendered to an image before it is shared.
        assertTrue(new File(GetPath.MainDir(ctx), "TCMS/Academy/VisitingCard.jpg").exists());
    }

    @Test
    public void copyCodeAndShareQrCard() {
        account.getView().findViewById(R.id.academyQRBT).performClick();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // The academy code is copied to the clipboard, and the same code appears in the shared
        // text.
        assertEquals("T1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shared(host).getStringExtra(Intent.EXTRA_TEXT).contains("Academy Code : T1001"));
        assertTrue(new File(GetPath.MainDir(ctx), "TCMS/Academy/AcademyQrCode.jpg").exists());
        // Only the academy QR card is written, not a staff card.
        assertFalse(new File(GetPath.MainDir(ctx), "TCMS/Staff Pics/StaffCard.jpg").exists());
    }

    @Test
    public void askForAcademyCodeChange() throws Exception {
        installWhatsApp(ctx);
        account.getView().findViewById(R.id.changeAcademyIDBT).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chat = nextStarted(host);
        assertEquals("com.whatsapp", chat.getPackage());
        assertTrue(chat.getData().toString().startsWith("https://api.whatsapp.com/send?phone=+915550100000"));
        // The message is passed as the link's text query parameter.
        assertTrue(chat.getData().getQueryParameter("text").contains("ACADEMY ID : T1001"));
    }

    @Test
    public void getYourOwnApp() throws Exception {
        installWhatsApp(ctx);
        account.getView().findViewById(R.id.getYourOwnappBT).performClick();
        assertEquals(PlaystoreActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        PlaystoreActivity store = start(PlaystoreActivity.class);
        // The contact button opens a chat whose text names the academy from the preferences.
        store.contactButton(null);
        assertTrue(nextStarted(store).getData().getQueryParameter("text").contains("Test Academy"));
    }
}
