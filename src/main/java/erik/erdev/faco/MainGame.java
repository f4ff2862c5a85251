/*
 * Runs a colour-reaction game in one activity that swaps layouts with setContentView for the start
 * page, two mode menus, the board, help, credits and a highscore page. A menu tap sets modus and
 * felder, ingame() builds the board, and a tap-to-start countdown on mhandler ends in reset() and
 * setup(), which pick a target tile shown by colour in the title bar or as the colour of a Stroop
 * word. Taps go to richtig() in ten-round timed modes or richtig2() in endless modes, where
 * TimeTest ends the game after a timeout. Best results are kept in preferences, uploaded when the
 * start page opens and fetched for the highscore page.
 */
package erik.erdev.faco;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * All state lives in fields shared by every screen, so each screen method must set viewl, started
 * and ende itself before the next Back press or pending timer reads them.
 */
public class MainGame extends ActionBarActivity {

    /**
     * Runs textUpdate on the main thread; onBackPressed removes its pending posts so a countdown
     * left behind does not start a game on another screen.
     */
    Handler mhandler;
    ProgressBar load;
    SharedPreferences score;
    Spinner spinner_e;
    TextView mode1, mode2, backa;
    ImageButton imageb2, imageb3;
    NetworkInfo networkInfo;
    ConnectivityManager connMgr;
    boolean isconnected;
    RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6, rl7, rl8, rl9, rl10,
            rl11, rl12, rl13, rl14, rl15, rl16, title, rl_start;
    TextView tv2, tv3, tv1, tv4, tv5, tv6, tv7, tv8, tv9, tv_count, tv_ende, tv_score;
    float xalt, xneu;
    long startzeit;
    /**
     * anzahl is the countdown step, 4 meaning idle. felder is the board: 9 or 16 tiles, or 4 for
     * the numbers board, which still has nine cells. modus 1 and 3 are ten-round timed games (3 is
     * Stroop), 2 and 4 their endless versions. viewl tells onBackPressed where Back leads: 0 start
     * page, 2 exit, 3 ten-round menu, 4 endless menu.
     */
    int anzahl = 4, felder = 0, modus = 1, viewl = 0, c_mode1 = 0, c_mode2 = 0;
    /**
     * ende is false only while a round is live and keeps stale TimeTest timeouts from acting;
     * diaend is false while an end dialog is pending, so the next Back goes to the start page.
     */
    boolean ende = false, diaend = true, spinnerset = false;
    /**
     * Tile colours by tile number; index 0 is never written, so tile n and richtige index it
     * directly.
     */
    int[] farbe = new int[17];
    float mindis = 50;

    /**
     * Counts finished highscore fetches; 21 is seven modes times three ranks.
     */
    int loaded = 0;

    /**
     * Number of the tile last tapped, 1 to 16; TimeTest sets -1, which never equals richtige.
     */
    int clicked = 0;

    /**
     * richtige is the target tile number; runden counts correct taps in the current game.
     */
    int richtige = 0, runden = 0;
    /**
     * Each wrong tap in a timed mode moves startzeit back by strafzeit, so 300 ms is added to the
     * measured time.
     */
    int fehler = 0, strafzeit = 300;

    /**
     * Taps are ignored unless this is true; it turns true on the last countdown step and false
     * when a game ends or a menu opens.
     */
    boolean started = false;
    private Runnable textUpdate;
    /**
     * Response body of the most recent finished GetValues, copied here just before setter reads
     * it.
     */
    String requested;

    /**
     * setup() draws from indices 1 to 8 only, so the first and last names are never shown.
     */
    String[] farbnamen = {"GRÜN", "ROT", "GELB", "BLAU", "ORANGE", "VIOLETT", "CYAN", "BRAUN", "SCHWARZ", "WEISS"};
    String[] endlosModi = {"3x3", "4x4", "Stroop"};
    String[] tenModi = {"3x3", "4x4", "Zahlen", "Stroop"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One file holds every score key as well as the Username and LASTOPENED entries.
        score = this.getSharedPreferences("reaktion.scores", Context.MODE_PRIVATE);

        // The greeting shows on every launch until its second button stores 2 here.
        if (score.getInt("LASTOPENED", 0) < 2) {
            Dialog d = startialog();
            d.show();
        }

        mhandler = new Handler();
        // Posted four times by startcoundown. Starting from anzahl 4 the runs show 3, 2, 1 and
        // then 0; on that fourth run anzahl hits 0, is set back to 4 for the next countdown, the
        // text is cleared and the game starts. reset() here restarts startzeit so the clock counts
        // from when the first target appears.
        textUpdate = new Runnable() {
            public void run() {
                tv_count.setText("" + (anzahl - 1));
                anzahl--;
                if (anzahl == 0) {
                    anzahl = 4;
                    tv_count.setText("");
                    started = true;
                    reset();
                    setup();
                }

            }
        };


        startseite();
    }

