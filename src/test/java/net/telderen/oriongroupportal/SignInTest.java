/*
 * Drives signing in and out against the server PortalTest starts. The right password should store
 * the employee in the session, open main and finish login. A wrong password should show "Login
 * failed", and with no network a message should appear and nothing be sent. Sign-out should empty
 * the session and reopen login as a new task that clears the back stack.
 */
package net.telderen.oriongroupportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.util.HashMap;

import net.telderen.oriongroupportal.activity.LoginActivity;
import net.telderen.oriongroupportal.activity.MainActivity;
import net.telderen.oriongroupportal.utility.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class SignInTest extends PortalTest {

    private LoginActivity login(String employeeId, String password) {
        // setup brings the activity to resumed before the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editUserID)).setText(employeeId);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        click(login, R.id.buttonLogin);
        return login;
    }

    private static String message(LoginActivity login) {
        return text(login, R.id.lblMessage);
    }

    @Test
    public void rightPasswordSavesTheEmployeeAndOpensMain() throws Exception {
        LoginActivity login = login("100042", "pass42");
        // Finishing the login activity is the signal that the answer arrived and was applied.
        waitFor(login::isFinishing);

        HashMap<String, String> user = session().getUserDetails();
        assertTrue(session().isLoggedIn());
        assertEquals("Nasrin Akter", user.get(SessionManager.KEY_NAME));
        // Company id and code are kept separately; MainActivity joins them into "300042" for
        // attendance.
        assertEquals("3", user.get(SessionManager.KEY_COM_ID));
        assertEquals("00042", user.get(SessionManager.KEY_CODE));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordSaysLoginFailedAndOpensNothing() throws Exception {
        LoginActivity login = login("100042", "wrong");
        // The message stays empty until the background answer arrives.
        waitFor(() -> !message(login).isEmpty());

        assertEquals("Login failed", message(login));
        assertFalse(session().isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkItSaysSoAndSendsNothing() throws Exception {
        // An extra activity is set up only to reach the ConnectivityManager; the null network set
        // on it also holds for the login activity built next.
        ConnectivityManager connectivity = (ConnectivityManager) Robolectric.setupActivity(LoginActivity.class)
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = login("100042", "pass42");

        // Checked with no wait, so the message must be set on the click itself.
        assertEquals("No internet available now. Try again", message(login));
        // Sleeping past the 2 s delay, then idling, lets any late callback run, proving nothing
        // signs in afterwards.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertFalse(session().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signOutEmptiesTheSessionAndOpensLogin() {
        MainActivity main = signedInMain(NASRIN);
        menu(main, R.id.action_logout);

        assertFalse(session().isLoggedIn());
        assertNull(session().getUserDetails().get(SessionManager.KEY_NAME));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int clearTopInNewTask = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking checks that both flags are set while ignoring any others.
        assertEquals(clearTopInNewTask, login.getFlags() & clearTopInNewTask);
        assertTrue(main.isFinishing());
    }
}
