/*
 * Tests the app's built-in web server against real HTTP requests on the local machine. Before each
 * test it fakes battery and storage readings, writes a batch, two students, a fee and an expense,
 * and then starts WebServerActivity, which runs the server. http() acts like a small browser: it
 * sends and keeps the session cookie, posts form bodies, and returns the status code followed by
 * the body. The tests check that the server can be stopped and started, that login is required for
 * the data routes, that the dashboard figures are computed from the inserted rows, and that static
 * files are served.
 */
package com.mivitra.WebView;

import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.TextView;

import com.mivitra.TestBase;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.ExpenseDetailDbAdapter;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.talenteducation.R;
import com.mivitra.talenteducation.WebServerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class WebServerTest extends TestBase {
    private ActivityController<WebServerActivity> controller;
    /**
     * Static because http() is static. It holds the session cookie across the requests within a
     * test, and is cleared before each test so no session carries over.
     */
    private static String cookie;

    @Before
    public void rowsAndServer() {
        cookie = null;
        // the device's battery and storage readings that /index.json reports
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Registers root storage with 100 blocks of which 40 are free and 40 available, so the
        // dashboard reports memory as 60, that is (100 - 40) out of 100.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 40, 40);

        BatchDetailsDbAdapter batches = new BatchDetailsDbAdapter(ctx).open();
        ContentValues b = new ContentValues();
        b.put("batch_name", "Maths X");
        b.put("batch_status", "ACTIVE");
        b.put("batch_time", "10:00");
        // The students are linked to this batch's ID, which gives the batch a count of 2.
        String batchId = "" + batches.insertData(b);
        StudentDetailsDbAdapter students = new StudentDetailsDbAdapter(ctx).open();
        for (String name : new String[]{"Asha", "Ravi"}) {
            ContentValues s = new ContentValues();
            s.put("student_name", name);
            s.put("student_batch_id", batchId);
            s.put("student_batch_name", "Maths X");
            s.put("student_status", "ACTIVE");
            students.insertStudentData(s);
        }
        ContentValues f = new ContentValues();
        f.put("student_name", "Asha");
        f.put("amount", "500");
        // With an amount of 500 and a discount of 50, the dashboard reports fees of 450.0.
        f.put("discount", "50");
        new FeesRegisterDbAdapter(ctx).open().insertData(f);
        ContentValues e = new ContentValues();
        e.put("expense_name", "Chalk");
        e.put("expense_amount", "120");
        new ExpenseDetailDbAdapter(ctx).open().insertData(e);

        // The server has to be running before any test sends a request, and setup() plus idle()
        // start it.
        controller = Robolectric.buildActivity(WebServerActivity.class).setup();
        idle();
    }

    @After
    public void closeScreen() {
        // Every test builds a new screen serving on the same WebServerActivity.PORT, so the
        // previous screen is destroyed first.
        controller.destroy();
    }

    private static String http(String path, String postBody) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + WebServerActivity.PORT + path).openConnection();
        // Sends the cookie from an earlier reply, the way a browser would, so a login carries over
        // to later requests.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (postBody != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body must be written before any header is read, because reading a header sends
            // the request.
            try (OutputStream out = c.getOutputStream()) {
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Only the name=value part of Set-Cookie is kept, so attributes such as Path are dropped.
        if (c.getHeaderField("Set-Cookie") != null) {
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];    // as a browser keeps it
        }
        // For codes of 400 and above, getInputStream() throws, so the body is read from the error
        // stream instead.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JSONObject json(String path) throws Exception {
        String reply = http(path, null);
        assertTrue(reply, reply.startsWith("200 "));
        // Cuts off the four characters "200 " and parses the rest as JSON.
        return new JSONObject(reply.substring(4));
    }

    @Test
    public void screenShowsAddressAndStopsAndStartsTheServer() throws Exception {
        WebServerActivity activity = controller.get();
        TextView address = activity.findViewById(R.id.addressTextView);
        // The address text shows the device's IPv4 address and port 8080.
        assertTrue(address.getText().toString(), address.getText().toString().matches("Open http://[0-9.]+:8080 .*"));
        assertTrue(http("/", null).startsWith("200 "));

        activity.findViewById(R.id.serverButton).performClick();
        assertEquals("Server stopped", address.getText().toString());
        // Once the server is stopped, the connection is refused and fails with an IOException.
        try {
            http("/", null);
            fail("the server still answers");
        } catch (IOException refused) {
            // stopped
        }
        activity.findViewById(R.id.serverButton).performClick();
        assertTrue(http("/", null).startsWith("200 "));
    }

    private static void login() throws Exception {
        // The username is the account email from the preferences, with @ URL-encoded. 1234 is the
        // web password the server accepts.
        String reply = http("/login.json", "action=login&username=owner%40academy.test&password=1234");
        assertEquals("OK", new JSONObject(reply.substring(4)).getString("login"));
    }

    @Test
    public void loginWithMailAndWebPassword() throws Exception {
        login();
    }

    @Test
    public void dataOnlyAfterTheLogin() throws Exception {
        String[] routes = {"/index.json?action=dashboard", "/batch_manager.json?action=all_data", "/student_manager.json?action=all_data"};
        // A refused login still answers 200 and may set a cookie. The 401s that follow show that
        // only a successful login opens the data routes.
        json("/login.json?action=login&username=owner%40academy.test&password=9999");
        for (String route : routes) {
            assertTrue(route, http(route, null).startsWith("401 "));
        }
        login();
        for (String route : routes) {
            assertTrue(route, http(route, null).startsWith("200 "));
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String login = json("/login.json?action=login&username=owner%40academy.test&password=9999").getString("login");
        assertTrue(login, login.contains("invalid"));
    }

    @Test
    public void dashboardFigures() throws Exception {
        login();
        JSONObject d = json("/index.json?action=dashboard");
        assertEquals("1", d.getString("batch"));
        assertEquals("2", d.getString("student"));
        assertEquals("450.0", d.getString("fees"));
        assertEquals("120.0", d.getString("expense"));
        assertEquals(80, d.getInt("battery"));
        // The storage registered in the set-up comes out as 60.
        assertEquals(60, d.getInt("memory"));
        assertEquals("v1.4.86", d.getString("version_number"));
    }

    @Test
    public void batchesWithTheirStudentCounts() throws Exception {
        login();
        JSONArray data = json("/batch_manager.json?action=all_data").getJSONArray("data");
        assertEquals(1, data.length());
        assertEquals("Maths X", data.getJSONObject(0).getString("batch_name"));
        // The batch row carries the number of students linked to it.
        assertEquals(2, data.getJSONObject(0).getInt("students"));
    }

    @Test
    public void students() throws Exception {
        login();
        JSONArray data = json("/student_manager.json?action=all_data").getJSONArray("data");
        assertEquals(2, data.length());
        // Students are listed in insertion order, so Ravi comes second.
        assertEquals("Ravi", data.getJSONObject(1).getString("student_name"));
        assertEquals("Maths X", data.getJSONObject(1).getString("student_batch_name"));
    }

    @Test
    public void requestRoute() throws Exception {
        // This route answers without a login.
        assertEquals("David", json("/request.json?q=1").getJSONObject("value").getString("Name"));
    }

    @Test
    public void staticFilesFromTheAssets() throws Exception {
        String page = http("/", null);
        // The root serves the page that calls the JSON routes. An unknown asset gives a 404.
        assertTrue(page.startsWith("200 ") && page.contains("/login.json") && page.contains("/student_manager.json"));
        assertTrue(http("/index.html", null).startsWith("200 "));
        assertTrue(http("/no-such-file.css", null).startsWith("404 "));
    }
}
