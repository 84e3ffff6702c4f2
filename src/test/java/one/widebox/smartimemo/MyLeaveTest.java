/*
 * Robolectric tests that drive the My leave screen through the app: each test signs in as E001,
 * opens My leave from the home menu, and then works its tabs, year arrows, apply form,
 * swipe-to-cancel menu or summary screen. openMyLeave sets the myLeave and list fields that
 * shownList, selectTab, fromAddMenu, drag and firstRow read, so it must be the first call in every
 * test. Form input goes through pickerDialog and confirm, which idle the main looper so that
 * dialogs and clicks posted to it take effect before the next step. Texts such as "Annual leave, 2
 * days" and "Sick leave, 0.5 day" are what the list shows for this user's existing leave.
 */
package one.widebox.smartimemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

import one.widebox.smartimemo.activity.LeaveActivity;
import one.widebox.smartimemo.activity.MainActivity;
import one.widebox.smartimemo.activity.MyLeaveActivity;
import one.widebox.smartimemo.activity.SummaryActivity;
import one.widebox.swipemenulib.SwipeMenuLayout;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My leave by year and tab, applying, cancelling by swipe, the yearly summary. */
public class MyLeaveTest extends AppTestBase {
    /**
     * Expected dates are built from the run date, so they change from run to run. The 24th exists
     * in every month, so DAY24 is always a valid date.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private static final LocalDate DAY24 = TODAY.withDayOfMonth(24);
    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Set by openMyLeave and read by most helpers; they hold only the current test's screen.
     */
    private MyLeaveActivity myLeave;
    private RecyclerView list;

