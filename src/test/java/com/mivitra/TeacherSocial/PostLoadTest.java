/*
 * Checks the motivational post screen against the local backend. One test loads the posts, checks
 * that they are cached in the shared preferences, shares the first post and clears the cache from
 * the menu. The other test runs the screen once online to fill the cache, then again with the
 * hosts pointed at a closed port, and expects the cached posts to appear along with a connection
 * error. Both tests rely on TestBase to set up the signed-in academy, and on AccountTest's helpers
 * for going offline and reading shared intents.
 */
package com.mivitra.TeacherSocial;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.TestBase;
import com.mivitra.UserAccount.AccountTest;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PostLoadTest extends TestBase {

    @Before
    public void backend() throws Exception {
        startBackend();
    }

    /**
     * Reads the message text of the first row the screen added to its post layout, which is where
     * each test expects the first post to land.
     */
    private static String firstMessage(PostLoad posts) {
        LinearLayout list = posts.findViewById(R.id.broadcastSmsLayout);
        return ((TextView) list.getChildAt(0).findViewById(R.id.messageTV)).getText().toString();
    }

    @Test
    public void postsAreFetchedCachedAndShared() {
        PostLoad posts = start(PostLoad.class);
        LinearLayout list = posts.findViewById(R.id.broadcastSmsLayout);
        // The backend serves three posts, and each one becomes a child row of the layout.
        assertEquals(3, list.getChildCount());
        assertTrue(firstMessage(posts).startsWith("Teaching is the one profession"));
        assertEquals("Test Academy", ((TextView) list.getChildAt(0).findViewById(R.id.academyNameTextView)).getText().toString());
        // The fetched posts are also written under this preference key, and the offline test reads
        // them back from there.
        assertTrue(prefs.getString("motivational_post_cache", "").contains("Teaching is the one profession"));

        list.getChildAt(0).findViewById(R.id.shareButton).performClick();
        // Sharing goes through a chooser, so shared() checks the chooser action and returns the
        // SEND intent wrapped inside it.
        Intent send = AccountTest.shared(posts);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Teaching is the one profession"));
        // The post is also rendered to an image file under the app's main folder before it is
        // shared.
        assertTrue(new File(GetPath.MainDir(ctx), "TCMS/share.png").exists());

        // The refresh menu item clears the post cache and confirms this with a toast.
        posts.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals("Cache Cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheCachedPosts() {
        // The first start runs online and fills the cache, then it is finished so that the second
        // start builds a fresh screen.
        start(PostLoad.class).finish();
        // The hosts now point at a closed port, so the fetch fails and the screen has only the
        // cache to show.
        AccountTest.offline();
        PostLoad posts = start(PostLoad.class);
        // The three rows come from the cache written by the first start, not from the network.
        assertEquals(3, ((LinearLayout) posts.findViewById(R.id.broadcastSmsLayout)).getChildCount());
        assertEquals(posts.getString(R.string.connection_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getString("motivational_post_cache", "").contains("Teaching is the one profession"));
    }
}
