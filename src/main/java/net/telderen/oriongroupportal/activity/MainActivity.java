/*
 * Hosts the signed-in portal: onCreate applies the app font, builds the SessionManager and closes
 * itself if nobody is logged in. Otherwise, on first creation, it puts HomeFragment into
 * R.id.container. Menu items either swap another fragment into that container, or leave the
 * screen: attendance opens AttendanceActivity, and logout ends the session. The session field is
 * set in onCreate and read by the menu handler, so the menu works only after onCreate has run.
 */
package net.telderen.oriongroupportal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;

import net.telderen.oriongroupportal.R;
import net.telderen.oriongroupportal.fragment.AppraisalFragment;
import net.telderen.oriongroupportal.fragment.HomeFragment;
import net.telderen.oriongroupportal.fragment.PayrollFragment;
import net.telderen.oriongroupportal.fragment.StaffFragment;
import net.telderen.oriongroupportal.utility.FontsOverride;
import net.telderen.oriongroupportal.utility.SessionManager;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and used by the menu handler for the user's details and for logout.
     */
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Replaces Typeface's static DEFAULT field with the app font via reflection; if the
        // platform refuses, FontsOverride swallows the error and startup goes on.
        FontsOverride.setDefaultFont(this, "DEFAULT");

        session = new SessionManager(getApplicationContext());
        // StartTest expects the login screen to be started when nobody is signed in; the check
        // below then finishes this activity so no fragment is shown.
        session.checkLogin();
        if (!session.isLoggedIn()) {
            finish();
            return;
        }
        // On recreation the FragmentManager restores whatever fragment was in the container, so
        // HomeFragment is forced in only the first time.
        if (savedInstanceState == null) {
            ShowFragment(new HomeFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                ShowFragment(new HomeFragment());
                return true;
            case R.id.action_attendance:
                HashMap<String, String> user = session.getUserDetails();
                Intent intent = new Intent(this, AttendanceActivity.class);
                // The id is company id followed by code, e.g. "3" + "00042" gives "300042", the
                // value AttendanceTest expects.
                intent.putExtra("UserID", user.get(SessionManager.KEY_COM_ID) + user.get(SessionManager.KEY_CODE));
                // An empty name gives the plain "Attendance Details" title; StaffTest passes a
                // name and expects it appended.
                intent.putExtra("EmpName", "");
                startActivity(intent);
                // Main leaves the back stack here; AttendanceTest expects back from attendance to
                // start MainActivity afresh.
                finish();
                return true;
            case R.id.action_payslip:
                ShowFragment(new PayrollFragment());
                return true;
            case R.id.action_appraisal:
                ShowFragment(new AppraisalFragment());
                return true;
            case R.id.action_staff:
                ShowFragment(new StaffFragment());
                return true;
            case R.id.action_logout:
                // SignInTest expects the session emptied and LoginActivity started with CLEAR_TOP
                // and NEW_TASK.
                session.logoutUser();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void ShowFragment(Fragment fragment) {
        // replace drops the current fragment; commit runs later on the main looper, which is why
        // tests idle it after each menu click.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
