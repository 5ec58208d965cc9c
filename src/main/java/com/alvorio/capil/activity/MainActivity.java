/*
 * Main screen after login: a user without a session is sent back to LoginActivity; otherwise a
 * drawer layout is inflated and PageHome is shown. Fragments are then swapped into R.id.frame as
 * drawer items are chosen. The static instance, set only once the session check passes, lets other
 * screens and fragments reach showLoader and hideLoader on the one ProgressBar. Fragments use
 * getmDrawerLayout to open the drawer from their own toolbar.
 */
package com.alvorio.capil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.alvorio.capil.R;
import com.alvorio.capil.page.PageHome;
import com.alvorio.capil.page.PageNotif;
import com.alvorio.capil.page.PageSettings;
import com.alvorio.capil.page.PageTimeline;
import com.alvorio.capil.utils.SessionManager;
import com.alvorio.capil.utils.Utils;

/**
 * Drawer host: every page is a fragment in R.id.frame with its own toolbar. Other screens reach the
 * shared loader through getInstance().
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Stays null until an onCreate passes the session check, so callers have to cope with null;
     * the pages here wrap their calls in try/catch.
     */
    private static MainActivity instance;
    private DrawerLayout mDrawerLayout;
    private ProgressBar loader;
    private SessionManager session;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(getApplicationContext(), this);
        if (!session.isLoggedIn()) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return;
        }
        // Set only after the session check, so an instance that is finishing toward login never
        // becomes the shared one.
        instance = this;

        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        loader = findViewById(R.id.loader);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.nav_home) {
                    Utils.switchFragment(R.id.frame, new PageHome(), MainActivity.this);
                } else if (id == R.id.nav_timeline) {
                    Utils.switchFragment(R.id.frame, new PageTimeline(), MainActivity.this);
                } else if (id == R.id.nav_notif) {
                    Utils.switchFragment(R.id.frame, new PageNotif(), MainActivity.this);
                } else if (id == R.id.nav_settings) {
                    Utils.switchFragment(R.id.frame, new PageSettings(), MainActivity.this);
                } else if (id == R.id.nav_logout) {
                    // Logout is left to SessionManager; the drawer is still closed below.
                    session.logoutUser();
                }
                mDrawerLayout.closeDrawers();
                return true;
            }
        });

        // On recreation the fragment manager restores the current page, so PageHome is added only
        // on a fresh start; adding it again would replace the restored page.
        if (savedInstanceState == null) {
            Utils.switchFragment(R.id.frame, new PageHome(), this);
        }
    }

    public void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        loader.setVisibility(View.GONE);
    }

    public DrawerLayout getmDrawerLayout() {
        return mDrawerLayout;
    }
}
