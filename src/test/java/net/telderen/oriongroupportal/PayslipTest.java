/*
 * Checks the payslip screen. With a month and year chosen, load should fill the list from the
 * server with that month's rows. With no month chosen, a toast should ask for a date and no
 * adapter should be set.
 */
package net.telderen.oriongroupportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.Spinner;

import net.telderen.oriongroupportal.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayslipTest extends PortalTest {

    @Test
    public void loadListsThatMonthsRows() throws Exception {
        MainActivity main = signedInMain(NASRIN);
        menu(main, R.id.action_payslip);
        ((Spinner) main.findViewById(R.id.SpinnerMonth)).setSelection(11); // NOV
        Spinner year = main.findViewById(R.id.SpinnerYear);
        // Looks the year up by text rather than position; if "2026" is absent, the selection stays
        // as it was.
        for (int i = 0; i < year.getCount(); i++) {
            if ("2026".equals(year.getItemAtPosition(i))) {
                year.setSelection(i);
            }
        }
        // Lets the spinner selection callbacks run before load is pressed.
        idle();
        click(main, R.id.ButtonLoadData);
        ListView rows = main.findViewById(R.id.lvPayslip);
        waitFor(() -> rows.getAdapter() != null);

        assertEquals(3, rows.getAdapter().getCount());
        assertSalaryRow(rows, 2, "Net pay", "45,000");
    }

    @Test
    public void loadWithoutAMonthAsksForADate() throws Exception {
        MainActivity main = signedInMain(NASRIN);
        menu(main, R.id.action_payslip);
        ((Spinner) main.findViewById(R.id.SpinnerYear)).setSelection(1);
        // Only the year was set; the month spinner stays at its first position.
        idle();
        click(main, R.id.ButtonLoadData);

        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
        // A null adapter shows that no request result reached the list.
        assertNull(((ListView) main.findViewById(R.id.lvPayslip)).getAdapter());
    }
}
