/*
 * Checks the staff list. The chairman should see each person's in and out times for today, with
 * photos, and a tap should open that person's attendance. Any other user should get a "Coming
 * Soon..." toast and no list.
 */
package net.telderen.oriongroupportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import net.telderen.oriongroupportal.activity.AttendanceActivity;
import net.telderen.oriongroupportal.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StaffTest extends PortalTest {

    @Test
    public void chairmanSeesTodaysStaffWithPhotosAndATapOpensTheirAttendance() throws Exception {
        MainActivity main = signedInMain(CHAIRMAN);
        menu(main, R.id.action_staff);
        ListView list = main.findViewById(R.id.lvStaffList);
        // Counts laid-out rows, so it waits until the answer has been applied and drawn.
        waitFor(() -> list.getChildCount() == 3);

        View nasrin = list.getChildAt(1);
        assertEquals("Nasrin Akter", text(nasrin, R.id.textEmployee));
        assertEquals("Senior Officer, Orion Pharma", text(nasrin, R.id.textCompany));
        // The label keeps its prefix even when the time is empty, as the next two lines expect.
        assertEquals("Intime: 09:02", text(nasrin, R.id.textInTime));
        assertEquals("Outtime: ", text(nasrin, R.id.textOutTime));
        assertEquals("Intime: ", text(list.getChildAt(2), R.id.textInTime)); // no day today
        ImageView photo = nasrin.findViewById(R.id.imageProfile);
        // The photo is fetched from its path in the background, so the drawable is polled.
        waitFor(() -> photo.getDrawable() != null);
        ImageView avatar = list.getChildAt(2).findViewById(R.id.imageProfile);
        assertEquals(R.mipmap.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Position and id 1 are Nasrin's row, passed with its view as a real tap would.
        list.performItemClick(nasrin, 1, 1);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals("300042", details.getStringExtra("UserID"));
        AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class, details).setup().get();
        assertEquals("Attendance Details of Nasrin Akter", attendance.getTitle().toString());
    }

    @Test
    public void anyoneElseSeesComingSoonAndNoCall() throws Exception {
        MainActivity main = signedInMain(NASRIN);
        menu(main, R.id.action_staff);
        assertEquals("Coming Soon...", ShadowToast.getTextOfLatestToast());
        // Sleeping past the background delay shows that no list appears later either.
        Thread.sleep(2500);
        idle();
        assertNull(((ListView) main.findViewById(R.id.lvStaffList)).getAdapter());
    }
}
