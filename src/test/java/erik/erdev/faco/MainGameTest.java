/*
 * Drives MainGame through Robolectric: each test builds a new activity with start(), taps views
 * found by their id names, and reads results from the latest AlertDialog, from toasts and from the
 * score preferences, which persist across activities within one test. After every click the main
 * looper is idled so that posted work runs; timed steps such as the countdown are passed with
 * idleFor, while idleUntil waits in real time for work on other threads. target() finds the right
 * field from colours alone, and play() chains start, mode choice and countdown, so a test begins
 * inside a running round.
 */
package erik.erdev.faco;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("reaktion.scores", Context.MODE_PRIVATE);
    }

    static MainGame start() {
        return Robolectric.buildActivity(MainGame.class).setup().get();
    }

    static View view(MainGame game, String id) {
        // getIdentifier turns a name such as rl12 into its id; a view missing from the current
        // layout comes back null, as rl10 to rl16 do in a 3×3 game, and target() relies on that.
        return game.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
    }

    static String text(MainGame game, String id) {
        return ((TextView) view(game, id)).getText().toString();
    }

    // Lets the tasks' threads run and the main looper hand on their results until done, at most 30 s
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At the cap it returns quietly, so callers must assert the outcome afterwards.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static void click(MainGame game, String id) {
        view(game, id).performClick();
        idle();
    }

    static void idle() {
        // Runs what is due now without moving the looper's clock; delayed steps need idleFor, as
        // in countdown().
        shadowOf(getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // Null when no dialog was shown since the last ShadowAlertDialog.reset(); tests reset
        // before a step whose dialog they read, so an older dialog is not mistaken for the new
        // one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    // "Hier drücken" (a second tap changes nothing), then 3-2-1
    static void countdown(MainGame game) {
        click(game, "tv_count");
        click(game, "tv_count");
        // After 2100 ms of looper time the field must read 1; 1000 ms more, 3100 in all, passes
        // the countdown.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("1", text(game, "tv_count"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    // The field that shows the target: the title's colour, or the ink of the Stroop word
    static int target(MainGame game) {
        TextView word = (TextView) game.findViewById(R.id.tv_ende);
        // A non-empty tv_ende means a Stroop round, where the word's ink colour is the target;
        // otherwise the title's background carries it.
        int want = word.length() > 0 ? word.getCurrentTextColor()
                : ((ColorDrawable) game.findViewById(R.id.title).getBackground()).getColor();
        for (int i = 1; i <= 16; i++) {
            View field = view(game, "rl" + i);
            TextView number = (TextView) view(game, "tv" + i);
            // Fields with a tv_i are matched by text colour, plain fields by background; the first
            // match wins.
            if (field != null && (number != null ? number.getCurrentTextColor()
                    : ((ColorDrawable) field.getBackground()).getColor()) == want) return i;
        }
        throw new AssertionError("no field shows the target");
    }

    static void tapRight(MainGame game) {
        click(game, "rl" + target(game));
    }

    static void tapWrong(MainGame game) {
        // t % 9 + 1 always lies in 1 to 9, so the field exists in every layout, and it never
        // equals t: target 9 gives 1, target 12 gives 4.
        click(game, "rl" + (target(game) % 9 + 1));
    }

    static MainGame play(String menu, String mode) {
        MainGame game = start();
        // Clears the notice dialog that start() may show, so that dialog() later returns the
        // round's end dialog.
        ShadowAlertDialog.reset();
        click(game, menu);
        click(game, mode);
        countdown(game);
        return game;
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo())
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void startShowsMenuAndNoticeUntilNichtmehrZeigen() {
        MainGame game = start();
        assertNotNull(game.findViewById(R.id.tv_start_ten));
        press(AlertDialog.BUTTON_POSITIVE);
        ShadowAlertDialog.reset();
        // Each new activity reads the earlier choice back from preferences: after BUTTON_POSITIVE
        // the notice comes again, and after Nichtmehr zeigen it stays away.
        start();
        assertEquals("Nichtmehr zeigen", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        press(AlertDialog.BUTTON_NEGATIVE);
        ShadowAlertDialog.reset();
        start();
        assertNull(dialog());
    }

    @Test
    public void offlineStartAndHighscoreToast() {
        offline();
        MainGame game = start();
        assertEquals("Kein Netzwerk", ShadowToast.getTextOfLatestToast());
        click(game, "tv_highscore");
        assertEquals("Bitte Netzwerk aktivieren", ShadowToast.getTextOfLatestToast());
        assertNotNull(game.findViewById(R.id.tv_start_ten));
    }

    @Test
    public void tenRoundsAddFaultTimeAndKeepEachModesLowestTime() {
        // HIGHSCORE4 starts at 1, below any result reached here, so it must stay; the other keys
        // start unset at 0, and the new time replacing them shows 0 counts as no time yet.
        prefs().edit().putFloat("HIGHSCORE4", 1).apply();
        String[][] modes = {{"start_3x3", "HIGHSCORE"}, {"start_4x4", "HIGHSCORE16"},
                {"start_zahlen", "HIGHSCORE4"}, {"start_stroop", "HIGHSCORESTROOP"}};
        for (String[] mode : modes) {
            MainGame game = play("tv_start_ten", mode[0]);
            tapWrong(game);
            click(game, "tv_count");
            for (int i = 0; i < 10; i++) tapRight(game);
            Matcher m = Pattern.compile("ENDE: (\\d+)ms, 1 Fehler").matcher(shadowOf(dialog()).getMessage());
            assertTrue(m.matches());
            int time = Integer.parseInt(m.group(1));
            // With one fault the shown time must reach 300 ms, and the stored value may differ
            // from it by at most 50.
            assertTrue(time >= 300);
            assertEquals(mode[1].equals("HIGHSCORE4") ? 1 : time, prefs().getFloat(mode[1], 0), 50);
        }
    }

    @Test
    public void endlessEndsOnWrongTapAndKeepsEachModesHighestCount() {
        // HIGHSCOREENDBIG starts at 5, above the 2 reached here, so it must stay; the other keys
        // rise from 0 to 2.
        prefs().edit().putFloat("HIGHSCOREENDBIG", 5).apply();
        String[][] modes = {{"start_3x3", "HIGHSCOREEND"}, {"start_4x4", "HIGHSCOREENDBIG"}, {"start_stroop", "HIGHSCOREENDSTRO"}};
        for (String[] mode : modes) {
            MainGame game = play("tv_start_end", mode[0]);
            tapRight(game);
            tapRight(game);
            tapWrong(game);
            assertEquals("2 Richtige", shadowOf(dialog()).getMessage());
            assertEquals(mode[1].equals("HIGHSCOREENDBIG") ? 5 : 2, prefs().getFloat(mode[1], 0), 0);
        }
    }

    @Test
    public void endlessEndsWhenNoTapComesInTime() throws InterruptedException {
        MainGame game = play("tv_start_end", "start_3x3");
        tapRight(game);
        // Real waits: idleUntil only idles the looper without moving its clock, so the deadline
        // that ends this game has to come due in real time.
        Thread.sleep(300);
        tapRight(game);
        long tapped = System.currentTimeMillis();
        idleUntil(() -> dialog() != null);
        assertEquals("2 Richtige", shadowOf(dialog()).getMessage());
        // 1.3 s from the start of its own round, not of a task queued before it
        assertTrue(System.currentTimeMillis() - tapped < 2000);
    }

    @Test
    public void nochmalReplaysTheModeAndBeendenReturnsToStartMenu() {
        MainGame game = play("tv_start_end", "start_4x4");
        tapRight(game);
        tapWrong(game);
        press(AlertDialog.BUTTON_POSITIVE);
        ShadowAlertDialog.reset();
        // Nochmal goes into the countdown without a tap on tv_count, so 3100 ms of looper time are
        // enough to reach the round.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("1", text(game, "tv_score"));
        assertNotNull(game.findViewById(R.id.rl16));
        tapWrong(game);
        assertEquals("0 Richtige", shadowOf(dialog()).getMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(game.findViewById(R.id.tv_start_ten));
    }

    @Test
    public void howtoAndCreditsReturnToStartMenu() {
        MainGame game = start();
        click(game, "imb_howto");
        click(game, "rl_howto");
        assertNotNull(game.findViewById(R.id.tv_start_ten));
        click(game, "imb_credits");
        assertNull(game.findViewById(R.id.tv_start_ten));
        click(game, "backa");
        assertNotNull(game.findViewById(R.id.tv_start_ten));
    }

    @Test
    public void backGoesToStartMenuOrFromARunningGameToItsModeMenu() {
        MainGame game = start();
        click(game, "tv_start_ten");
        game.onBackPressed();
        assertNotNull(game.findViewById(R.id.tv_start_ten));
        game = play("tv_start_ten", "start_zahlen");
        game.onBackPressed();
        assertNotNull(game.findViewById(R.id.start_zahlen));
        game = play("tv_start_end", "start_stroop");
        game.onBackPressed();
        assertNotNull(game.findViewById(R.id.start_stroop));
        // Back from a running game lands on that game's own mode menu: the endless menu offers
        // start_stroop but not start_zahlen, which tells it apart from the ten-round menu.
        assertNull(game.findViewById(R.id.start_zahlen));
    }
}
