/*
 * Checks the home screen's texts fetched in the background. It also checks that the appraisal
 * message fetched on the appraisal screen is kept in the session and shown later on home. The
 * install button should open the store, or a browser page when no store app resolves. Last, the
 * salary details screen should list its rows and close on up.
 */
package net.telderen.oriongroupportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import net.telderen.oriongroupportal.activity.AppraisalDetailsActivity;
import net.telderen.oriongroupportal.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeAndAppraisalTest extends PortalTest {

    @Test
    public void homeShowsTheNewsAndTheMessageTheAppraisalScreenFetched() throws Exception {
        MainActivity main = signedInMain(NASRIN);
        // The message arrives after a background call, so it is polled instead of read straight
        // away.
        waitFor(() -> text(main, R.id.textview_message).contains("184,500 BDT"));
        assertEquals("", text(main, R.id.textview_timer));
        assertEquals("", text(main, R.id.textview_appmessage));

        menu(main, R.id.action_appraisal);
        // The screen shows the message without markup, while the session keeps the raw HTML, as
        // the assertion below shows.
        waitFor(() -> text(main, R.id.lblName).equals("Congratulations! Your appraisal is approved."));
        // Clears the stored message so the wait below can only succeed on what the refresh stores.
        session().Set_Appraisal_Message(main, "");
        click(main, R.id.buttonRefresh);
        // Each poll builds a new SessionManager, so the latest stored value is read.
        waitFor(() -> !session().getUserDetails().get("app_message").isEmpty());
        assertEquals("<b>Congratulations!</b> Your appraisal is approved.", session().getUserDetails().get("app_message"));

        menu(main, R.id.action_home);
        // Home is expected to show the session's message with its tags stripped.
        assertEquals("Congratulations! Your appraisal is approved.", text(main, R.id.textview_appmessage));
    }

    @Test
    public void installAppsOpensTheStoreOrElseTheBrowser() {
        MainActivity main = signedInMain(NASRIN);
        click(main, R.id.buttonInstall);
        // Robolectric does not check resolvers by default, so the market intent counts as started.
        assertEquals("market://details?id=com.empresshr.lite",
                shadowOf(main).getNextStartedActivity().getDataString());

        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.empresshr.lite"));
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "browser";
        resolveInfo.activityInfo.name = "Browser";
        // Only the https intent is made resolvable; with checking turned on below, the market
        // intent fails to resolve and the app must fall back to the browser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browser, resolveInfo);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, R.id.buttonInstall);
        assertEquals(browser.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void salaryDetailsListsTheRowsWithShortTypesBlankAndUpGoesBack() throws Exception {
        MainActivity main = signedInMain(NASRIN);
        menu(main, R.id.action_appraisal);
        click(main, R.id.buttonSalaryDetails);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(AppraisalDetailsActivity.class.getName(), details.getComponent().getClassName());

        // setup runs create, start and resume with the intent from the appraisal screen.
        ActivityController<AppraisalDetailsActivity> controller =
                Robolectric.buildActivity(AppraisalDetailsActivity.class, details).setup();
        ListView rows = controller.get().findViewById(R.id.lvAppraisal);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(5, rows.getAdapter().getCount());
        assertSalaryRow(rows, 0, "Basic", "30,000");
        // Row 3 is expected to show both its type and value blank.
        assertSalaryRow(rows, 3, "", "");
        assertSalaryRow(rows, 4, "Gross salary", "48,000");

        // Up is expected to finish the details screen.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        assertTrue(controller.get().isFinishing());
    }
}
