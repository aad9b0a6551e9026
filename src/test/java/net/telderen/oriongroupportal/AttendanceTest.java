/*
 * Drives the attendance screen opened from the main menu. It checks the extras MainActivity sends
 * and that the list first shows the recent days. Picking a from and to date in the pickers, then
 * pressing load, should replace the list with that range's rows, each coloured by status. Day
 * counts are relative to today because the server computes each attendance day as today minus its
 * stored offset. A second test repeats the load under a French locale.
 */
package net.telderen.oriongroupportal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.telderen.oriongroupportal.activity.AttendanceActivity;
import net.telderen.oriongroupportal.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class AttendanceTest extends PortalTest {

    @Test
    public void myAttendanceLoadsTheChosenRangeWithItsColoursAndBackReturnsToMain() throws Exception {
        MainActivity main = signedInMain(NASRIN);
        menu(main, R.id.action_attendance);
        Intent mine = shadowOf(main).getNextStartedActivity();
        // "3" (company id) followed by "00042" (code) from NASRIN.
        assertEquals("300042", mine.getStringExtra("UserID"));
        assertEquals("", mine.getStringExtra("EmpName"));

        AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class, mine).setup().get();
        assertEquals("Attendance Details", attendance.getTitle().toString());
        ListView list = attendance.findViewById(R.id.lvAttandance);
        // The adapter is set only when the background call answers, so the test polls rather than
        // idling once.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1 + 7, list.getAdapter().getCount()); // the header and her 7 days of the last 15, not the older one

        // the stand-in's days are counted back from today: choose 5 days ago up to 1 day ago
        loadRange(attendance, list, 5, 1);
        // Days 5 through 1 ago inclusive is five rows, plus the header.
        assertEquals(1 + 5, list.getAdapter().getCount());
        // Colours are compared as ARGB ints taken from each row's ColorDrawable background.
        assertRow(list, 0, "Date", 0xFF146A4E);
        assertRow(list, 1, daysAgo(5), 0xFFF8F8FA);
        assertRow(list, 2, daysAgo(4), 0xFFCAE2FC); // Weekend
        assertRow(list, 5, daysAgo(1), 0xFFFFDFDF); // Late

        // MainActivity finished itself when it opened attendance, so back is expected to start it
        // again rather than just closing.
        attendance.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(attendance).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The server parses FromDate and ToDate with English month abbreviations, so a date the app
     * wrote in French month names would fail there and the list would not become six rows.
     */
    @Test
    @Config(qualifiers = "fr")
    public void onAFrenchDeviceTheDatesSentAreStillReadByTheService() throws Exception {
        MainActivity main = signedInMain(NASRIN);
        menu(main, R.id.action_attendance);
        AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = attendance.findViewById(R.id.lvAttandance);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1 + 7, list.getAdapter().getCount());

        loadRange(attendance, list, 5, 1);
        assertEquals(1 + 5, list.getAdapter().getCount());
    }

    private static void loadRange(AttendanceActivity attendance, ListView list, int fromDaysAgo, int toDaysAgo) throws Exception {
        pick(attendance, R.id.etxt_fromdate, fromDaysAgo);
        pick(attendance, R.id.etxt_todate, toDaysAgo);
        // Kept so the wait below can tell when load has set a new adapter rather than the one
        // already showing.
        ListAdapter before = list.getAdapter();
        click(attendance, R.id.buttonLoadAttand);
        waitFor(() -> list.getAdapter() != before);
    }

    private static void pick(AttendanceActivity attendance, int field, int daysAgo) {
        click(attendance, field);
        Calendar day = dayBefore(daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date-set callback write the field's text before it is checked.
        idle();
        assertEquals(daysAgo(daysAgo), text(attendance, field));
    }

    private static Calendar dayBefore(int days) {
        Calendar day = Calendar.getInstance();
        // A negative add rolls back across month and year ends, e.g. 5 days before the 2nd lands
        // in the previous month.
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    private static String daysAgo(int days) {
        // Locale.US fixes English month abbreviations whatever the device locale, matching the
        // pattern the server parses, even in the French test.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(dayBefore(days).getTime());
    }

    private static void assertRow(ListView list, int position, String date, int colour) {
        // A null convertView makes the adapter inflate a fresh row to inspect.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(date, text(row, R.id.textDate));
        assertEquals(colour, ((ColorDrawable) row.getBackground()).getColor());
    }
}
