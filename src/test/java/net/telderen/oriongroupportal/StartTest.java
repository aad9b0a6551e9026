/*
 * Checks that opening the main screen with no one signed in starts the login screen.
 */
package net.telderen.oriongroupportal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import net.telderen.oriongroupportal.activity.LoginActivity;
import net.telderen.oriongroupportal.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends PortalTest {

    @Test
    public void launcherWithNobodySignedInOpensLogin() {
        // Robolectric gives each test a fresh application, so no sign-in from another test is
        // present.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
