/*
 * Hosts the main content, the play bar, the side menu and an optional guide as fragments in fixed
 * containers, and lets those fragments drive it through showMoreMenu, closeMenu, showFragment and
 * showGuide. On a first start it adds the three fragments in one transaction and refreshes the
 * media library on a background thread. Back is routed through the guide, the drawer and
 * MainFragment's own pages in that order.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.fragment.GuideFragment;
import com.prisario.music.activity.fragment.MainControlFragment;
import com.prisario.music.activity.fragment.MainFragment;
import com.prisario.music.activity.fragment.MoreFragment;
import com.prisario.music.model.scan.MediaScanner;

/**
 * The launcher screen: MainFragment with its pages, the play bar at the bottom, MoreFragment as
 * the side menu and the guide over everything when it is shown.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private View menuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        menuView = findViewById(R.id.main_menu);
        // After a recreation the fragment manager brings the fragments back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, new MainFragment())
                    .add(R.id.main_control, new MainControlFragment())
                    .add(R.id.main_menu, new MoreFragment())
                    .commit();
            // The quick refresh brings in the songs that the media store holds and the library lacks.
            new Thread() {
                @Override
                public void run() {
                    // The application context is used so the running thread does not hold this
                    // activity.
                    MediaScanner.refreshMedia(getApplicationContext());
                }
            }.start();
        }
    }

    private MainFragment getMainFragment() {
        // Expects the main container to hold the MainFragment added in onCreate.
        return (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    public void showMoreMenu() {
        drawerLayout.openDrawer(menuView);
    }

    public void closeMenu() {
        drawerLayout.closeDrawer(menuView);
    }

    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        // Delegated to MainFragment, whose popFragment onBackPressed later relies on.
        getMainFragment().showFragment(fragment, addToBackStack);
    }

    public void showGuide() {
        // The guide sits in its own container above the rest until back removes it.
        getSupportFragmentManager().beginTransaction().add(R.id.main_guide, new GuideFragment()).commit();
    }

    /**
     * Back closes the guide first, then the side menu, then the page last opened in MainFragment;
     * with none of them left it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        Fragment guide = getSupportFragmentManager().findFragmentById(R.id.main_guide);
        if (guide != null) {
            // Removed without the back stack, so the next back press moves on to the drawer.
            getSupportFragmentManager().beginTransaction().remove(guide).commit();
        } else if (drawerLayout.isDrawerVisible(menuView)) {
            closeMenu();
        } else if (!getMainFragment().popFragment()) {
            super.onBackPressed();
        }
    }
}
