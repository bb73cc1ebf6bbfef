/*
 * Runs the backup and restore screens end to end under Robolectric against a local backend,
 * checking the database rows, files and preferences they leave behind. Helpers seed the database
 * and storage directly, open screens and click through their dialogs, and do the work of the
 * download manager and the Drive upload threads. serve replaces the backend with a socket server
 * written in the test, so a download can be cut short or an upload held open, and each test that
 * uses it calls startBackend in a finally block to switch back.
 */
package com.mivitra.Backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.drive.OpenFileActivity;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.TestBase;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.talenteducation.MainMenu;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupTest extends TestBase {

    /**
     * Inserts straight into student_profile, bypassing the screens, with only a name and an ACTIVE
     * status. The helper is closed each time so later restores can replace the database file.
     */
    private void addStudent(String name) {
        ContentValues values = new ContentValues();
        values.put("student_name", name);
        values.put("student_status", "ACTIVE");
        DatabaseHelper helper = new DatabaseHelper(ctx);
        helper.getWritableDatabase().insert("student_profile", null, values);
        helper.close();
    }

    private void removeStudent(String name) {
        DatabaseHelper helper = new DatabaseHelper(ctx);
        // Deletes every row with that name, not only the first one.
        helper.getWritableDatabase().delete("student_profile", "student_name=?", new String[]{name});
        helper.close();
    }

    private List<String> students() {
        List<String> names = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(ctx);
        // Ordering by student_id keeps insertion order, so the assertions can compare against
        // exact lists such as [Asha, Later].
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT student_name FROM student_profile ORDER BY student_id", null);
        while (cursor.moveToNext()) names.add(cursor.getString(0));
        cursor.close();
        helper.close();
        return names;
    }

    private File file(String path) throws Exception {
        // The path is taken relative to the app's main folder, and any missing parent folders are
        // created.
        File file = new File(GetPath.MainDir(ctx) + "/" + path);
        file.getParentFile().mkdirs();
        // The file's content is its own relative path, so "TCMS/Students Pics/1.jpg" holds 24
        // bytes and "broken.zip" holds plain text that is not a zip archive.
        Files.write(file.toPath(), path.getBytes());
        return file;
    }

    private <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Robolectric only records the intents an activity starts, so this asserts the target
        // class and then builds that activity itself.
        assertEquals(expected.getName(), nextStarted(from).getComponent().getClassName());
        return start(expected);
    }

    /** Cloud backup screen from BackupMain, then Backup -> Yes. */
    private CloudBackupActivity backupNow() {
        BackupMain main = start(BackupMain.class);
        // The view argument is passed as null, so the handler must not depend on the clicked view.
        main.cloudBackup(null);
        CloudBackupActivity cloud = follow(main, CloudBackupActivity.class);
        cloud.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return cloud;
    }

    private static String rowText(ListView list, int position, int id) {
        // The row is built through the adapter with no recycled view, so this reads the adapter's
        // data even when the row is not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void tapRowAndRestore(ListView list, int position) {
        // The position also serves as the item id, and the click should open the row's restore
        // dialog, whose restore button is pressed next.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        dialog().findViewById(R.id.dialog_backup_restore_button_restore).performClick();
        idle();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls up to 300 times at 50 ms, about 15 seconds, idling the main looper each round so
        // callbacks posted from background threads can run.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The condition is checked once more so a timeout fails with a message instead of passing
        // silently.
        assertTrue("timed out", done.call());
    }

    private interface Answer {
        void to(Socket socket, String requestLine) throws IOException;
    }

    /** Points the app's hosts at a server of the test's own (to cut a download short, to hold an upload): each request goes to answer. */
    private static ServerSocket serve(Answer answer) throws Exception {
        // Listens only on loopback with a backlog of 50, on a port chosen by the OS.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accepting = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String first = request.readLine();
                    // Reads and drops the header lines up to the blank line, so answer sees only
                    // the request line. Any request body is left unread.
                    for (String line = first; line != null && !line.isEmpty(); line = request.readLine()) ;
                    // Connections are answered one at a time on this single thread, so a slow
                    // answer delays the next accept. Sockets that are merely kept without being
                    // answered do not block it.
                    answer.to(socket, first);
                }
            } catch (IOException closed) {
            }
        });
        // As a daemon, a thread left running cannot keep the JVM alive after the tests.
        accepting.setDaemon(true);
        accepting.start();
        // From here on, the app's requests go to this server until startBackend is called again.
        System.setProperty("tcms.backend", "http://127.0.0.1:" + server.getLocalPort());
        return server;
    }

    private static String serverStudent() throws Exception {
        // Reads the server's copy of the student table for academy T1001 through the same
        // multipart client the app uses.
        MultipartUtility request = new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
        request.addFormField("action", "get_data_new");
        request.addFormField("salt", "1");
        request.addFormField("academy", "T1001");
        request.addFormField("query", "SELECT student_name FROM `T1001_student_profile`");
        List<String> reply = request.finish();
        // Only the last line of the reply is parsed as the JSON answer.
        JSONObject json = new JSONObject(reply.get(reply.size() - 1));
        // Returns the first row's name. An empty data array makes getJSONObject throw.
        return json.getJSONArray("data").getJSONObject(0).getString("student_name");
    }

    /** The download manager's part: the request's file gets what its address serves, then the completion broadcast. */
    private void downloadCompletes(DownloadBackup download) throws Exception {
        // The id of the enqueued download is a private field, so reflection is the only way to
        // read it.
        Field downloadId = DownloadBackup.class.getDeclaredField("downloadId");
        downloadId.setAccessible(true);
        long id = downloadId.getLong(download);
        // The shadow download manager only records requests, so the test looks up this one and
        // delivers the file itself.
        DownloadManager.Request request = shadowOf((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            // REPLACE_EXISTING overwrites a file left at the destination by an earlier download.
            Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast so the receiver's query sees a successful
        // download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ctx.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    /** Waits for the Drive uploads that have started, and for their answers. */
    private static void driveUploadsDone() throws Exception {
        // This first idle lets posted work start the upload threads before they are collected.
        idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins every live UploadContentsThread, so all uploads started so far have finished.
            if (thread instanceof UploadContentsThread) thread.join();
        }
        // This last idle delivers the results the finished threads posted to the main thread.
        idle();
    }

    // Q1: Backup now zips the database and the pictures and uploads them; the list shows the server's file.
    @Test
    public void cloudBackupNow() throws Exception {
        startBackend();
        addStudent("Asha");
        file("TCMS/Students Pics/1.jpg");
        CloudBackupActivity cloud = backupNow();
        String name = rowText(cloud.listView, 0, R.id.item_file_name);
        // The backup is named after today's date, so the expected name is built from
        // MyFunctions.getDate.
        assertEquals("TCMS_" + MyFunctions.getDate() + ".zip", name);
        // The cached folder listing must already include the new file, without a fresh request.
        assertTrue(prefs.getString("backup_folder_cache_1", "").contains(name));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new URL("https://api.example/API/BACKUP/T1001/" + name).openStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.add(e.getName());
        }
        // Entry names start with '/', and the database sits under DriveBackup while the pictures
        // keep their folder name.
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("/DriveBackup/TCMS.db", "/Students Pics/1.jpg")));
    }

    // Q2: the list comes from the server; restoring a backup brings its rows back and drops later ones.
    @Test
    public void listAndRestoreCloudBackup() throws Exception {
        startBackend();
        addStudent("Asha");
        // The backup holds only Asha, and the changes after it must be undone by the restore.
        backupNow();
        removeStudent("Asha");
        addStudent("Later");
        // Dropping the cached listing makes the screen ask the server for its list.
        prefs.edit().remove("backup_folder_cache_1").commit();
        CloudBackupActivity cloud = start(CloudBackupActivity.class);
        assertEquals(1, cloud.listView.getAdapter().getCount());
        tapRowAndRestore(cloud.listView, 0);
        assertEquals(Arrays.asList("Asha"), students());
        // The downloaded TCMS.zip must be deleted after a successful restore.
        assertFalse(new File(GetPath.MainDir(ctx), "TCMS.zip").exists());
    }

    // Q2, A2, Q8: a backup that is not a zip restores nothing: the rows stay, sign-in stays on its
    // screen, and the download manager's restore says it failed.
    @Test
    public void failedRestoreKeepsData() throws Exception {
        startBackend();
        addStudent("Asha");
        backupNow();
        addStudent("Later");
        // Uploads a file containing plain text into the academy's backup folder, so the restore
        // below reads something that is not a zip archive.
        MultipartUtility upload = new MultipartUtility("https://api.example/API/TCMS_NEW/upload_backup.php", "UTF-8");
        upload.addFormField("action", "upload_backup");
        upload.addFormField("folder", "T1001");
        upload.addFilePart("uploaded_file", file("broken.zip"));
        upload.finish();
        // Each of the three restore paths below must leave both rows untouched.
        tapRowAndRestore(start(CloudBackupActivity.class).listView, 0);
        assertEquals(Arrays.asList("Asha", "Later"), students());
        LoginRestoreActivity restore = start(LoginRestoreActivity.class);
        tapRowAndRestore(restore.backupListView, 0);
        assertEquals(Arrays.asList("Asha", "Later"), students());
        assertEquals("Error...Please Contact to TCMS Team", ShadowToast.getTextOfLatestToast());
        // The sign-in restore screen stays open rather than going on to the main menu.
        assertFalse(restore.isFinishing());
        DownloadBackup download = new DownloadBackup(start(BackupMain.class), "https://api.example/API/BACKUP/T1001/TCMS_" + MyFunctions.getDate() + ".zip");
        download.enqueueDownload();
        downloadCompletes(download);
        assertEquals(Arrays.asList("Asha", "Later"), students());
        // The download-manager path shows a different wording from the sign-in screen's toast.
        assertEquals("Error Please Contact to TCMS Team", ShadowToast.getTextOfLatestToast());
    }

    // Q2, A2: a download cut off partway restores nothing of its part: the picture stays as it is now.
    @Test
    public void cutOffDownloadRestoresNothing() throws Exception {
        startBackend();
        File picture = file("TCMS/Students Pics/1.jpg");
        CloudBackupActivity cloud = backupNow();
        byte[] backup;
        // Keeps the complete backup bytes so the cutting server can send half of them.
        try (InputStream in = new URL("https://api.example/API/BACKUP/T1001/" + rowText(cloud.listView, 0, R.id.item_file_name)).openStream()) {
            backup = in.readAllBytes();
        }
        // The picture is changed after the backup, so "now" surviving proves nothing from the
        // partial zip was written.
        Files.write(picture.toPath(), "now".getBytes());
        // The restore screen is opened before serve redirects the backend, so its list still comes
        // from the real server.
        LoginRestoreActivity restore = start(LoginRestoreActivity.class);
        ServerSocket server = serve((socket, request) -> {
            // The chunk header announces the full length in hex, but only half the bytes follow
            // before the socket closes, so the client sees the stream end too early.
            socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                    + Integer.toHexString(backup.length) + "\r\n").getBytes());
            socket.getOutputStream().write(backup, 0, backup.length / 2);
            socket.close();
        });
        try {
            // Both screens' rows now download through the cutting server.
            tapRowAndRestore(cloud.listView, 0);
            assertEquals("now", new String(Files.readAllBytes(picture.toPath())));
            tapRowAndRestore(restore.backupListView, 0);
            assertEquals("now", new String(Files.readAllBytes(picture.toPath())));
        } finally {
            server.close();
            // The real backend is restored even if an assertion fails, so later requests in this
            // test reach it.
            startBackend();
        }
        // The partial TCMS.zip must not be left in the main folder.
        assertFalse(new File(GetPath.MainDir(ctx), "TCMS.zip").exists());
        assertEquals("Internet Connection Not Available", ShadowToast.getTextOfLatestToast());
        assertFalse(restore.isFinishing());
    }

    // Q3: Live Database sends the tables to the server's copy of the academy, also before any picture
    // folder exists, and then the student pictures.
    @Test
    public void uploadLiveDatabase() throws Exception {
        startBackend();
        addStudent("Asha");
        BackupMain main = start(BackupMain.class);
        main.liveDatabase(null);
        // A positive query_file_size is taken as the sign that the table upload finished.
        waitFor(() -> main.preferences.getLong("query_file_size", 0) > 0);
        assertEquals("Asha", serverStudent());
        file("TCMS/Students Pics/1.jpg");
        // Clearing the flag lets the second wait tell the new upload apart from the first.
        prefs.edit().remove("query_file_size").commit();
        main.liveDatabase(null);
        waitFor(() -> main.preferences.getLong("query_file_size", 0) > 0);
        // The space in the folder name is written as %20, and reading one byte proves the picture
        // exists on the server.
        assertTrue(new URL("https://api.example/API/ACADEMY_DATA/T1001/Students%20Pics/1.jpg").openStream().read() >= 0);
    }

    // Q3: the main menu uploads the tables when it resumes: one upload at a time, and also after an
    // edit that keeps the text as long as it was.
    @Test
    public void mainMenuUploadsOneAtATimeAndSameLengthEdits() throws Exception {
        startBackend();
        addStudent("Asha");
        // These are the same login and alert preferences the other MainMenu starts use.
        prefs.edit().putString("user_login_counter", "3").putString("user_login_counter_check", "3")
                .putBoolean("my_account_sessionalert_1", false).commit();
        ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class).setup();
        // uploadReady shows that the first upload has released its slot.
        waitFor(() -> prefs.getLong("query_file_size", 0) > 0 && menu.get().uploadReady);
        removeStudent("Asha");
        // Usha replaces Asha with the same length, so a change check based only on text size would
        // not see it.
        addStudent("Usha");
        List<Socket> held = new CopyOnWriteArrayList<>();
        ServerSocket server = serve((socket, request) -> {
            // Only requests that create the database are held open, and every other request is
            // closed at once.
            if (request.contains("create_database")) held.add(socket);
            else socket.close();
        });
        try {
            menu.pause().resume();
            waitFor(() -> held.size() == 1);
            // More resumes while one upload is held must not start a second one.
            menu.pause().resume().pause().resume();
            // Waits up to 2 seconds (40 x 50 ms) for a second held request to appear.
            for (int i = 0; i < 40 && held.size() == 1; i++) Thread.sleep(50);
            assertEquals(1, held.size());
        } finally {
            // Closing the held sockets makes the stuck upload fail, so uploadReady can return.
            for (Socket socket : held) socket.close();
            server.close();
            startBackend();
        }
        waitFor(() -> menu.get().uploadReady);
        menu.pause().resume();
        // After switching back, a resume must send the edited row.
        waitFor(() -> "Usha".equals(serverStudent()));
    }

    // Q4: MainMenu uploads a server backup at start once a cloud backup exists, and again on EXIT,
    // where it also writes the local copy.
    @Test
    public void automaticServerBackupAtStartAndExit() throws Exception {
        startBackend();
        addStudent("Asha");
        // The cached listing is reset to a value without "TCMS_", so the wait below only passes
        // once a new listing naming a backup is stored.
        prefs.edit().putString("backup_folder_cache_1", "{\"response\":false}")
                .putString("user_login_counter", "3").putString("user_login_counter_check", "3")
                .putBoolean("my_account_sessionalert_1", false).commit();
        MainMenu menu = start(MainMenu.class);
        waitFor(() -> prefs.getString("backup_folder_cache_1", "").contains("TCMS_"));
        // The reset is repeated so the exit backup is detected on its own.
        prefs.edit().putString("backup_folder_cache_1", "{\"response\":false}").commit();
        menu.ExitButton();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The expected name ends in -3, the same value as user_login_counter set above.
        File local = new File(GetPath.MainDir(ctx) + "/TCMS/Backup/LocalBackup/TCMS_BACKUP-3.db");
        waitFor(() -> prefs.getString("backup_folder_cache_1", "").contains("TCMS_") && local.length() > 0);
    }

    // Q5: the exit copies are listed; restoring one replaces the live database.
    @Test
    public void restoreLocalBackup() throws Exception {
        addStudent("Asha");
        File dir = new File(GetPath.MainDir(ctx) + "/TCMS/Backup/LocalBackup");
        dir.mkdirs();
        DatabaseHelper helper = new DatabaseHelper(ctx);
        // Writes a copy of the database that holds only Asha.
        helper.backupEveryTime(new File(dir, "TCMS_BACKUP-1.db").getPath());
        helper.close();
        // A file that is not a database must not be listed, so the count stays at 1.
        file("TCMS/Backup/LocalBackup/notes.txt");
        addStudent("Later");
        BackupMain main = start(BackupMain.class);
        main.localBackup(null);
        LocalBackupList local = follow(main, LocalBackupList.class);
        assertEquals(1, local.listView.getAdapter().getCount());
        assertEquals("TCMS_BACKUP-1.db", rowText(local.listView, 0, R.id.item_file_name));
        tapRowAndRestore(local.listView, 0);
        assertEquals(Arrays.asList("Asha"), students());
    }

    // Q6: a long press on the card moves the pictures from the old shared-storage TCMS folder into the app's folder.
    @Test
    public void oldStorageMove() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics/7.jpg");
        old.getParentFile().mkdirs();
        // Three bytes, so the length check proves the content arrived at the new location.
        Files.write(old.toPath(), new byte[]{1, 2, 3});
        BackupMain main = start(BackupMain.class);
        main.longClickView.performLongClick();
        assertEquals(3, new File(GetPath.MainDir(ctx) + "/TCMS/Students Pics/7.jpg").length());
        // The temporary OLDMOVE.zip used for the move is removed.
        assertFalse(new File(GetPath.MainDir(ctx), "OLDMOVE.zip").exists());
    }

    // Q7: the Drive folder picked in Backup Options gets TCMS.zip when the main menu starts; the oldest beyond 20 go.
    @Test
    public void automaticGoogleDriveBackup() throws Exception {
        startBackend();
        addStudent("Asha");
        // A folder under the app's external files stands in for the Drive folder.
        File folder = new File(ctx.getExternalFilesDir(null), "DriveStandIn/TCMSBackups");
        folder.mkdirs();
        for (int i = 0; i < 21; i++) {
            File old = new File(folder, (1000 + i) + "-TCMS.zip");
            Files.write(old.toPath(), new byte[]{1});
            // Last-modified times 1 s apart make 1000-TCMS.zip the oldest of the 21 files.
            old.setLastModified(1_000_000_000_000L + i * 1000L);
        }
        BackupMain main = start(BackupMain.class);
        main.findViewById(R.id.googleDriveBackupButton).performClick();
        OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Picks the picker's second item, which should be the TCMSBackups folder.
        shadowOf(picker.getListView()).performItemClick(1);
        // The picker's result is passed back by hand because Robolectric does not return it on its
        // own.
        main.onActivityResult(shadowOf(main).getLastIntentSenderRequest().requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        prefs.edit().putString("user_login_counter", "3").putString("user_login_counter_check", "3").commit();
        start(MainMenu.class);
        // The upload makes 22 files, pruning brings it back to 21, and the temporary
        // TCMS-drive.zip must be gone.
        waitFor(() -> folder.list().length == 21 && !new File(GetPath.MainDir(ctx), "TCMS-drive.zip").exists());
        assertFalse(new File(folder, "1000-TCMS.zip").exists());
        assertEquals(MyFunctions.getDate(), prefs.getString("backup_google_drive_date", ""));
        File upload = null;
        // The uploaded zip is the only file longer than the one-byte placeholders.
        for (File f : folder.listFiles()) if (f.length() > 1) upload = f;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(upload.toPath()))) {
            assertEquals("/DriveBackup/TCMS.db", zip.getNextEntry().getName());
        }
    }

    // Q7: a Drive backup that does not reach the drive keeps no date, so the next start tries again:
    // a picked folder that cannot be used, and a zip gone before its upload.
    @Test
    public void failedGoogleDriveBackupKeepsNoDate() throws Exception {
        startBackend();
        File drive = new File(ctx.getExternalFilesDir(null), "DriveStandIn");
        new File(drive, "TCMSBackups").mkdirs();
        // AFile is a plain file, so a picked folder with that name cannot receive the upload.
        Files.write(new File(drive, "AFile").toPath(), new byte[]{1});
        prefs.edit().putString("backup_folder_drive", "AFile").putString("user_login_counter", "3")
                .putString("user_login_counter_check", "3").commit();
        MainMenu menu = start(MainMenu.class);
        driveUploadsDone();
        assertEquals("", prefs.getString("backup_google_drive_date", ""));
        prefs.edit().putString("backup_folder_drive", "TCMSBackups").commit();
        CloudBackupAutomatic backup = new CloudBackupAutomatic(ctx, menu);
        // Deletes the zip right after construction so the upload finds nothing to send.
        backup.zipFile.delete();
        driveUploadsDone();
        // Nothing may reach the folder, and no date may be stored.
        assertEquals(0, new File(drive, "TCMSBackups").list().length);
        assertEquals("", prefs.getString("backup_google_drive_date", ""));
    }

    // Q8: a backup fetched by the download manager is restored when the download completes.
    @Test
    public void restoreThroughDownloadManager() throws Exception {
        startBackend();
        addStudent("Asha");
        backupNow();
        addStudent("Later");
        String url = "https://api.example/API/BACKUP/T1001/TCMS_" + MyFunctions.getDate() + ".zip";
        DownloadBackup download = new DownloadBackup(start(BackupMain.class), url);
        download.enqueueDownload();
        // Delivers the file and the completion broadcast, which should trigger the restore.
        downloadCompletes(download);
        assertEquals(Arrays.asList("Asha"), students());
    }

    // A2: right after sign-in the server's backups are listed; restoring one opens the main menu with its rows.
    @Test
    public void restoreAfterSignIn() throws Exception {
        startBackend();
        addStudent("Asha");
        backupNow();
        removeStudent("Asha");
        // Clearing the session makes the restore screen act as it does right after sign-in.
        prefs.edit().putBoolean("my_account_session", false).commit();
        LoginRestoreActivity restore = start(LoginRestoreActivity.class);
        tapRowAndRestore(restore.backupListView, 0);
        assertEquals(Arrays.asList("Asha"), students());
        // A restore from this screen must mark the session as started and open the main menu.
        assertTrue(prefs.getBoolean("my_account_session", false));
        assertEquals(MainMenu.class.getName(), nextStarted(restore).getComponent().getClassName());
    }

    // A2: an academy that does not want its backups goes on to the main menu from the restore screen
    @Test
    public void proceedWithoutRestoreAfterSignIn() throws Exception {
        startBackend();
        backupNow();
        prefs.edit().putBoolean("my_account_session", false).commit();
        LoginRestoreActivity restore = start(LoginRestoreActivity.class);
        // The skip item is chosen from the options menu, then the confirm dialog is accepted.
        restore.onOptionsItemSelected(shadowOf(restore).getOptionsMenu().findItem(R.id.skip_restore));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("my_account_session", false));
        assertEquals(MainMenu.class.getName(), nextStarted(restore).getComponent().getClassName());
    }
}