    /** Signs in as E001 and opens My leave from the home menu. */
    private void openMyLeave() {
        MainActivity main = signIn("demo", "E001", "123456");
        RecyclerView rows = main.findViewById(R.id.rv);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so every
        // menu row must be on screen. The loop does not stop after a click, so any later row whose
        // text also contains the label would be clicked as well.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (shownText(row).contains(main.getString(R.string.my_leave_label))) {
                row.findViewById(R.id.item).performClick();
            }
        }
        myLeave = follow(main, MyLeaveActivity.class);
        list = myLeave.findViewById(R.id.recyclerView);
    }

    private String shownList() {
        return shownText(list);
    }

    private void selectTab(int position) {
        ((TabLayout) myLeave.findViewById(R.id.tablayout)).getTabAt(position).select();
    }

    /** Taps the toolbar's add button and the bottom dialog's row. */
    private void fromAddMenu(int item) {
        // item is a row id in the bottom dialog: item1 opens the apply form and item2 the summary,
        // as openForm and summaryCountsTheNewLeave use them.
        click(myLeave, R.id.languageImage);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    private AlertDialog pickerDialog(Activity form, int field) {
        click(form, field);
        // The picker is shown through the looper, so idling first ensures getLatestDialog returns
        // this picker and not an earlier dialog.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog hands its click to the looper, so it is idled. */
    private void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void pickDate(Activity form, int field, LocalDate date) {
        AlertDialog dialog = pickerDialog(form, field);
        ((DatePicker) dialog.findViewById(R.id.dateAndTimePicker_datePicker))
                .updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        confirm(dialog);
    }

    /** Scrolls the number picker of the field to the value as a finger would, then confirms. */
    private void pickNumber(Activity form, int field, int value) {
        AlertDialog dialog = pickerDialog(form, field);
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        // setValue does not notify the listener, so the screen's own listener is read from
        // NumberPicker's private field and called with the old and new values, as a fling would
        // call it. This breaks if the framework renames that field.
        NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(picker, "mOnValueChangeListener");
        // Value 0 is the first entry of the picker. For the leave-type field it is the type the
        // list later shows as Annual leave.
        listener.onValueChange(picker, picker.getValue(), value);
        confirm(dialog);
    }

    /** Opens the form from My leave and waits for its leave types. */
    private LeaveActivity openForm() {
        fromAddMenu(R.id.item1);
        LeaveActivity form = follow(myLeave, LeaveActivity.class);
        // Right after the form opens, the latest dialog is its progress dialog for the leave-type
        // load. Waiting for it to hide ensures the type picker has entries.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        return form;
    }

    /** Answers Android's picker with a picture from a content provider. */
    private void pickPhoto(LeaveActivity form) {
        click(form, R.id.binary);
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The URI is registered with the shadow content resolver so that opening it yields the PNG
        // bytes. receiveResult then answers the exact request the form started with RESULT_OK, and
        // the idle runs the form's handling of that answer.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(Base64.decode(PNG, Base64.DEFAULT)));
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(getMainLooper()).idle();
    }

    /** Applies for two days of annual leave from the 24th of this month, with a remark. */
    private void applyTwoDays(boolean withPhoto) {
        LeaveActivity form = openForm();
        pickDate(form, R.id.startDate, DAY24);
        pickDate(form, R.id.endDate, DAY24.plusDays(1));
        pickNumber(form, R.id.leaveTypeText, 0);
        type(form, R.id.remark, "Moving house");
        if (withPhoto) {
            pickPhoto(form);
        }
        // tvRight submits the form. On success a leave_success toast appears and the form
        // finishes.
        click(form, R.id.tvRight);
        waitForToast(R.string.leave_success);
        assertTrue(form.isFinishing());
    }

    /** Drags across the row's middle, from x to x, through the list as a finger would. */
    private void drag(View row, float fromX, float toX) {
        // All events share downTime t. The moves are 10 ms apart and the up comes at t+50. For a
        // drag from x 350 to 10, the moves pass 265, 180, 95 and 10.
        long t = SystemClock.uptimeMillis();
        // getTop is relative to the list, so y is the row's middle in the coordinates the list's
        // touch events use.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
        // Idling 500 ms lets the menu's settle animation finish before a test reads getScrollX.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View firstRow() {
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void myLeaveShowsTheYearByTabAndSteps() {
        openMyLeave();
        waitUntil(() -> shownList().contains("Annual leave, 2 days"));
        // Tab 0 shows annual leave only; tab 1 shows the submitted sick leave.
        assertFalse(shownList().contains("Sick leave"));

        selectTab(1);
        waitUntil(() -> shownList().contains("Sick leave, 0.5 day"));
        assertFalse(shownList().contains("Annual leave"));

        // up steps back one year. That year has no leave, so the list empties and dateText shows
        // the earlier year. next returns to the current year, with tab 1 still selected.
        click(myLeave, R.id.up);
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(shownText(myLeave.findViewById(R.id.dateText)).contains(String.valueOf(TODAY.getYear() - 1)));
        click(myLeave, R.id.next);
        waitUntil(() -> shownList().contains("Sick leave, 0.5 day"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appliedLeaveWithPhotoShowsUnderSubmitted() {
        openMyLeave();
        applyTwoDays(true);
        selectTab(1);
        // The new request shows on tab 1 as two lines: the 24th and 25th as ISO dates joined by "
        // ~ ", then the type with its day count.
        waitUntil(() -> shownList().contains(DAY24 + " ~ " + DAY24.plusDays(1) + "\nAnnual leave, 2 days"));
        // The server's answer, as cached, names the photo it keeps.
        assertTrue(app.getSharedPreferences("listLeave", 0).getAll().toString().contains("attachment-"));
    }

    @Test
    public void cancelSubmittedLeaveBySwipe() {
        openMyLeave();
        selectTab(1);
        waitUntil(() -> shownList().contains("Sick leave, 0.5 day"));
        View row = firstRow();
        // The first drag opens the menu from the right edge leftwards. The second drag has no
        // movement, so it acts as a tap near the right end, where the opened menu's button lies,
        // and brings up the leave_sure_reject dialog.
        drag(row, row.getWidth() - 10, 10);
        drag(row, row.getWidth() - 20, row.getWidth() - 20);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shownText(dialog.getWindow().getDecorView()).contains(myLeave.getString(R.string.leave_sure_reject)));
        confirm(dialog);
        waitForToast(R.string.leave_cancel_success);
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // The test ends only when no thread is running in WebServiceClient, so the cancel call
        // cannot carry over into the next test.
        waitUntilNoThreadIn(one.widebox.smartimemo.webService.WebServiceClient.class);
    }

    @Test
    public void summaryCountsTheNewLeave() {
        openMyLeave();
        applyTwoDays(false);
        fromAddMenu(R.id.item2);
        SummaryActivity summary = follow(myLeave, SummaryActivity.class);
        RecyclerView rows = summary.findViewById(R.id.recyclerView);
        // Type, balance, used: 14 days of annual leave, 2 approved and 2 new.
        waitUntil(() -> shownText(rows).contains("Annual leave\n10\n4\n"));
        assertTrue(shownText(rows).contains("Sick leave\n9.5\n0.5\n"));
        // The summary opens on the current year.
        assertEquals(String.valueOf(TODAY.getYear()), shownText(summary.findViewById(R.id.dateText)).trim());
    }

    @Test
    public void endedSessionReturnsToCompanyChoice() {
        openMyLeave();
        waitUntil(() -> shownList().contains("Annual leave"));
        // After the sessions end, the year step's request meets the ended session and the app_5003
        // dialog appears. Confirming it finishes My leave.
        SERVER.endAllSessions();
        click(myLeave, R.id.up);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shownText(dialog.getWindow().getDecorView()).contains(myLeave.getString(R.string.app_5003)));
        confirm(dialog);
        // The company choice of the sign-in is below, so the stack unwinds to it.
        assertTrue(myLeave.isFinishing());
    }

    @Test
    public void formWithoutItsLeaveTypesTellsWhy() {
        openMyLeave();
        // Pointed at PAGE, the leave-type request gets an answer that is not the API's JSON, so
        // the form shows app_400.
        pointApiAt(PAGE);
        fromAddMenu(R.id.item1);
        LeaveActivity form = follow(myLeave, LeaveActivity.class);
        waitForToast(R.string.app_400);
        // Without the types there is no picker to open.
        click(form, R.id.startDate);
        // With the API restored but the sessions ended, the next form's type load brings up the
        // app_5003 dialog instead.
        pointApiAt(API);
        SERVER.endAllSessions();
        fromAddMenu(R.id.item1);
        follow(myLeave, LeaveActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && shownText(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(app.getString(R.string.app_5003)));
    }

    @Test
    public void formChecksFieldsDateOrderAndHalfDays() {
        openMyLeave();
        LeaveActivity form = openForm();
        // Each submit reports only the first unmet rule, in this order: start date, end date,
        // leave type, then date order. The end date on the 23rd lies before the 24th start, which
        // gives app_7001.
        click(form, R.id.tvRight);
        waitForToast(R.string.begin_date_required);
        pickDate(form, R.id.startDate, DAY24);
        click(form, R.id.tvRight);
        waitForToast(R.string.end_date_required);
        pickDate(form, R.id.endDate, DAY24.minusDays(1));
        click(form, R.id.tvRight);
        waitForToast(R.string.leave_type_required);
        pickNumber(form, R.id.leaveTypeText, 0);
        click(form, R.id.tvRight);
        waitForToast(R.string.app_7001);

        // The same day, from the afternoon until noon, is out of order too.
        pickDate(form, R.id.endDate, DAY24);
        // Values 1 and 0 on amText and pmText set the same-day range from the afternoon to noon,
        // as the comment above describes.
        pickNumber(form, R.id.amText, 1);
        pickNumber(form, R.id.pmText, 0);
        // Clearing earlier toasts makes waitForToast see a new app_7001 rather than the one
        // already shown.
        ShadowToast.reset();
        click(form, R.id.tvRight);
        waitForToast(R.string.app_7001);
        assertFalse(form.isFinishing());

        // With pmText at 1, the request covers only the afternoon of the 24th. The list then shows
        // it as "<24th> PM" with 0.5 day.
        pickNumber(form, R.id.pmText, 1);
        // An answer that is not the server's JSON is a failure.
        pointApiAt(PAGE);
        click(form, R.id.tvRight);
        waitForToast(R.string.app_400);
        pointApiAt(API);
        click(form, R.id.tvRight);
        waitForToast(R.string.leave_success);
        selectTab(1);
        waitUntil(() -> shownList().contains(DAY24 + " PM\nAnnual leave, 0.5 day"));
    }

    /** The company's leave-type answer lists none: the type picker opens with nothing to confirm. */
    @Test
    public void noLeaveTypesOpenAPickerWithNothingToConfirm() {
        openMyLeave();
        LeaveActivity form = openForm();
        // Stores an empty JSON array as the leave types, then calls the form's private success
        // handler by reflection so that the form rebuilds from that array.
        app.getSharedPreferences("leaveTypeResponseDtos", 0).edit().putString("LeaveDto", "[]").commit();
        ReflectionHelpers.callInstanceMethod(form, "onSuccessFromRequest");
        AlertDialog dialog = pickerDialog(form, R.id.leaveTypeText);
        assertTrue(dialog.isShowing());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCanNoLongerBeReadStopsTheSubmit() {
        openMyLeave();
        LeaveActivity form = openForm();
        pickDate(form, R.id.startDate, DAY24);
        pickDate(form, R.id.endDate, DAY24.plusDays(1));
        pickNumber(form, R.id.leaveTypeText, 0);
        pickPhoto(form);
        // The picked photo is kept in the cache directory under a name starting "picked_".
        // Deleting every such file makes reading the photo fail at submit, so the form shows
        // photo_failed and stays open.
        for (File picked : app.getCacheDir().listFiles((dir, name) -> name.startsWith("picked_"))) {
            assertTrue(picked.delete());
        }
        click(form, R.id.tvRight);
        waitForToast(R.string.photo_failed);
        assertFalse(form.isFinishing());
    }

    @Test
    public void swipeMenuOpensPastAThirdOnlyOnSubmittedAndCloses() {
        openMyLeave();
        waitUntil(() -> shownList().contains("Annual leave"));
        View row = firstRow();
        // The menu opens by exactly the cancel button's width. The drags below move 25% and 40% of
        // that width, on either side of a third.
        int menu = row.findViewById(R.id.btnCancel).getWidth();
        drag(row, row.getWidth() - 10, 10);
        // On tab 0 (annual leave) the same drag leaves the row closed.
        assertEquals(0, row.getScrollX());

        selectTab(1);
        waitUntil(() -> shownList().contains("Sick leave"));
        View submitted = firstRow();
        float from = submitted.getWidth() - 10;
        // For a 90 px menu, a 22.5 px drag snaps back to 0, while a 36 px drag opens the row to
        // 90.
        drag(submitted, from, from - menu * 0.25f);
        assertEquals(0, submitted.getScrollX());
        drag(submitted, from, from - menu * 0.4f);
        assertEquals(menu, submitted.getScrollX());
        // getViewCache holds the open row. A tap on the content closes it and clears the cache to
        // null.
        assertEquals(submitted, SwipeMenuLayout.getViewCache());
        // A tap on the content closes it.
        drag(submitted, 50, 50);
        assertEquals(0, submitted.getScrollX());
        assertEquals(null, SwipeMenuLayout.getViewCache());
    }
}
