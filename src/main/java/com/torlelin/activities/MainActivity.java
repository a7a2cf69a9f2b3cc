/*
 * Hosts screens in one fragment container: creation shows the player, and options-menu items swap
 * in other screens. The fragment manager sits in a static field that other code and the tests
 * reach directly.
 */
package com.torlelin.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.torlelin.R;
import com.torlelin.fragments.*;

public class MainActivity extends AppCompatActivity {

    public static FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragment_container, new PlayerFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the about item is checked, so every other item opens the privacy screen; the back
        // stack entry lets Back return to the player.
        fragmentManager.beginTransaction().replace(R.id.fragment_container,
                item.getItemId() == R.id.nav_item_about_us ? new AboutFragment() : new PrivacyFragment())
                .addToBackStack(null).commit();
        return true;
    }
}
