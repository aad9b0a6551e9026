package net.telderen.oriongroupportal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.BindException;
import java.net.URL;
import java.util.function.BooleanSupplier;

import net.telderen.oriongroupportal.activity.MainActivity;
import net.telderen.oriongroupportal.utility.DefaultValue;
import net.telderen.oriongroupportal.utility.SessionManager;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DataServices;

/** Runs the app's screens against the stand-in DataServices server, started here at the address the app is given. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

    // employees of stubs/server/users.tsv, as GetUserInfo hands them to the session
    static final String[] NASRIN = {"2", "Nasrin Akter", "Senior Officer", "00042", "100042", "3", "Orion Pharma", "/photos/akter.png"};
    static final String[] CHAIRMAN = {"1", "Abdur Rahman", "Chairman", "00001", "777777", "1", "Orion Holdings", "/photos/rahman.png"};

    @BeforeClass
    public static void startStandIn() throws IOException {
        try {
            DataServices.start(new URL(DefaultValue.SERVICE_URL).getPort());
        } catch (BindException alreadyRunning) {
            // started by an earlier test class, or by hand
        }
    }

    static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    static MainActivity signedInMain(String[] user) {
        session().createLoginSession(user[0], user[1], user[2], user[3], user[4], user[5], user[6], user[7], "");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A row of the salary details or payslip list (SalaryAdapter). */
    static void assertSalaryRow(ListView rows, int position, String type, String value) {
        View row = rows.getAdapter().getView(position, null, rows);
        assertEquals(type, text(row, R.id.tvType));
        assertEquals(value, text(row, R.id.tvValue));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background tasks (each waits 2 s before its call) and the main looper run until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
            idle();
        }
    }
}
