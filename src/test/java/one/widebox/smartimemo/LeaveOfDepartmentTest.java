/*
 * Signs in as approver M001 and drives the department leave list and its details against the
 * seeded leave, checking the two tabs, month paging, approval, rejection, a session ending, the
 * offline list from Realm, which controls each status shows, and how each file type opens. A list
 * reload is detected by clearing the RecyclerView's adapter first and waiting for a new one
 * (listAfter). Rows and files are found by exact TextView text and tapped through their nearest
 * clickable parent (tap, find). To confirm an approval from the applicant's side, the server's
 * JSON API is also called directly with OkHttp, as E001.
 */
package one.widebox.smartimemo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import one.widebox.smartimemo.activity.ChooseCompanyActivity;
import one.widebox.smartimemo.activity.LeaveFileDetailsActivity;
import one.widebox.smartimemo.activity.LeaveOfDepartmentActivity;
import one.widebox.smartimemo.activity.LeaveOfDepartmentDetailsActivity;
import one.widebox.smartimemo.activity.MainActivity;
import one.widebox.smartimemo.adapters.LeaveFileAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.entity.LeaveFile;
import one.widebox.smartimemo.entity.LeaveOfDepartment;
import one.widebox.smartimemo.service.LeaveOfDepartmentService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leave of my department as the approver M001 of DEMO. Seeded this month in his
 * department (IT): 101 E001 approved, 102 E001 submitted with dentist-note.png, 103 E002 submitted
 * with a pdf, 104 E002 rejected, 105 E001 cancelled; 106 is of Sales.
 */
public class LeaveOfDepartmentTest extends AppTestBase {

    @Test
    public void listShowsTheMonthsLeaveOnTwoTabsAndSteps() {
        LeaveOfDepartmentActivity list = openList();
        // Tab 0 holds the submitted leave, 102 of E001 and 103 of E002; 105 (cancelled) and 106
        // (Sales) are absent.
        String submitted = shownText(rows(list));
        assertEquals(2, count(list));
        assertTrue(submitted.contains("E001 Chan Tai Man") && submitted.contains("E002 Lei Ka Wai"));
        // Saving the list leaves no thread waiting.
        waitUntilNoThreadIn(LeaveOfDepartmentService.class);
        TabLayout tabs = list.findViewById(R.id.tablayout);
        // Tab 1 holds the decided leave: 101 approved and 104 rejected.
        String decided = listAfter(list, () -> tabs.getTabAt(1).select());
        assertEquals(2, count(list));
        assertTrue(decided.contains(app.getString(R.string.leave_of_department_approved))
                && decided.contains(app.getString(R.string.leave_of_department_rejected)));
        String month = text(list, R.id.dateText);
        // up moves to the previous month, which has nothing seeded: no rows, the no-data toast,
        // and a different date label.
        listAfter(list, () -> click(list, R.id.up));
        assertEquals(0, count(list));
        waitForToast(R.string.no_leave_data);
        assertFalse(month.equals(text(list, R.id.dateText)));
        // next returns to the starting month and the same two rows.
        listAfter(list, () -> click(list, R.id.next));
        assertEquals(2, count(list));
        assertEquals(month, text(list, R.id.dateText));
    }

    @Test
    public void detailsShowTheLeaveWithItsFilesAndAnImageOpens() {
        LeaveOfDepartmentDetailsActivity details = openDetails(openList(), "E001 Chan Tai Man");
        String shown = shownText(details.getWindow().getDecorView());
        // Department, staff number, leave type, the two amounts, the reason and the file name must
        // all show.
        for (String part : new String[] {"IT", "E001", "Sick leave", "0.5", "9.5", "Dentist", "dentist-note.png"}) {
            assertTrue(part, shown.contains(part));
        }
        waitUntilNoThreadIn(LeaveOfDepartmentService.class);
        // Tapping the image file opens the in-app viewer with a path ending in the file's id and
        // extension.
        tap(details.findViewById(R.id.attachmentRv), "dentist-note.png");
        LeaveFileDetailsActivity file = follow(details, LeaveFileDetailsActivity.class);
        assertTrue(file.getIntent().getStringExtra("path").endsWith("/files/9001.png"));
        ImageView photo = file.findViewById(R.id.photoImageView);
        // The image loads asynchronously, so the wait ends only when it is set.
        waitUntil(() -> photo.getDrawable() != null);
    }

