/*
 * Checks MainGame's highscore screen against a HighscoreServer that is started in @Before and
 * stopped in @After, so every test begins with empty tables. Own scores go into the score
 * preferences under KEYS, and other players' ranks are planted by calling the server's insert URLs
 * before the table is opened. table() expects a stored Username, because without one the login
 * dialog comes first, as the first test shows.
 */
package erik.erdev.faco;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import highscore.HighscoreServer;

import static erik.erdev.faco.MainGameTest.click;
import static erik.erdev.faco.MainGameTest.dialog;
import static erik.erdev.faco.MainGameTest.idleUntil;
import static erik.erdev.faco.MainGameTest.prefs;
import static erik.erdev.faco.MainGameTest.start;
import static erik.erdev.faco.MainGameTest.text;
import static erik.erdev.faco.MainGameTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {
    /**
     * KEYS[m - 1] holds the own score of mode m, the same number sent as modus; the second test
     * shows that modes 1 to 3 rank highest first and modes 4 to 7 lowest first.
     */
    static final String[] KEYS = {"HIGHSCOREEND", "HIGHSCOREENDBIG", "HIGHSCOREENDSTRO",
            "HIGHSCORE", "HIGHSCORE16", "HIGHSCORESTROOP", "HIGHSCORE4"};

    HighscoreServer server;

    @Before
    public void startServer() throws Exception {
        server = HighscoreServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Opens the table and waits for all 21 answers
    static MainGame table() throws InterruptedException {
        MainGame game = start();
        // performClick alone, not click(), so the main looper is not idled and the loading view is
        // checked before any answer can hide it.
        view(game, "tv_highscore").performClick();
        View loading = game.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idleUntil(() -> loading.getVisibility() != View.VISIBLE);
        // idleUntil returns without failing at its cap, so this assertion is what reports answers
        // that never came.
        assertEquals(View.GONE, loading.getVisibility());
        return game;
    }

    static void ownScores(int... values) {
        // values needs at least seven entries, in KEYS order; fewer throws
        // ArrayIndexOutOfBoundsException.
        for (int m = 0; m < 7; m++) prefs().edit().putFloat(KEYS[m], values[m]).apply();
    }

    @Test
    public void loginRefusesDefaultsThenSendsNameAndOpensTable() throws Exception {
        ownScores(7, 0, 0, 0, 0, 0, 0);
        MainGame game = start();
        click(game, "tv_highscore");
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Du benutzt den Highscore"));
        click(game, "login");
        assertEquals("Ungültige Eingabe", ShadowToast.getTextOfLatestToast());
        assertEquals("0", prefs().getString("Username", "0"));

        ((EditText) game.findViewById(R.id.name)).setText("Erika Muster");
        ((EditText) game.findViewById(R.id.user)).setText("erika");
        click(game, "login");
        assertEquals("erika", prefs().getString("Username", "0"));
        assertNotNull(game.findViewById(R.id.top37));

        ShadowAlertDialog.reset();
        click(game, "tv_help");
        assertNotNull(game.findViewById(R.id.login));
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Du benutzt den Highscore"));

        // table() builds a new activity, so top11 comes from the server: the login sent the
        // display name and mode 1's own 7, and the row shows that name instead of the user id.
        assertEquals("Erika Muster: 7", text(table(), "top11"));
    }

    @Test
    public void tableShowsEachRankAndModeBesideOwnScores() throws Exception {
        prefs().edit().putString("Username", "ich").apply();
        // These own scores stay out of every top three: 1, 2 and 3 lie below the lowest planted
        // value of modes 1 to 3, and 9004 to 9007 lie above the highest of modes 4 to 7.
        ownScores(1, 2, 3, 9004, 9005, 9006, 9007);
        for (int m = 1; m <= 7; m++) {
            for (int p = 1; p <= 4; p++) {
                int value = p == 4 ? 0 : 10 * m + p;
                new URL("http://highscore-upload.example/Scores/insertfaco.php?user=p" + p + "&modus=" + m + "&value=" + value).openStream().close();
            }
        }
        new URL("http://highscore.example/Scores/insertnames.php?name=Anna&user=p1").openStream().close();

        MainGame game = table();
        for (int m = 1; m <= 7; m++) {
            for (int r = 1; r <= 3; r++) {
                // Modes 1 to 3 list the highest first, so rank r is player 4 − r (mode 1 gives p3
                // 13, p2 12, then p1's name with 11); modes 4 to 7 give rank r to player r, and
                // p4's 0 never appears.
                int p = m <= 3 ? 4 - r : r;
                assertEquals((p == 1 ? "Anna" : "p" + p) + ": " + (10 * m + p), text(game, "top" + r + m));
            }
            assertEquals("Du: " + (int) prefs().getFloat(KEYS[m - 1], 0), text(game, "you" + m));
        }
    }

    @Test
    public void startMenuUploadsTheSevenScores() throws Exception {
        prefs().edit().putString("Username", "ich").apply();
        ownScores(31, 32, 33, 34, 35, 36, 37);
        MainGame game = table();
        // The server starts empty each test, so each mode's only entry is the own score, shown
        // under the user id because no name was registered.
        for (int m = 1; m <= 7; m++) assertEquals("ich: " + (30 + m), text(game, "top1" + m));
    }
}
