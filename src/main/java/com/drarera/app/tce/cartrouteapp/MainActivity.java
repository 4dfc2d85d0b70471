/*
 * Every menu choice except the dashboard and area update swaps the content of R.id.frame through
 * show. The dashboard opens its own activity. The area update reads the address from the fragment
 * currently shown, so it only works while the home fragment is on screen and has loaded one.
 */
package com.drarera.app.tce.cartrouteapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.fragment.DashFragment;
import com.drarera.app.tce.cartrouteapp.fragment.HomeFragment;
import com.drarera.app.tce.cartrouteapp.fragment.PhotosFragment;

/**
 * The home screen that LoginActivity opens: it hosts the fragments in R.id.frame, starting with
 * DashFragment, and its menu opens the other fragments, DashActivity and the update of the area
 * that the home shows.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a rotation the fragment manager restores the fragment that was shown; adding Home
        // again would replace it.
        if (savedInstanceState == null) {
            show(DashFragment.newInstance("Home", ""));
        }
    }

    private void show(Fragment fragment) {
        // Allowing state loss lets a menu tap swap fragments even after the state was saved, at
        // the cost that such a swap may not survive re-creation.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuHome:
                show(DashFragment.newInstance("Home", ""));
                return true;
            case R.id.menuSlides:
                // Only Cart Route and Photos set the title here; the Home and Today's Activity
                // choices leave it as it was.
                setTitle("Cart Route");
                show(new HomeFragment());
                return true;
            case R.id.menuToday:
                show(TodayActivityFragment.newInstance("Today's Activity", ""));
                return true;
            case R.id.menuPhotos:
                setTitle("Photos");
                show(PhotosFragment.newInstance("", ""));
                return true;
            case R.id.menuDashboard:
                startActivity(new Intent(this, DashActivity.class));
                return true;
            case R.id.menuUpdateArea:
                // Any fragment other than DashFragment, or one whose address has not loaded yet,
                // yields null and only shows the toast.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame);
                MyAddress area = shown instanceof DashFragment ? ((DashFragment) shown).getMyaddress() : null;
                if (area == null) {
                    Toast.makeText(this, "Please Wait When Load the MAP", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // MyAddress is Serializable, which is what lets it travel as an intent extra.
                startActivity(new Intent(this, AreaRegister.class).putExtra("tag", "registered").putExtra("address", area));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