    @Test
    public void approvingMovesTheLeaveToDecidedForApproverAndApplicant() throws Exception {
        LeaveOfDepartmentActivity list = openList();
        LeaveOfDepartmentDetailsActivity details = openDetails(list, "E001 Chan Tai Man");
        // The leave dates identify this row on either tab after the decision.
        String dates = text(details, R.id.leaveDateText);
        click(details, R.id.approvedButton);
        waitForToast(R.string.leave_of_department_leave_success);
        // Waits for the status line to read approved and be visible.
        waitUntil(() -> app.getString(R.string.leave_of_department_approved).equals(text(details, R.id.statusText))
                && details.findViewById(R.id.statusText).isShown());
        click(details, R.id.backImage);
        TabLayout tabs = list.findViewById(R.id.tablayout);
        // The approved leave is now on the decided tab and gone from the submitted one.
        assertTrue(listAfter(list, () -> tabs.getTabAt(1).select()).contains(dates));
        assertFalse(listAfter(list, () -> tabs.getTabAt(0).select()).contains(dates));
        // The applicant's own approved leave of the year, as the server lists it for E001.
        assertTrue(applicantsLeave(Calendar.getInstance().get(Calendar.YEAR), "APPROVED").toString()
                .contains("\"leaveId\":102,"));
    }

    @Test
    public void rejectingWithoutAReasonIsRefusedAndWithOneShowsIt() {
        LeaveOfDepartmentDetailsActivity details = openDetails(openList(), "E002 Lei Ka Wai");
        // Rejecting with an empty reason is refused with the 7005 toast; after a reason is typed,
        // the second attempt shows it under a rejected status.
        click(details, R.id.rejectButton);
        confirm();
        waitForToast(R.string.app_7005);
        type(details, R.id.rejectReasonEdit, "Short of staff");
        click(details, R.id.rejectButton);
        confirm();
        waitUntil(() -> details.findViewById(R.id.rejectReasonText).isShown());
        assertEquals("Short of staff", text(details, R.id.rejectReasonText));
        assertEquals(app.getString(R.string.leave_of_department_rejected), text(details, R.id.statusText));
    }

    @Test
    public void anEndedSessionGoesBackToCompanyChoice() {
        MainActivity main = signIn("demo", "M001", "123456");
        LeaveOfDepartmentActivity list = openList(main);
        // Invalidates every token, so the next request, the month step below, is answered with the
        // 5003 message.
        SERVER.endAllSessions();
        click(list, R.id.up);
        assertTrue(confirm().contains(app.getString(R.string.app_5003)));
        // Every screen above the company choice closes.
        waitUntil(() -> list.isFinishing() && main.isFinishing());
        // The company choice screen is open after the others close.
        assertTrue(AppManager.getAppManager().isActivityExist(ChooseCompanyActivity.class));
    }

    /** Offline the list is built from what is stored: tab 0 keeps the submitted leave of the month. */
    @Test
    public void offlineTheListKeepsTheSubmittedLeaveOfTheMonthOnly() {
        // Start of this month at 00:00:00.000, then the start of the next month.
        Calendar first = Calendar.getInstance();
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
        first.set(Calendar.MILLISECOND, 0);
        Date monthStart = first.getTime();
        first.add(Calendar.MONTH, 1);
        Date nextMonth = first.getTime();
        // One second before the month starts, so it belongs to the previous month.
        Date lastOfBefore = new Date(monthStart.getTime() - 1000);
        // Of the five stored rows only 1 qualifies: 2 and 3 lie outside the month (3 at the next
        // month's first instant), 4 is approved and 5 is cancelled.
        store(1, "SUBMITTED", monthStart);
        store(2, "SUBMITTED", lastOfBefore);
        store(3, "SUBMITTED", nextMonth);
        store(4, "APPROVED", monthStart);
        store(5, "CANCELLED", monthStart);
        // No active network, so the list is read from Realm.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Launched directly, with no sign-in, so only the stored rows can fill it.
        LeaveOfDepartmentActivity list = launch(LeaveOfDepartmentActivity.class);
        waitUntil(() -> rows(list).getAdapter() != null);
        assertEquals(1, count(list));
        assertTrue(shownText(rows(list)).contains("S1"));
    }

