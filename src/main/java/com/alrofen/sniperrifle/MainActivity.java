/*
 * Start menu. Two spinners choose a gun from GunCatalog and a colour mode; onItemSelected stores
 * the chosen positions, and clickEnter passes them as extras when it starts the game screen. Other
 * buttons open a help page, a store search, a share chooser, or an exit confirmation whose confirm
 * button finishes the activity through ExitDialogListener. The back key opens the same
 * confirmation.
 */
package com.alrofen.sniperrifle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Locale;

public class MainActivity extends Activity
        implements AdapterView.OnItemSelectedListener, GunCatalog {

    private Spinner gunSpinner;
    private Spinner modeSpinner;
    /**
     * Spinner positions, kept current by onItemSelected; both stay 0 until a selection is
     * reported.
     */
    private int gunIndex;
    private int modeIndex;

    public void clickEnter(View v) {
        Intent intent = new Intent(this, GameActivity.class);
        // These extra names must match the keys GameActivity reads in onCreate.
        intent.putExtra("gun_id", gunIndex);
        intent.putExtra("mode", modeIndex);
        startActivity(intent);
    }

    public void clickExit(View v) {
        onBackPressed();
    }

    public void clickHelp(View v) {
        String lang = Locale.getDefault().getLanguage();
        String target;
        // Any language code containing "zh" gets the Chinese help page; an empty code or any other
        // code gets the default page.
        if (lang != null && lang.length() > 0 && lang.indexOf("zh") != -1) {
            target = "help_cn.html";
        } else {
            target = "help.html";
        }
        // StoryActivity receives the page name in the "file" extra.
        Intent intent = new Intent(this, StoryActivity.class);
        intent.putExtra("file", target);
        startActivity(intent);
    }

    public void clickMore(View v) {
        // Opens the store search in whichever app handles the link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/search?q=example+publisher&c=apps"));
        startActivity(intent);
    }

    public void clickSetting(View v) {
    }

    public void clickSharing(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_title));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing));
        // The chooser lets the user pick the app to share with; the subject and text come from
        // string resources.
        startActivity(Intent.createChooser(intent, getString(R.string.sharing_title)));
    }

    @Override
    public void onBackPressed() {
        // The negative button has a null listener, so it only closes the dialog; only the positive
        // button finishes the activity.
        DialogInterface.OnClickListener listener = new ExitDialogListener(this);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.exit))
                .setPositiveButton(getString(R.string.yes), listener)
                .setNegativeButton(getString(R.string.no), null)
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        gunSpinner = (Spinner) findViewById(R.id.guns);
        gunSpinner.setOnItemSelectedListener(this);
        modeSpinner = (Spinner) findViewById(R.id.modes);
        modeSpinner.setOnItemSelectedListener(this);
        // Names are added in catalog order, so a spinner position is also a guns index.
        ArrayAdapter<String> gunAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
        for (int i = 0; i < GunCatalog.guns.length; i++) {
            gunAdapter.add(getString(guns[i].nameRes));
        }
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
        // The order fixes the mode numbers GameActivity expects: gray 0, colour 1, green 2, red 3.
        modeAdapter.add(getString(R.string.gray));
        modeAdapter.add(getString(R.string.color_mode));
        modeAdapter.add(getString(R.string.green_mode));
        modeAdapter.add(getString(R.string.red_mode));
        gunSpinner.setAdapter(gunAdapter);
        modeSpinner.setAdapter(modeAdapter);
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        Log.d("SniperRifle", "Select:" + position);
        // One listener serves both spinners, so the source view decides which index changes.
        if (adapterView == gunSpinner) {
            gunIndex = position;
        } else if (adapterView == modeSpinner) {
            modeIndex = position;
        }
    }

    /**
     * Keeps whatever index was chosen last.
     */
    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
