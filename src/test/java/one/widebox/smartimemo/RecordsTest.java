/*
 * Robolectric tests that open each record screen from the home menu after signing in, wait until
 * its list or web view is shown, and compare what is shown with the current date and the server's
 * data for E001. Stepping goes through after: it remembers the current adapter, clicks up or next,
 * and returns only once rowsOnceShown sees a different adapter with every item laid out, so each
 * load must set a new adapter. The network field links offline and open: offline saves the active
 * NetworkInfo before clearing it, and open puts it back for the next screen opened from the menu.
 * Ended sessions are checked for three screens, each from a fresh sign-in.
 */
package one.widebox.smartimemo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import one.widebox.smartimemo.activity.AttendanceRecordActivity;
import one.widebox.smartimemo.activity.ChooseCompanyActivity;
import one.widebox.smartimemo.activity.MainActivity;
import one.widebox.smartimemo.activity.PublicHolidayActivity;
import one.widebox.smartimemo.activity.PunchRecordActivity;
import one.widebox.smartimemo.activity.WorkingActivity;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.internal.DeviceInfo;
import one.widebox.smartimemo.webService.WebServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Punch records, attendance records, public holidays and the work calendar, each opened from the
 * home menu on the stand-in server. The screen is tall enough to show every row of a list.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class RecordsTest extends AppTestBase {
    /**
     * JUnit makes a new instance for each test, so today is fixed for one test's run.
     */
    private final LocalDate today = LocalDate.now();
    /**
     * Null until offline first runs, then kept for the rest of the test.
     */
    private NetworkInfo network;

    @Test
    public void punchRecordsShowTheMonthStepBackAndShowNoData() {
        PunchRecordActivity a = open(R.string.punch_record_label, PunchRecordActivity.class);
        List<String> rows = rowsOnceShown(a, null);
        // The data file's recent punches are 1 and 2 days ago; those in this month are shown.
        List<String> days = new ArrayList<>();
        // On the 2nd of a month, one day back is the 1st and two days back fall in the previous
        // month, so one row is expected. On the 1st, none are. Rows come newest first, so row 0 is
        // yesterday.
        for (int back = 1; back <= 2; back++) {
            if (today.minusDays(back).getMonth() == today.getMonth()) {
                days.add(today.minusDays(back).toString());
            }
        }
        assertEquals(days.size(), rows.size());
        for (int i = 0; i < days.size(); i++) {
            assertTrue(rows.get(i), rows.get(i).startsWith(days.get(i)));
        }
        rows = after(a, R.id.up);
        LocalDate last = today.minusMonths(1);
        // Last month ends with the 4th and then the 3rd. Each row is the date and English weekday,
        // then the in and out times.
        assertEquals(Arrays.asList(last.withDayOfMonth(4) + " " + weekday(last.withDayOfMonth(4)) + "\n08:58\n18:10",
                last.withDayOfMonth(3) + " " + weekday(last.withDayOfMonth(3)) + "\n08:52\n18:05"),
                rows.subList(rows.size() - 2, rows.size()));
        // Two months back has no punches, so the list is empty and no_punch_data is shown.
        assertEquals(Arrays.asList(), after(a, R.id.up));
        waitForToast(R.string.no_punch_data);
        // Telling of no data leaves no call's thread waiting.
        waitUntilNoThreadIn(WebServiceClient.class);
    }

    @Test
    public void attendanceRecordsShowNewestFirstExpandAndStep() {
        AttendanceRecordActivity a = open(R.string.attendance_record_label, AttendanceRecordActivity.class);
        // dates covers every row, so the month must show exactly days 5 down to 1.
        assertEquals(monthDays(today), dates(rowsOnceShown(a, null)));
        tapDay(a, today.withDayOfMonth(2));
        // Expanding day 2 inserts its text row after it. With days 5, 4, 3, 2 at indexes 0 to 3,
        // that text sits at index 4.
        assertEquals("Late 7 minutes", rows(a).get(4));
        assertEquals(monthDays(today.minusMonths(1)), dates(after(a, R.id.up)));
    }

    @Test
    public void holidaysShowTheYearStepAndFollowTheLanguage() {
        PublicHolidayActivity a = open(R.string.holidays_label, PublicHolidayActivity.class);
        List<String> rows = rowsOnceShown(a, null);
        // Seven holidays this year. Each row is the date and weekday, a blank line, then the name.
        assertEquals(7, rows.size());
        LocalDate newYear = LocalDate.of(today.getYear(), 1, 1);
        assertEquals(newYear + " " + weekday(newYear) + "\n\nNew Year's Day", rows.get(0));
        assertTrue(rows.get(4), rows.get(4).endsWith(" (afternoon)\n\nChristmas Eve"));
        // The language change applies only to rows loaded afterwards, so next year's names come in
        // Portuguese.
        DeviceInfo.getInstance(app).setUserLanguage("PT");
        rows = after(a, R.id.next);
        assertTrue(rows.get(0), rows.get(0).startsWith((today.getYear() + 1) + "-01-01 "));
        assertTrue(rows.get(0), rows.get(0).endsWith("\n\nFraternidade Universal"));
        assertTrue(rows.get(4), rows.get(4).endsWith(" (tarde)\n\nVéspera de Natal"));
    }

    @Test
    public void workCalendarLoadsTheMonthPageWithTheSessionToken() {
        WorkingActivity a = open(R.string.working_calendar_label, WorkingActivity.class);
        String token = app.getSharedPreferences("tokenInfo", Context.MODE_PRIVATE).getString("token", null);
        // The URL carries the stored token, the year, the month as 1 to 12 without padding, and
        // lang EN.
        assertEquals(SERVER.baseUrl() + "/calendar?token=" + token + "&year=" + today.getYear() + "&month="
                + today.getMonthValue() + "&lang=EN", loadedUrl(a));
        click(a, R.id.up);
        LocalDate last = today.minusMonths(1);
        assertTrue(loadedUrl(a).endsWith("&year=" + last.getYear() + "&month=" + last.getMonthValue() + "&lang=EN"));
    }

    @Test
    public void endedSessionGoesBackToCompanyChoice() {
        endedSession(R.string.punch_record_label, PunchRecordActivity.class);
        endedSession(R.string.attendance_record_label, AttendanceRecordActivity.class);
        endedSession(R.string.holidays_label, PublicHolidayActivity.class);
    }

    /** Stepping across a year end changes the year: back to December, then on to January. */
    @Test
    public void monthSteppingCrossesYearEnds() {
        WorkingActivity a = open(R.string.working_calendar_label, WorkingActivity.class);
        // Clicking up once per month value lands on December of last year. In March, three clicks
        // pass February and January to December.
        for (int i = 0; i < today.getMonthValue(); i++) {
            click(a, R.id.up);
        }
        assertTrue(loadedUrl(a).endsWith("&year=" + (today.getYear() - 1) + "&month=12&lang=EN"));
        click(a, R.id.next);
        assertTrue(loadedUrl(a).endsWith("&year=" + today.getYear() + "&month=1&lang=EN"));
    }

    /** Offline, each month or year shows what was stored for it, and only that. */
    @Test
    public void offlineScreensShowWhatWasStoredForTheirOwnPeriod() {
        MainActivity main = signIn("demo", "E001", "123456");
        PunchRecordActivity punch = open(main, R.string.punch_record_label, PunchRecordActivity.class);
        List<String> thisMonth = rowsOnceShown(punch, null);
        List<String> lastMonth = after(punch, R.id.up);
        // Offline, only periods loaded while online come back from storage. Two months back was
        // never loaded, so it is empty.
        offline(punch);
        assertEquals(thisMonth, after(punch, R.id.next));
        assertEquals(lastMonth, after(punch, R.id.up));
        assertEquals(Arrays.asList(), after(punch, R.id.up));

        PublicHolidayActivity holidays = open(main, R.string.holidays_label, PublicHolidayActivity.class);
        List<String> thisYear = rowsOnceShown(holidays, null);
        offline(holidays);
        // Offline, last year was never stored, so it is empty. next returns to the stored current
        // year.
        assertEquals(Arrays.asList(), after(holidays, R.id.up));
        assertEquals(thisYear, after(holidays, R.id.next));

        // Realm holds this month's days, then last month's; the query takes one month each.
        AttendanceRecordActivity attendance = open(main, R.string.attendance_record_label, AttendanceRecordActivity.class);
        rowsOnceShown(attendance, null);
        after(attendance, R.id.up);
        offline(attendance);
        assertEquals(monthDays(today), dates(after(attendance, R.id.next)));
        assertEquals(monthDays(today.minusMonths(1)), dates(after(attendance, R.id.up)));
        assertEquals(Arrays.asList(), after(attendance, R.id.up));
    }

    /** A day with late or early-leave texts expands below itself and collapses again. */
    @Test
    public void aDayExpandsAndCollapses() {
        AttendanceRecordActivity a = open(R.string.attendance_record_label, AttendanceRecordActivity.class);
        rowsOnceShown(a, null);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Day 2 is late, day 3 left early, day 5 misses a punch: their flag icons come first.
        assertEquals(R.drawable.be_late, icon(list.getChildAt(3)));
        assertEquals(R.drawable.abnormal, icon(list.getChildAt(0)));
        // Expanding day 3 and then day 2 gives 5, 4, 3, text, 2, text, 1: seven rows, with the
        // texts at 3 and 5. Collapsing day 3 leaves six, with day 2's text at 4. Day 1 has no
        // texts, so tapping it changes nothing. Tapping day 2 again collapses it back to the five
        // dates.
        tapDay(a, today.withDayOfMonth(3));
        tapDay(a, today.withDayOfMonth(2));
        List<String> rows = rows(a);
        assertEquals("Left 15 minutes early", rows.get(3));
        assertEquals("Late 7 minutes", rows.get(5));
        assertEquals(7, rows.size());
        tapDay(a, today.withDayOfMonth(3));
        rows = rows(a);
        assertEquals(6, rows.size());
        assertEquals("Late 7 minutes", rows.get(4));
        tapDay(a, today.withDayOfMonth(1));
        assertEquals(6, rows(a).size());
        tapDay(a, today.withDayOfMonth(2));
        assertEquals(monthDays(today), dates(rows(a)));
    }

    private void endedSession(int label, Class<? extends AppCompatActivity> type) {
        AppCompatActivity a = open(label, type);
        rowsOnceShown(a, null);
        SERVER.endAllSessions();
        click(a, R.id.up);
        // The confirmation is a DialogFragment tagged "confirmDialog". The fragment is added
        // before its dialog shows, so each is waited for in turn.
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("confirmDialog") != null);
        DialogFragment confirm = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("confirmDialog");
        waitUntil(() -> confirm.getDialog() != null && confirm.getDialog().isShowing());
        // The local data is gone as the message shows (server.md §6.9), not only after the tap.
        assertNull(app.getSharedPreferences("tokenInfo", Context.MODE_PRIVATE).getString("token", null));
        assertTrue(app.getSharedPreferences("punchCarData", Context.MODE_PRIVATE).getAll().isEmpty());
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(a::isFinishing);
        // ChooseCompanyActivity is still on the AppManager stack, so finishing this screen leads
        // back to it.
        assertTrue(AppManager.getAppManager().isActivityExist(ChooseCompanyActivity.class));
    }

    private <T extends Activity> T open(int label, Class<T> type) {
        return open(signIn("demo", "E001", "123456"), label, type);
    }

    /** Taps the home menu row with the label. */
    private <T extends Activity> T open(MainActivity main, int label, Class<T> type) {
        // Restores the network saved by offline, so each newly opened screen starts online.
        if (network != null) {
            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        }
        RecyclerView menu = main.findViewById(R.id.rv);
        // getChildCount covers only laid-out rows. The first matching row is clicked, and a
        // missing row fails the test.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (shownText(row).contains(main.getString(label))) {
                row.findViewById(R.id.item).performClick();
                return follow(main, type);
            }
        }
        throw new AssertionError("no menu row " + main.getString(label));
    }

    /** Takes the network away until the next screen opens. */
    private void offline(Activity a) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved only on the first call, so a later offline call cannot overwrite
        // the saved online info with null.
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String loadedUrl(WorkingActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String weekday(LocalDate d) {
        // The full English name, e.g. "Monday", as the rows show it.
        return d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH);
    }

    /** Days 5 to 1 of the month, as the attendance rows begin. */
    private static List<String> monthDays(LocalDate d) {
        List<String> days = new ArrayList<>();
        for (int day = 5; day >= 1; day--) {
            days.add(d.withDayOfMonth(day).toString());
        }
        return days;
    }

    private static List<String> dates(List<String> rows) {
        List<String> dates = new ArrayList<>();
        for (String row : rows) {
            // Rows are trimmed, so a row's first line is its date.
            dates.add(row.split("\n")[0]);
        }
        return dates;
    }

    private void tapDay(Activity a, LocalDate day) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // startsWith matches the row whose text begins with the ISO date. The click goes to
            // its container, and the wait lets the expansion's layout and animation finish.
            if (shownText(row).startsWith(day.toString())) {
                row.findViewById(R.id.container).performClick();
                waitUntil(() -> !list.isLayoutRequested() && !list.isAnimating());
                return;
            }
        }
        throw new AssertionError("no row " + day);
    }

    private static int icon(View row) {
        // The resource id the row's image was loaded from. This fails if image1 has no drawable.
        return shadowOf(((ImageView) row.findViewById(R.id.image1)).getDrawable()).getCreatedFromResId();
    }

    /** The shown text of each row of the screen's list. */
    private static List<String> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(shownText(list.getChildAt(i)).trim());
        }
        return rows;
    }

    /** Taps the view, then waits for the list to be built anew and returns its rows. */
    private List<String> after(Activity a, int id) {
        // The adapter from before the click lets rowsOnceShown tell the new list from the old one.
        RecyclerView.Adapter<?> before = ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
        click(a, id);
        return rowsOnceShown(a, before);
    }

    private List<String> rowsOnceShown(Activity a, RecyclerView.Adapter<?> before) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Waits for a new adapter, a finished layout, and as many children as items. The last
        // check relies on the tall screen, which fits every row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter() != before && !list.isLayoutRequested()
                && list.getChildCount() == list.getAdapter().getItemCount());
        return rows(a);
    }
}