    /** Approve and reject are offered for submitted leave only; cancelled leave hides the decision. */
    @Test
    public void onlySubmittedLeaveOffersTheButtons() {
        signIn("demo", "M001", "123456");
        // leave id, then whether the buttons, the reason input, the status and the decision part show
        Object[][] cases = {{102L, true, true, false, true}, {101L, false, false, true, true},
                {104L, false, false, true, true}, {105L, false, false, false, false}};
        for (Object[] c : cases) {
            // Each case opens the details by leaveId; the assertion messages carry the id, so a
            // failure names its case.
            LeaveOfDepartmentDetailsActivity d = launch(LeaveOfDepartmentDetailsActivity.class,
                    new Intent(app, LeaveOfDepartmentDetailsActivity.class).putExtra("leaveId", (Long) c[0]));
            waitUntil(() -> !text(d, R.id.staffNoText).isEmpty());
            String id = String.valueOf(c[0]);
            assertEquals(id, c[1], d.findViewById(R.id.approvedButton).isShown() && d.findViewById(R.id.rejectButton).isShown());
            assertEquals(id, c[2], d.findViewById(R.id.rejectReasonEdit).isShown());
            assertEquals(id, c[3], d.findViewById(R.id.statusText).isShown());
            assertEquals(id, c[4], d.findViewById(R.id.linearLayout2).isShown());
        }
    }

    /**
     * jpg, jpeg and png (by the last extension, any case) open in the app, pdf goes to a viewer app
     * or, with none, only says so, as anything else does.
     */
    @Test
    public void theFileTypeDecidesHowAFileOpens() throws Exception {
        LeaveOfDepartmentDetailsActivity details = openDetails(openList(), "E002 Lei Ka Wai");
        // With no adapter given, the seeded pdf row is tapped; it starts a view intent on the file
        // URL.
        Intent pdf = tapFile(details, null, "wedding-invitation.pdf", "file_pdf");
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertTrue(pdf.getDataString().endsWith("/files/9002.pdf"));
        // Names the seeded data lacks, shown through the same adapter.
        Intent jpeg = tapFile(details, new LeaveFileAdapter(details, files("scan.page1.JPEG")), "scan.page1.JPEG", "file_jpg");
        assertEquals(LeaveFileDetailsActivity.class.getName(), jpeg.getComponent().getClassName());
        assertEquals("jpg", jpeg.getStringExtra("type"));
        // An unknown type starts nothing and shows the not-format toast.
        assertEquals(null, tapFile(details, new LeaveFileAdapter(details, files("notes.docx")), "notes.docx", "file_file"));
        waitForToast(R.string.leave_of_department_not_format);
        // Cleared so the next wait needs a new toast.
        ShadowToast.reset();
        // Now a start with no app to handle it fails, so a pdf with no viewer only shows the
        // not-format toast.
        shadowOf(app).checkActivities(true);
        assertEquals(null, tapFile(details, new LeaveFileAdapter(details, files("minutes.pdf")), "minutes.pdf", "file_pdf"));
        waitForToast(R.string.leave_of_department_not_format);
    }

    /**
     * One LeaveFile with the name and a local URL ending in it.
     */
    private static List<LeaveFile> files(String name) {
        LeaveFile file = new LeaveFile();
        file.setFileName(name);
        file.setFilePath("http://127.0.0.1/" + name);
        return Collections.singletonList(file);
    }

    /** Taps the file's row (shown by the adapter, if one is given): the icon Glide was asked for, and what starts. */
    private Intent tapFile(LeaveOfDepartmentDetailsActivity details, LeaveFileAdapter adapter, String name, String icon)
            throws Exception {
        // Replacing the adapter makes the list show only the given file.
        RecyclerView files = details.findViewById(R.id.attachmentRv);
        if (adapter != null) {
            files.setAdapter(adapter);
        }
        waitUntil(() -> find(files, name) != null);
        // The icon view's tag holds the image request; its private "model" field, read by
        // reflection, must be the mipmap resolved for the expected icon. Only the first row is
        // checked, so the file must be listed first.
        Object request = files.getChildAt(0).findViewById(R.id.iconImageView).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(name, LeaveFileAdapter.getMipmap(app, icon), model.get(request));
        tap(files, name);
        // Null when the tap started nothing.
        return shadowOf(details).getNextStartedActivity();
    }