    /**
     * Start page. viewl 2 makes Back exit the app, and ende true with started false keeps any
     * pending timeout or tap from affecting a game that is no longer shown.
     */
    public void startseite() {
        setContentView(R.layout.startmenu_neu2);
        viewl = 2;
        started = false;
        ende = true;

        TextView tv_start_end = (TextView) findViewById(R.id.tv_start_end);
        TextView tv_start_ten = (TextView) findViewById(R.id.tv_start_ten);
        TextView tv_highscore = (TextView) findViewById(R.id.tv_highscore);
        tv_start_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_end();
            }
        });
        tv_start_ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_ten();
            }
        });
        tv_highscore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The score page needs the network for its fetches and for the login insert, so
                // without it only a toast appears.
                if (isNet()) {
                    highscore();
                } else {
                    mesg();
                }
            }
        });

        imageb2 = (ImageButton) findViewById(R.id.imb_howto);
        imageb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                howto();
            }
        });
        imageb3 = (ImageButton) findViewById(R.id.imb_credits);
        imageb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                credits();
            }
        });

        // Re-sends all seven stored bests every time this page opens, but only once a username
        // exists; with a network but no username nothing happens, and without a network a toast
        // says so.
        if (isNet() && !score.getString("Username", "0").equals("0")) {
            upload();
        } else {
            if (!isNet()) Toast.makeText(this, "Kein Netzwerk", Toast.LENGTH_LONG).show();
        }
    }

    public void mesg() {
        Toast.makeText(this, "Bitte Netzwerk aktivieren", Toast.LENGTH_LONG).show();
    }

    /**
     * Reports true as soon as any network of the device is in the CONNECTED state; an empty list
     * gives false.
     */
    public boolean isNet() {
        ConnectivityManager check = (ConnectivityManager)
                this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = check.getAllNetworkInfo();

        for (int i = 0; i < info.length; i++)
            if (info[i].getState() == NetworkInfo.State.CONNECTED)
                return true;

        return false;
    }

    /**
     * Sets viewl 0 so Back from either the score page or the login form returns to the start page.
     */
    public void highscore() {
        String username = score.getString("Username", "0");
        viewl = 0;

        // Username "0" is the default meaning no login yet, so that case goes to the login form
        // instead of the score page.
        if (username.equals("0")) {
            login();
        } else {
            setContentView(R.layout.highscores);
            TextView help = (TextView) findViewById(R.id.tv_help);
            // Tapping the help text reopens the login form, which lets a new username replace the
            // stored one.
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });

            load = (ProgressBar) findViewById(R.id.loading);
            // Hidden here and made visible by getData; setter hides it again once all fetches
            // report back.
            load.setVisibility(View.GONE);

            getData();
        }

    }

    /**
     * Shows the login form with the first-use dialog on top; the button hands the two fields to
     * login2().
     */
    public void login() {
        setContentView(R.layout.settings);
        Button b = (Button) findViewById(R.id.login);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login2();
            }
        });
        Dialog d = usernameinput();
        d.show();
    }

    /**
     * Starts one GetValues task per mode and rank, then fills the local bests right away without
     * waiting. The you1 to you7 rows follow the mode numbering of upload(): 1 to 3 endless 3x3,
     * 4x4 and Stroop, 4 to 7 timed 3x3, 4x4, Stroop and numbers.
     */
    public void getData() {

        load.setVisibility(View.VISIBLE);
        for (int moduss = 1; moduss <= 7; moduss++) {
            for (int ranks = 0; ranks < 3; ranks++) {
                // String concatenation, not addition: rank index 0 and mode 5 give "15", which
                // setter turns into the view id top15.
                String views = "" + (ranks + 1) + moduss;
                new GetValues().execute("" + moduss, "" + ranks, views);
            }
        }
        TextView you1 = (TextView) findViewById(R.id.you1);
        TextView you2 = (TextView) findViewById(R.id.you2);
        TextView you3 = (TextView) findViewById(R.id.you3);
        TextView you4 = (TextView) findViewById(R.id.you4);
        TextView you5 = (TextView) findViewById(R.id.you5);
        TextView you6 = (TextView) findViewById(R.id.you6);
        TextView you7 = (TextView) findViewById(R.id.you7);
        // Times are stored as float milliseconds and endless results as round counts; both are
        // shown truncated to int.
        you1.setText("Du: " + (int) score.getFloat("HIGHSCOREEND", 0));
        you2.setText("Du: " + (int) score.getFloat("HIGHSCOREENDBIG", 0));
        you3.setText("Du: " + (int) score.getFloat("HIGHSCOREENDSTRO", 0));
        you4.setText("Du: " + (int) score.getFloat("HIGHSCORE", 0));
        you5.setText("Du: " + (int) score.getFloat("HIGHSCORE16", 0));
        you6.setText("Du: " + (int) score.getFloat("HIGHSCORESTROOP", 0));
        you7.setText("Du: " + (int) score.getFloat("HIGHSCORE4", 0));

    }

    /**
     * Validates the login form, registers name and user remotely, and stores the user locally,
     * which makes later highscore() calls open the score page.
     */
    public void login2() {
        EditText name = (EditText) findViewById(R.id.name);
        EditText user = (EditText) findViewById(R.id.user);

        // Rejects empty fields and the unchanged hint texts "Username" and "Richtiger Name".
        if (user.getText().toString().equals("Username") || name.getText().toString().equals("Richtiger Name") || user.getText().toString().equals("") || name.getText().toString().equals("")) {
            Toast.makeText(this, "Ungültige Eingabe", Toast.LENGTH_LONG).show();
        } else {
            // The insert runs in the background and is not awaited; the username is saved whatever
            // its outcome.
            new NameInsert().execute(name.getText().toString(), user.getText().toString());
            SharedPreferences.Editor edit = score.edit();
            edit.putString("Username", user.getText().toString());
            edit.apply();

            // apply() updates the in-memory preferences at once, so this call already sees the new
            // username and opens the score page.
            highscore();
        }
    }

    /**
     * Menu for ten-round games. Each entry sets modus and felder before ingame(), because the
     * layout choice and all tap handling read them; viewl 3 on the board makes Back return here.
     */
    public void start_ten() {
        setContentView(R.layout.startmenu_ten);
        viewl = 0;
        started = false;
        ende = true;
        TextView start_stroop = (TextView) findViewById(R.id.start_stroop);
        TextView start_3x3 = (TextView) findViewById(R.id.start_3x3);
        TextView start_4x4 = (TextView) findViewById(R.id.start_4x4);
        TextView start_zahlen = (TextView) findViewById(R.id.start_zahlen);
        TextView backa = (TextView) findViewById(R.id.backa);
        start_stroop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewl = 3;
                modus = 3;
                felder = 9;
                ende = false;
                ingame();
            }
        });
        start_3x3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewl = 3;
                modus = 1;
                felder = 9;
                ende = false;
                ingame();
            }
        });
        start_4x4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewl = 3;
                modus = 1;
                felder = 16;
                ende = false;
                ingame();
            }
        });
        start_zahlen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewl = 3;
                modus = 1;
                // felder 4 selects the numbers layout, whose nine cells use tv1 to tv9 on top of
                // rl1 to rl9.
                felder = 4;
                ende = false;
                ingame();
            }
        });
        backa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainGame.this.onBackPressed();
            }
        });
    }

    /**
     * Menu for endless games, the same pattern with modus 2 or 4; viewl 4 on the board makes Back
     * return here.
     */
    public void start_end() {
        viewl = 0;
        started = false;
        ende = true;
        setContentView(R.layout.startmenu_end);
        TextView start_stroop = (TextView) findViewById(R.id.start_stroop);
        TextView start_3x3 = (TextView) findViewById(R.id.start_3x3);
        TextView start_4x4 = (TextView) findViewById(R.id.start_4x4);
        TextView backa = (TextView) findViewById(R.id.backa);

        start_stroop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewl = 4;
                modus = 4;
                felder = 9;
                ende = false;
                ingame();
            }
        });
        start_3x3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewl = 4;
                modus = 2;
                felder = 9;
                ende = false;
                ingame();
            }
        });
        start_4x4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewl = 4;
                modus = 2;
                felder = 16;
                ende = false;
                ingame();
            }
        });
        backa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainGame.this.onBackPressed();
            }
        });
    }

    public void howto() {
        setContentView(R.layout.howto);
        RelativeLayout ll_howto = (RelativeLayout) findViewById(R.id.rl_howto);
        TextView backa = (TextView) findViewById(R.id.backa);

        ll_howto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewl = 0;
        backa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainGame.this.onBackPressed();
            }
        });
    }

    public void credits() {
        setContentView(R.layout.credits);
        viewl = 0;
        TextView backa = (TextView) findViewById(R.id.backa);

        backa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainGame.this.onBackPressed();
            }
        });
    }

    /**
     * Back is routed by viewl instead of an activity back stack, since every screen is a layout on
     * this one activity.
     */
    @Override
    public void onBackPressed() {
        // Sub-pages with viewl 0, and any screen reached while diaend is still false, which
        // happens when an end dialog closes without either button, go straight to the start page
        // and re-arm diaend.
        if (viewl == 0 || !diaend) {
            startseite();
            diaend = true;
            return;
        }
        // Drops countdown steps still queued and resets the counter so the next countdown starts
        // again at 3.
        mhandler.removeCallbacks(textUpdate);
        anzahl = 4;
        if (viewl == 2) {
            // viewl 2 is the start page, where Back terminates the process.
            System.exit(0);
        } else if (viewl == 4) {
            start_end();
        } else if (viewl == 3) {
            start_ten();
        }
    }

    //Initialisiert alle RL's
    public void setListener() {

        // Must run after setContentView, since findViewById only sees the current layout; the view
        // fields then stay bound to this board until the next call.
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_score = (TextView) findViewById(R.id.tv_score);
        title = (RelativeLayout) findViewById(R.id.title);
        tv_ende = (TextView) findViewById(R.id.tv_ende);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        rl5 = (RelativeLayout) findViewById(R.id.rl5);
        rl6 = (RelativeLayout) findViewById(R.id.rl6);
        rl7 = (RelativeLayout) findViewById(R.id.rl7);
        rl8 = (RelativeLayout) findViewById(R.id.rl8);
        rl9 = (RelativeLayout) findViewById(R.id.rl9);

        // rl10 to rl16 exist only in the 4x4 layout, and tv1 to tv9 only in the numbers layout, so
        // these lookups and the listeners below are gated on felder.
        if (felder == 16) {
            rl10 = (RelativeLayout) findViewById(R.id.rl10);
            rl11 = (RelativeLayout) findViewById(R.id.rl11);
            rl12 = (RelativeLayout) findViewById(R.id.rl12);
            rl13 = (RelativeLayout) findViewById(R.id.rl13);
            rl14 = (RelativeLayout) findViewById(R.id.rl14);
            rl15 = (RelativeLayout) findViewById(R.id.rl15);
            rl16 = (RelativeLayout) findViewById(R.id.rl16);
        }

        if (felder == 4) {
            tv1 = (TextView) findViewById(R.id.tv1);
            tv2 = (TextView) findViewById(R.id.tv2);
            tv3 = (TextView) findViewById(R.id.tv3);
            tv4 = (TextView) findViewById(R.id.tv4);
            tv5 = (TextView) findViewById(R.id.tv5);
            tv6 = (TextView) findViewById(R.id.tv6);
            tv7 = (TextView) findViewById(R.id.tv7);
            tv8 = (TextView) findViewById(R.id.tv8);
            tv9 = (TextView) findViewById(R.id.tv9);
        }

        // Every tile records its own number in clicked and then dispatches on modus, which is read
        // at tap time rather than when the listener was set.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 1;
                if (modus == 1 || modus == 3) richtig();
                if (modus == 2 || modus == 4) richtig2();
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 2;
                if (modus == 1 || modus == 3) richtig();
                if (modus == 2 || modus == 4) richtig2();
            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 3;
                if (modus == 1 || modus == 3) richtig();
                if (modus == 2 || modus == 4) richtig2();
            }
        });
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 4;
                if (modus == 1 || modus == 3) richtig();
                if (modus == 2 || modus == 4) richtig2();
            }
        });
        rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 5;
                if (modus == 1 || modus == 3) richtig();
                if (modus == 2 || modus == 4) richtig2();
            }
        });
        rl6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 6;
                if (modus == 1 || modus == 3) richtig();
                if (modus == 2 || modus == 4) richtig2();
            }
        });
        rl7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 7;
                if (modus == 1 || modus == 3) richtig();
                if (modus == 2 || modus == 4) richtig2();
            }
        });
        rl8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 8;
                if (modus == 1 || modus == 3) richtig();
                if (modus == 2 || modus == 4) richtig2();
            }
        });
        rl9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 9;
                if (modus == 1 || modus == 3) richtig();
                if (modus == 2 || modus == 4) richtig2();
            }
        });

        if (felder == 16) {
            rl10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 10;
                    if (modus == 1 || modus == 3) richtig();
                    if (modus == 2 || modus == 4) richtig2();
                }
            });
            rl11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 11;
                    if (modus == 1 || modus == 3) richtig();
                    if (modus == 2 || modus == 4) richtig2();
                }
            });
            rl12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 12;
                    if (modus == 1 || modus == 3) richtig();
                    if (modus == 2 || modus == 4) richtig2();
                }
            });
            rl13.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 13;
                    if (modus == 1 || modus == 3) richtig();
                    if (modus == 2 || modus == 4) richtig2();
                }
            });
            rl14.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 14;
                    if (modus == 1 || modus == 3) richtig();
                    if (modus == 2 || modus == 4) richtig2();
                }
            });
            rl15.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 15;
                    if (modus == 1 || modus == 3) richtig();
                    if (modus == 2 || modus == 4) richtig2();
                }
            });
            rl16.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 16;
                    if (modus == 1 || modus == 3) richtig();
                    if (modus == 2 || modus == 4) richtig2();
                }
            });

        }

    }

    //Startet Coundown
    public void countdown() {
        // Waits for a tap on the prompt before counting down, so the player chooses when the clock
        // starts.
        tv_count.setText("Hier drücken");
        tv_count.setBackground(getResources().getDrawable(R.drawable.back));
        tv_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the listener first means a second tap cannot queue a second countdown.
                tv_count.setOnClickListener(null);
                tv_count.setText("");
                // Shows the stored best for this mode before the countdown runs.
                reset();

                if (!started) {
                    // The prompt background is removed as soon as the countdown begins.
                    tv_count.setBackground(null);
                    startcoundown();
                }
            }
        });
    }

    /**
     * Builds the board for the mode the menu just set, then binds views and shows the start
     * prompt.
     */
    public void ingame() {
        setContentView(R.layout.ingame);
        // The default 3x3 layout is replaced for the 4x4 and numbers boards; setListener binds
        // whichever is current.
        if (felder == 16) setContentView(R.layout.ingame4x4);
        else if (felder == 4) setContentView(R.layout.ingame_numbers3x3);
        setListener();
        countdown();
    }


    //Wertet einen Klick aus, wenn modus == 1 oder 3
    public void richtig() {
        // Taps during the countdown or after the end dialog appeared do nothing.
        if (started) {
            // A hit recolours the board and picks a new target; a miss only adds the penalty and
            // counts an error, so the round goes on.
            if (clicked == richtige) {
                setFarbe();
                setup();
                runden++;
            } else {
                // Moving the start back lengthens the elapsed time: a 4200 ms run with two misses
                // is recorded as 4800 ms.
                startzeit = startzeit - strafzeit;
                fehler++;
            }

            // After the tenth hit the elapsed time is compared under the key for this board and
            // mode. A stored 0 means no result yet, so the first finished game is always saved;
            // otherwise only a smaller time replaces it. The end dialog then stops the game.
            if (runden == 10 && felder == 9 && modus == 1) {
                if (score.getFloat("HIGHSCORE", (float) 0.0) > (System.currentTimeMillis() - startzeit) || score.getFloat("HIGHSCORE", (float) 0.0) == 0) {
                    SharedPreferences.Editor edit = score.edit();
                    edit.putFloat("HIGHSCORE", (System.currentTimeMillis() - startzeit));
                    edit.apply();
                }
                Dialog d = onCreateDialog();
                d.show();
            }

            if (runden == 10 && felder == 16 && modus == 1) {
                if (score.getFloat("HIGHSCORE16", (float) 0.0) > (System.currentTimeMillis() - startzeit) || score.getFloat("HIGHSCORE16", (float) 0.0) == 0) {
                    SharedPreferences.Editor edit = score.edit();
                    edit.putFloat("HIGHSCORE16", (System.currentTimeMillis() - startzeit));
                    edit.apply();
                }
                Dialog d = onCreateDialog();
                d.show();
            }

            if (runden == 10 && felder == 4 && modus == 1) {
                if (score.getFloat("HIGHSCORE4", (float) 0.0) > (System.currentTimeMillis() - startzeit) || score.getFloat("HIGHSCORE4", (float) 0.0) == 0) {
                    SharedPreferences.Editor edit = score.edit();
                    edit.putFloat("HIGHSCORE4", (System.currentTimeMillis() - startzeit));
                    edit.apply();
                }
                Dialog d = onCreateDialog();
                d.show();
            }

            if (runden == 10 && felder == 9 && modus == 3) {
                if (score.getFloat("HIGHSCORESTROOP", (float) 0.0) > (System.currentTimeMillis() - startzeit) || score.getFloat("HIGHSCORESTROOP", (float) 0.0) == 0) {
                    SharedPreferences.Editor edit = score.edit();
                    edit.putFloat("HIGHSCORESTROOP", (System.currentTimeMillis() - startzeit));
                    edit.apply();
                }
                Dialog d = onCreateDialog();
                d.show();
            }

        }
    }

    //Wertet einen Klick aus, wenn modus == 2 oder 4
    public void richtig2() {
        // Endless modes: every hit keeps the game going, and the first miss or timeout ends it.
        if (started) {
            if (clicked == richtige) {
                // runden is raised before setup(), because the TimeTest created there takes the
                // new count as its round marker.
                setFarbe();
                runden++;
                setup();
            } else {
                // Saves the number of hits if it beats the stored count or nothing is stored yet,
                // under the key for this board and mode.
                if (felder == 9 && modus == 2) {
                    if (score.getFloat("HIGHSCOREEND", (float) 0.0) < runden || score.getFloat("HIGHSCOREEND", (float) 0.0) == 0) {
                        SharedPreferences.Editor edit = score.edit();
                        edit.putFloat("HIGHSCOREEND", runden);
                        edit.apply();
                    }
                } else if (felder == 16 && modus == 2) {
                    if (score.getFloat("HIGHSCOREENDBIG", (float) 0.0) < runden || score.getFloat("HIGHSCOREENDBIG", (float) 0.0) == 0) {
                        SharedPreferences.Editor edit = score.edit();
                        edit.putFloat("HIGHSCOREENDBIG", runden);
                        edit.apply();
                    }
                } else if (felder == 9 && modus == 4) {
                    if (score.getFloat("HIGHSCOREENDSTRO", (float) 0.0) < runden || score.getFloat("HIGHSCOREENDSTRO", (float) 0.0) == 0) {
                        SharedPreferences.Editor edit = score.edit();
                        edit.putFloat("HIGHSCOREENDSTRO", runden);
                        edit.apply();
                    }
                }
                // The dialog factory clears started and sets ende, so no further tap or timeout
                // reaches this method until a new countdown ends.
                Dialog d = onCreateDialogEndlos();
                d.show();
            }
        }

    }

    //Reset für Variablen und Updaten des Anzeigetextes
    public void reset() {
        // Shows the stored best for the current modus and felder in tv_score; the keys match those
        // written in richtig() and richtig2().
        if (felder == 9 && modus == 1) {
            tv_score.setText("" + (int) score.getFloat("HIGHSCORE", (float) 0.0));
        } else if (felder == 16 && modus == 1) {
            tv_score.setText("" + (int) score.getFloat("HIGHSCORE16", (float) 0.0));
        } else if (felder == 4 && modus == 1) {
            tv_score.setText("" + (int) score.getFloat("HIGHSCORE4", (float) 0.0));
        } else if (felder == 9 && modus == 2) {
            tv_score.setText("" + (int) score.getFloat("HIGHSCOREEND", (float) 0.0));
        } else if (felder == 16 && modus == 2) {
            tv_score.setText("" + (int) score.getFloat("HIGHSCOREENDBIG", (float) 0.0));
        } else if (felder == 9 && modus == 3) {
            tv_score.setText("" + (int) score.getFloat("HIGHSCORESTROOP", (float) 0.0));
        } else if (felder == 9 && modus == 4) {
            tv_score.setText("" + (int) score.getFloat("HIGHSCOREENDSTRO", (float) 0.0));
        }

        // Clears the title target colour so nothing is shown until setup() picks a target.
        title.setBackgroundColor(Color.TRANSPARENT);
        runden = 0;
        fehler = 0;
        // The last countdown step calls this again, so startzeit ends up as the moment the first
        // target appears.
        startzeit = System.currentTimeMillis();
    }

    //Setup nach jeder richtig() Funktion
    public void setup() {
        // Marks the round live, recolours all tiles, then picks the target and shows its colour;
        // it runs once when the countdown ends and after every hit.
        ende = false;
        setFarbe();
        // Math.random() is below 1, so this gives 1 to 9, or 1 to 16 on the big board, matching
        // the tile numbers stored in clicked.
        richtige = (int) ((Math.random() * 9) + 1);
        if (felder == 16) richtige = (int) ((Math.random() * 16) + 1);
        // The player looks for the tile with this background or, on the numbers board, the number
        // with this text colour.
        title.setBackgroundColor(farbe[richtige]);
        // Each endless round starts its own timer on the thread pool so it is not queued behind
        // other tasks started with execute().
        if (modus == 2) {
            new TimeTest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

        // Stroop: the title stays clear and the target colour appears as the text colour of a
        // randomly chosen colour word, which need not name that colour.
        if (modus == 3) {
            title.setBackgroundColor(Color.TRANSPARENT);
            tv_ende.setTextColor(farbe[richtige]);
            tv_ende.setText(farbnamen[(int) (Math.random() * (farbnamen.length - 2)) + 1]);
        } else if (modus == 4) {
            title.setBackgroundColor(Color.TRANSPARENT);
            tv_ende.setTextColor(farbe[richtige]);
            tv_ende.setText(farbnamen[(int) (Math.random() * (farbnamen.length - 2)) + 1]);
            new TimeTest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    //Setzt alle Hintergrundfarben
    public void setFarbe() {
        // Draws a fresh random colour per cell and paints the board; only cells that exist in the
        // current layout are touched.
        if (felder == 9) {
            for (int i = 1; i <= 9; i++) {
                // Each channel lies between 0 and 254.
                farbe[i] = Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
            }
            rl1.setBackgroundColor(farbe[1]);
            rl2.setBackgroundColor(farbe[2]);
            rl3.setBackgroundColor(farbe[3]);
            rl4.setBackgroundColor(farbe[4]);
            rl5.setBackgroundColor(farbe[5]);
            rl6.setBackgroundColor(farbe[6]);
            rl7.setBackgroundColor(farbe[7]);
            rl8.setBackgroundColor(farbe[8]);
            rl9.setBackgroundColor(farbe[9]);
        } else if (felder == 16) {
            for (int i = 1; i <= 16; i++) {
                farbe[i] = Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
            }
            rl1.setBackgroundColor(farbe[1]);
            rl2.setBackgroundColor(farbe[2]);
            rl3.setBackgroundColor(farbe[3]);
            rl4.setBackgroundColor(farbe[4]);
            rl5.setBackgroundColor(farbe[5]);
            rl6.setBackgroundColor(farbe[6]);
            rl7.setBackgroundColor(farbe[7]);
            rl8.setBackgroundColor(farbe[8]);
            rl9.setBackgroundColor(farbe[9]);
            rl10.setBackgroundColor(farbe[10]);
            rl11.setBackgroundColor(farbe[11]);
            rl12.setBackgroundColor(farbe[12]);
            rl13.setBackgroundColor(farbe[13]);
            rl14.setBackgroundColor(farbe[14]);
            rl15.setBackgroundColor(farbe[15]);
            rl16.setBackgroundColor(farbe[16]);
        } else if (felder == 4) {
            // Numbers board: the nine colours go to the text of tv1 to tv9, each showing a random
            // number from 6 to 35.
            for (int i = 1; i <= 9; i++) {
                farbe[i] = Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
            }
            tv1.setTextColor(farbe[1]);
            tv1.setText("" + (int) (Math.random() * 30 + 6));
            tv2.setTextColor(farbe[2]);
            tv2.setText("" + (int) (Math.random() * 30 + 6));
            tv3.setTextColor(farbe[3]);
            tv3.setText("" + (int) (Math.random() * 30 + 6));
            tv4.setTextColor(farbe[4]);
            tv4.setText("" + (int) (Math.random() * 30 + 6));
            tv5.setTextColor(farbe[5]);
            tv5.setText("" + (int) (Math.random() * 30 + 6));
            tv6.setTextColor(farbe[6]);
            tv6.setText("" + (int) (Math.random() * 30 + 6));
            tv7.setTextColor(farbe[7]);
            tv7.setText("" + (int) (Math.random() * 30 + 6));
            tv8.setTextColor(farbe[8]);
            tv8.setText("" + (int) (Math.random() * 30 + 6));
            tv9.setTextColor(farbe[9]);
            tv9.setText("" + (int) (Math.random() * 30 + 6));
            // Tile backgrounds are cleared so the text colour is the only cue.
            setWhite();
        }
    }

    // Setzt alle Hintergründe auf transparent
    public void setWhite() {
        // Clears the board before a replay so the previous game's colours are not shown during the
        // countdown.
        rl1.setBackgroundColor(Color.TRANSPARENT);
        rl2.setBackgroundColor(Color.TRANSPARENT);
        rl3.setBackgroundColor(Color.TRANSPARENT);
        rl4.setBackgroundColor(Color.TRANSPARENT);
        rl5.setBackgroundColor(Color.TRANSPARENT);
        rl6.setBackgroundColor(Color.TRANSPARENT);
        rl7.setBackgroundColor(Color.TRANSPARENT);
        rl8.setBackgroundColor(Color.TRANSPARENT);
        rl9.setBackgroundColor(Color.TRANSPARENT);

        if (felder == 16) {
            rl10.setBackgroundColor(Color.TRANSPARENT);
            rl11.setBackgroundColor(Color.TRANSPARENT);
            rl12.setBackgroundColor(Color.TRANSPARENT);
            rl13.setBackgroundColor(Color.TRANSPARENT);
            rl14.setBackgroundColor(Color.TRANSPARENT);
            rl15.setBackgroundColor(Color.TRANSPARENT);
            rl16.setBackgroundColor(Color.TRANSPARENT);
        }

        // Also blanks the Stroop word.
        tv_ende.setText("");
    }

    //Erstellt Dialog bei Ende des Spiels, wenn modus == 1 oder 3
    public Dialog onCreateDialog() {
        // Stops the game before the dialog is shown: started false blocks taps, and diaend false
        // sends a later Back to the start page if the dialog is dismissed.
        started = false;
        ende = true;
        diaend = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Penalties are already included because richtig() moved startzeit back.
        double t_played = System.currentTimeMillis() - startzeit;
        builder.setMessage("ENDE: " + (int) t_played + "ms, " + fehler + " Fehler")
                .setPositiveButton("Nochmal", new DialogInterface.OnClickListener() {
                    // Nochmal replays the same mode without the tap-to-start prompt: it clears the
                    // board, resets counters and starts the countdown directly.
                    public void onClick(DialogInterface dialog, int id) {
                        diaend = true;
                        setWhite();
                        reset();
                        startcoundown();
                    }
                }).setNegativeButton("Beenden", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Beenden returns to the start page, which leaves the game idle with started false
                // and ende true.
                diaend = true;
                startseite();
            }
        });
        return builder.create();
    }

    //Erstellt Dialog bei Ende des Spiels, wenn modus == 2 oder 4
    public Dialog onCreateDialogEndlos() {
        // Same flow as onCreateDialog, but the message reports the hit count instead of a time.
        ende = true;
        started = false;
        diaend = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(runden + " Richtige")
                .setPositiveButton("Nochmal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        diaend = true;
                        setWhite();
                        reset();
                        startcoundown();
                    }
                }).setNegativeButton("Beenden", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                diaend = true;
                startseite();
            }
        });
        return builder.create();
    }

    // Popup wenn Highscore das erste mal geöffnet wird
    public Dialog usernameinput() {
        // Shown by login() on top of the login form; its only button just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Du benutzt den Highscore zum ersten mal. Gib im folgenden Fenster deinen Namen ein." +
                " Deine Werte erscheinen erst bei einem Neustart der App.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }

    /**
     * Greeting shown by onCreate while LASTOPENED is below 2. OK only closes it, so it returns on
     * the next launch; the negative button stores 2 to suppress it.
     */
    public Dialog startialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Hallo zur neuen Version. Falls Du Deine Scores teilen willst klicke auf Highscore und erfahre mehr." +
                " Diese Funktion kann gegebenenfalls Kosten durch mobile Daten verursachen. Viel Spaß")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setNegativeButton("Nichtmehr zeigen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor edit = score.edit();
                edit.putInt("LASTOPENED", 2);
                edit.apply();
            }
        });
        return builder.create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; other items get the default handling.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Uppt die Daten auf den Webserver
    public class InsertValues extends AsyncTask<String, Void, String> {
        /**
         * Sends one score as an HTTP GET with user, mode number and value as query parameters;
         * only the user is URL-encoded, the other two are numeric strings built by upload(). The
         * response is not read, and any exception ends the task with its text as result.
         */
        @Override
        protected String doInBackground(String... arg) {
            try {
                String link = "http://highscore-upload.example/Scores/insertfaco.php?user=" + URLEncoder.encode(arg[0], "UTF-8") + "&modus=" + arg[1] + "&value=" + arg[2];

                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                request.setURI(new URI(link));
                client.execute(request);

            } catch (Exception e) {
                return e.toString();
            }
            return "";
        }

    }

    /**
     * Sends all seven stored bests, one task each; modes 1 to 3 are the endless results and 4 to 7
     * the timed ones, the numbering getData uses to read them back. Scores never set go out as 0.
     */
    public void upload() {
        if (!score.getString("Username", "0").equals("0")) {
            new InsertValues().execute(score.getString("Username", "0"), "1", "" + (int) score.getFloat("HIGHSCOREEND", (float) 0.0));
            new InsertValues().execute(score.getString("Username", "0"), "2", "" + (int) score.getFloat("HIGHSCOREENDBIG", (float) 0.0));
            new InsertValues().execute(score.getString("Username", "0"), "3", "" + (int) score.getFloat("HIGHSCOREENDSTRO", (float) 0.0));

            new InsertValues().execute(score.getString("Username", "0"), "4", "" + (int) score.getFloat("HIGHSCORE", (float) 0.0));
            new InsertValues().execute(score.getString("Username", "0"), "5", "" + (int) score.getFloat("HIGHSCORE16", (float) 0.0));
            new InsertValues().execute(score.getString("Username", "0"), "6", "" + (int) score.getFloat("HIGHSCORESTROOP", (float) 0.0));
            new InsertValues().execute(score.getString("Username", "0"), "7", "" + (int) score.getFloat("HIGHSCORE4", (float) 0.0));
        } else {
            login();
        }
    }

    //Started den Coundown
    public void startcoundown() {
        // Four posts 1000 ms apart drive textUpdate through 3, 2, 1 and the start, so the game
        // begins 3 seconds after this call.
        mhandler.postDelayed(textUpdate, 0);
        mhandler.postDelayed(textUpdate, 1000);
        mhandler.postDelayed(textUpdate, 2000);
        mhandler.postDelayed(textUpdate, 3000);
    }

    // Baut das Spielfeld mit eigenem Countdown auf, nur für modus == 1 oder 3
    public void ingame2() {
        // Sets started false first so the prompt below can start a countdown.
        setContentView(R.layout.ingame);
        started = false;
        if (felder == 16) setContentView(R.layout.ingame4x4);
        else if (felder == 4) setContentView(R.layout.ingame_numbers3x3);

        // Replaces mhandler and textUpdate with new objects, so onBackPressed and startcoundown
        // afterwards work on these.
        mhandler = new Handler();
        textUpdate = new Runnable() {
            public void run() {
                tv_count.setText("" + (anzahl - 1));
                anzahl--;
                if (anzahl == 0) {
                    anzahl = 4;
                    started = true;
                    tv_count.setText("");
                    reset();
                    setup();
                }
            }
        };

        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_score = (TextView) findViewById(R.id.tv_score);
        title = (RelativeLayout) findViewById(R.id.title);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        rl5 = (RelativeLayout) findViewById(R.id.rl5);
        rl6 = (RelativeLayout) findViewById(R.id.rl6);
        rl7 = (RelativeLayout) findViewById(R.id.rl7);
        rl8 = (RelativeLayout) findViewById(R.id.rl8);
        rl9 = (RelativeLayout) findViewById(R.id.rl9);

        if (felder == 16) {
            rl10 = (RelativeLayout) findViewById(R.id.rl10);
            rl11 = (RelativeLayout) findViewById(R.id.rl11);
            rl12 = (RelativeLayout) findViewById(R.id.rl12);
            rl13 = (RelativeLayout) findViewById(R.id.rl13);
            rl14 = (RelativeLayout) findViewById(R.id.rl14);
            rl15 = (RelativeLayout) findViewById(R.id.rl15);
            rl16 = (RelativeLayout) findViewById(R.id.rl16);
        }

        if (felder == 4) {
            tv1 = (TextView) findViewById(R.id.tv1);
            tv2 = (TextView) findViewById(R.id.tv2);
            tv3 = (TextView) findViewById(R.id.tv3);
            tv4 = (TextView) findViewById(R.id.tv4);
            tv5 = (TextView) findViewById(R.id.tv5);
            tv6 = (TextView) findViewById(R.id.tv6);
            tv7 = (TextView) findViewById(R.id.tv7);
            tv8 = (TextView) findViewById(R.id.tv8);
            tv9 = (TextView) findViewById(R.id.tv9);
        }

        tv_count.setText("Hier drücken");
        // Re-opens the same preferences file onCreate uses.
        score = this.getSharedPreferences("reaktion.scores", Context.MODE_PRIVATE);
        tv_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_count.setOnClickListener(null);
                tv_count.setText("");
                reset();

                if (!started) {
                    startcoundown();
                    started = true;
                }
            }
        });

        // Every tile calls richtig() whatever modus is, so ten-round scoring applies.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 1;
                richtig();
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 2;
                richtig();
            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 3;
                richtig();
            }
        });
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 4;
                richtig();
            }
        });
        rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 5;
                richtig();
            }
        });
        rl6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 6;
                richtig();
            }
        });
        rl7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 7;
                richtig();
            }
        });
        rl8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 8;
                richtig();
            }
        });
        rl9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = 9;
                richtig();
            }
        });

        if (felder == 16) {
            rl10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 10;
                    richtig();
                }
            });
            rl11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 11;
                    richtig();
                }
            });
            rl12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 12;
                    richtig();
                }
            });
            rl13.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 13;
                    richtig();
                }
            });
            rl14.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 14;
                    richtig();
                }
            });
            rl15.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 15;
                    richtig();
                }
            });
            rl16.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = 16;
                    richtig();
                }
            });
        }
    }

    //Holt die Daten vom Webserver
    public class GetValues extends AsyncTask<String, Void, String> {
        /**
         * Filled on the background thread and copied to the outer field in onPostExecute, so each
         * task carries its own response.
         */
        String requested;

        @Override
        protected String doInBackground(String... arg) {
            try {
                String link;
                // Mode numbers below 4 are the endless results and are read from a different
                // script than the timed ones.
                if (Integer.parseInt(arg[0]) < 4)
                    link = "http://highscore.example/Scores/getfaco.php?modus=" + arg[0] + "&rank=" + arg[1];
                else
                    link = "http://highscore.example/Scores/getfaco2.php?modus=" + arg[0] + "&rank=" + arg[1];

                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                request.setURI(new URI(link));
                HttpResponse response = client.execute(request);

                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line;

                // Lines are joined without separators, so the view receives the whole body as one
                // line.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                requested = sb.toString();
                in.close();
                // The view suffix is returned as result so onPostExecute knows which top view to
                // fill.
                return arg[2];

            } catch (Exception e) {
                Log.v("S", "Exception: " + e.getMessage());
            }
            // On failure the result is empty; setter still counts the call toward the 21.
            return "";
        }

        /**
         * Runs on the main thread, so copying requested and calling setter happen back to back for
         * each task, with no other task's body in between.
         */
        protected void onPostExecute(String result) {
            MainGame.this.requested = requested;
            setter(result);
        }
    }

    //Updated die Werte auf der Highscoreseite
    public void setter(String result) {
        // Counts every finished fetch, failed or not, so the spinner can be hidden after 21.
        loaded++;
        try {
            String s = "top" + result;
            // Resolves the id by name at run time, e.g. result "27" gives top27; any exception
            // from the lookup or setText is swallowed.
            int resID = getResources().getIdentifier(s, "id", getPackageName());
            TextView t = (TextView) findViewById(resID);
            t.setText(requested);
        } catch (Exception e) {
        }
        // Resets the counter for the next visit to the score page.
        if (loaded == 21) {
            load.setVisibility(View.GONE);
            loaded = 0;
        }
    }

    /**
     * Registers the real name and username from the login form as one HTTP GET with both values
     * URL-encoded; failures are ignored and the result is always empty.
     */
    public class NameInsert extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg) {

            try {
                String link = "http://highscore.example/Scores/insertnames.php?name=" + URLEncoder.encode(arg[0], "UTF-8") + "&user=" + URLEncoder.encode(arg[1], "UTF-8");

                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                request.setURI(new URI(link));
                client.execute(request);

            } catch (Exception e) {
            }
            return "";
        }
    }

    // Prüft, ob rechtzeitig geklickt wurde
    private class TimeTest extends AsyncTask<String, Void, String> {
        /**
         * The field initializer runs on the main thread when setup() constructs the task,
         * capturing the hit count at that moment.
         */
        int lrunde = runden;

        protected String doInBackground(String... arg) {
            try {
                // The 9-tile board allows 1300 ms per target, the 16-tile board 1600 ms.
                if (felder == 9) {
                    Thread.sleep(1300);
                } else {
                    Thread.sleep(1600);
                }
            } catch (Exception e) {
            }
            return "";
        }

        protected void onPostExecute(String input) {
            // Still equal means no hit since the task started, and ende and started rule out games
            // that already ended. E.g. runden 5 at setup and no tap within 1300 ms ends the game
            // with 5.
            if (lrunde == runden && !ende && started) {
                // -1 never matches a target number, so richtig2 takes the miss path and ends the
                // game.
                clicked = -1;
                richtig2();
            }
        }

    }

}
