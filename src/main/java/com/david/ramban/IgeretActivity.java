/*
 * Shows the letter screen, reports each opening to SettingsManager right after the layout is set,
 * and starts the settings screen from a click handler.
 */
package com.david.ramban;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.david.ramban.utils.SettingsManager;

/**
 * Main screen, and the one the reminder opens: shows the letter for reading.
 */
public class IgeretActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_igeret);

        // Counts and logs this opening, and suggests more apps on some of them.
        SettingsManager.reportApplicationOpen();
    }

    /**
     * Takes a View to fit a click-handler signature; AppTest clicks the button labelled
     * open_settings and expects SettingsActivity to start.
     */
    public void openSettings(View view)
    {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