    /**
     * Signs in as the approver before opening the list.
     */
    private LeaveOfDepartmentActivity openList() {
        return openList(signIn("demo", "M001", "123456"));
    }

    /** Taps the home screen's row of the list. */
    private LeaveOfDepartmentActivity openList(MainActivity main) {
        tap(main.findViewById(R.id.rv), main.getString(R.string.leave_of_department));
        LeaveOfDepartmentActivity list = follow(main, LeaveOfDepartmentActivity.class);
        // Waits until the adapter is set, which marks the first load as done.
        waitUntil(() -> rows(list).getAdapter() != null);
        return list;
    }

    private LeaveOfDepartmentDetailsActivity openDetails(LeaveOfDepartmentActivity list, String who) {
        tap(rows(list), who);
        LeaveOfDepartmentDetailsActivity details = follow(list, LeaveOfDepartmentDetailsActivity.class);
        // The details have loaded once the staff number is filled in.
        waitUntil(() -> !text(details, R.id.staffNoText).isEmpty());
        return details;
    }

    /** Does the action and waits for the list it brings. */
    private String listAfter(LeaveOfDepartmentActivity list, Runnable action) {
        // Cleared first, so the wait below sees the adapter of the new load rather than the old
        // one.
        rows(list).setAdapter(null);
        action.run();
        waitUntil(() -> rows(list).getAdapter() != null);
        return shownText(rows(list));
    }

    private static RecyclerView rows(LeaveOfDepartmentActivity list) {
        return list.findViewById(R.id.recyclerView);
    }

    /**
     * Counts the adapter's items, not only the laid-out rows.
     */
    private static int count(LeaveOfDepartmentActivity list) {
        return rows(list).getAdapter().getItemCount();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the shown confirm dialog and confirms it; returns what it said. */
    private String confirm() {
        // Waits until the latest dialog is a showing AlertDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String said = shownText(dialog.getWindow().getDecorView());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before returning.
        shadowOf(getMainLooper()).idle();
        return said;
    }

    /** Taps the row holding the text, as a finger reaches its clickable parent. */
    private static void tap(View root, String text) {
        // The text must be present; each step then climbs one parent until a view has a click
        // listener.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; null when
     * none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Writes a leave row straight into Realm, with the staff name "S" plus the id, in its own
     * transaction.
     */
    private static void store(long id, String status, Date begin) {
        LeaveOfDepartment row = new LeaveOfDepartment();
        row.setLeaveId(id);
        row.setStaffName("S" + id);
        row.setStatus(status);
        row.setBeginDate(begin);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(row));
        realm.close();
    }

    /** The applicant E001's own leave of the year with the status, as the server answers listLeave. */
    private static JSONArray applicantsLeave(int year, String status) throws Exception {
        // Logs in as E001 for a token, then lists that staff member's leave of the given year and
        // status.
        OkHttpClient client = new OkHttpClient();
        String token = post(client, null, "login", "{\"companyId\":\"DEMO\",\"staffNo\":\"E001\",\"password\":\"123456\"}")
                .getString("token");
        return post(client, token, "listLeave", "{\"year\":" + year + ",\"status\":\"" + status + "\"}")
                .getJSONArray("leaveResponseDtos");
    }

    private static JSONObject post(OkHttpClient client, String token, String endpoint, String body) throws Exception {
        // Posts the JSON body to /api/ plus the endpoint, adding X-Token only when a token is
        // given.
        Request.Builder request = new Request.Builder().url(SERVER.baseUrl() + "/api/" + endpoint)
                .post(RequestBody.create(MediaType.parse("application/json"), body));
        if (token != null) {
            request.header("X-Token", token);
        }
        JSONObject answer = new JSONObject(client.newCall(request.build()).execute().body().string());
        // Fails unless the answer's code is 0, then returns its data object.
        assertEquals(0, answer.getInt("code"));
        return answer.getJSONObject("data");
    }
}
