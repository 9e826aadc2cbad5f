/*
 * Checks the start screen built by Robolectric's setup(): the spinner contents, the Intent Enter
 * builds, exit confirmation by button and by Back, the help page picked by locale, and the store
 * and share Intents. start() makes a fresh activity and click() presses a view and returns the
 * Intent it started, or null if it started none. Tests change the default Locale, so restoreLocale
 * puts the saved one back after each test and keeps later tests independent of order.
 */
package com.alrofen.sniperrifle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 1 to 6: the start screen, started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit builds a new instance per test, so this captures the locale before that test's body
     * changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns and removes the oldest started Intent, so each click should be read before the
        // next.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void spinnersListTheGunsAndTheModes() {
        MainActivity activity = start();
        Spinner guns = activity.findViewById(R.id.guns);
        Spinner modes = activity.findViewById(R.id.modes);
        // Count and labels follow GunCatalog's order, so adding a gun there needs no change here.
        assertEquals(GunCatalog.guns.length, guns.getCount());
        for (int i = 0; i < GunCatalog.guns.length; i++) {
            assertEquals(activity.getString(GunCatalog.guns[i].nameRes), guns.getItemAtPosition(i));
        }
        // Four modes; only the first and last labels are checked.
        assertEquals(4, modes.getCount());
        assertEquals(activity.getString(R.string.gray), modes.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.red_mode), modes.getItemAtPosition(3));
    }

    @Test
    public void enterStartsTheGameWithTheChosenGunAndMode() {
        MainActivity activity = start();
        ((Spinner) activity.findViewById(R.id.guns)).setSelection(4);
        ((Spinner) activity.findViewById(R.id.modes)).setSelection(2);
        // Lets the selections take effect before Enter reads them.
        shadowOf(getMainLooper()).idle();
        Intent intent = click(activity, R.id.enter);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry spinner positions; the -1 default makes a missing extra fail the check.
        assertEquals(4, intent.getIntExtra("gun_id", -1));
        assertEquals(2, intent.getIntExtra("mode", -1));
    }

    @Test
    public void exitAndBackAskFirstAndOnlyYesFinishes() {
        MainActivity activity = start();
        activity.findViewById(R.id.exit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit), shadowOf(dialog).getMessage());
        // No must close the dialog and leave the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Back is sent as a down and up pair; it must open a new dialog, and only Yes on it
        // finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(back != dialog && back.isShowing());
        back.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpOpensThePageOfTheLocaleLanguage() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        // English gives help.html and simplified Chinese gives help_cn.html.
        Intent english = click(start(), R.id.help);
        assertEquals(StoryActivity.class.getName(), english.getComponent().getClassName());
        assertEquals("help.html", english.getStringExtra("file"));

        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        Intent chinese = click(start(), R.id.help);
        assertEquals("help_cn.html", chinese.getStringExtra("file"));
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, chinese).setup().get();
        // Opening the asset proves help_cn.html exists, since open throws IOException otherwise,
        // hence the throws clause.
        story.getAssets().open("help_cn.html").close();
        // StoryActivity sets the WebView as its content view, so it is the first child of
        // android.R.id.content.
        WebView page = (WebView) ((ViewGroup) story.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/help_cn.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void moreOpensTheStoreSearch() {
        Intent intent = click(start(), R.id.more);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URL is compared whole, so its query, including the plus for a space, must match
        // exactly.
        assertEquals("https://play.google.com/store/search?q=example+publisher&c=apps",
                intent.getDataString());
    }

    @Test
    public void shareOffersTheSharingText() {
        MainActivity activity = start();
        Intent chooser = click(activity, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send Intent, which is read back from EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.sharing_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.sharing), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
