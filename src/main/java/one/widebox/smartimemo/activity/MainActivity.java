/*
 * Home screen that checks the stored session and then builds a permission-filtered menu. Each time
 * it starts, it reads the first Company from Realm; if it has a URL it sends two web requests that
 * report to the shared handler, otherwise it clears user data and returns to login. The success
 * and additional-result callbacks both run comeBackView, which reloads Company and User and
 * validates them and the saved token. It then fills the header and calls initData, which filters
 * nine parallel menu arrays and hands the result to drawRv. Back must be pressed twice within two
 * seconds to exit.
 */
package one.widebox.smartimemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.MainAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.CalendarHelper;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.dtos.MainItem;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.entity.User;
import one.widebox.smartimemo.internal.ApplicationConstants;
import one.widebox.smartimemo.internal.DeviceInfo;
import one.widebox.smartimemo.service.AppService;
import one.widebox.smartimemo.webService.WebServiceClient;

public class MainActivity extends ProtectedActivity {
	private static List<Integer> sList =new ArrayList<Integer>();
	/**
	 * True only during the 2000 ms after a first Back press; a second press in that window exits
	 * the app.
	 */
	private boolean isExit;
	private boolean mIsTouch = false;
	/**
	 * Whether the formatted birthdate matches today. comeBackView sets it before initData reads it
	 * as visibility for menu entry 0.
	 */
	private Boolean isCake;
	private TextView weekTv, timeTv, staffNoTv, staffNameTv;
	static {
		sList.add(R.drawable.p1);
		sList.add(R.drawable.p2);
		sList.add(R.drawable.p3);
	}
	/**
	 * Visible menu entries, created empty in initView and cleared and refilled on each initData
	 * call.
	 */
	private List<MainItem> mainItems;
	private RecyclerView rv;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.getAppManager().addActivity(this);
		initToolbar();
		initView();
	}

	private void initView() {
		weekTv = (TextView) findViewById(R.id.tv_week);
		timeTv = (TextView) findViewById(R.id.tv_time);
		staffNoTv = (TextView) findViewById(R.id.tv_staffNo);
		staffNameTv = (TextView) findViewById(R.id.tv_staffName);
		rv = (RecyclerView)findViewById(R.id.rv);
		rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mainItems =new ArrayList<>();
		isCake = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the activity becomes visible, so both requests are sent again on
		// each return to this screen.
		Realm myRealm = Realm.getDefaultInstance();
		Company company = myRealm.where(Company.class).findFirst();
		if (company != null && !StringHelper.isBlank(company.getUrl())) {
			// The id is read from a detached copy of the managed Company.
			String companyId = String.valueOf((myRealm.copyFromRealm(company).getCompanyId()));
			WebServiceClient.getCompanyComeBack(companyId, MainActivity.this, handler);
			WebServiceClient.findStaffProfilePost(handler);
			myRealm.close();
		} else {
			dismissProgressDialog();
			deleteUserAndBackToLogin();
			myRealm.close();
		}
	}

	//退回到登录界面
	private void deleteUserAndBackToLogin() {
		// Clears stored user data, blocks the calling thread for 1500 ms, then shows the app_5003
		// message and returns to login.
		WebServiceClient.deleteUserData(MainActivity.this);
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		showToastAndBackToLogin(R.string.app_5003);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the activity never finishes through the default
		// handling, only through AppExit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit){
				Toast.makeText(MainActivity.this, getResources().getString(R.string.again_to_exit),Toast.LENGTH_SHORT).show();
				isExit = true;
				// Clears isExit after 2000 ms, so a second press after that shows the toast again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isExit = false;

					}
				}, 2000);
			} else {
				AppManager.getAppManager().AppExit(this);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void  initToolbar() {
		((Toolbar)findViewById(R.id.toolbar)).setBackgroundColor(getResources().getColor(R.color.app_theme_color));
		initToolbar("Smartime", false);
	}

	private void initData(User user,Company company){
		if(mainItems != null){
			mainItems.clear();
		}
		String happyBirthday = ", Happy Birthday!";

		// Only the device language "ZH" switches the birthday suffix; every other language keeps
		// the English text.
		if("ZH".equals(DeviceInfo.getInstance(this).getLanguage())){
			happyBirthday = ",祝您生日快樂！";
		}
		String nameBirthday = user.getName()+happyBirthday;

		// nameList, activityNameList, imgList and visibilityList are parallel: index x in each
		// describes the same menu entry. Any entry added or removed must be changed at the same
		// position in all four.
		String[] nameList={nameBirthday,getString(R.string.checkInOut_label),getString(R.string.punch_record_label),
				getString(R.string.attendance_record_label),getString(R.string.my_leave_label),getString(R.string.holidays_label),
				getString(R.string.working_calendar_label),getString(R.string.leave_of_department),getString(R.string.settings_label)
		};
		// Each name is appended to PACKAGE_PATH_FOR_ACTIVITY when an item is tapped; entry 0, the
		// birthday banner, has the name "null".
		String[] activityNameList ={"null","CheckInOutActivity","PunchRecordActivity","AttendanceRecordActivity",
				"MyLeaveActivity","PublicHolidayActivity","WorkingActivity","LeaveOfDepartmentActivity","SettingActivity"};

		Integer[] imgList= {R.drawable.cake,R.drawable.clock_in_out,R.drawable.punch_record,R.drawable.attendance_record,
				R.drawable.my_leaves,R.drawable.public_holiday1,R.drawable.working_calendar,
				R.drawable.leave_of_department,R.drawable.set_options
		};

		Boolean canReadLeaveOfDepartment = company.getCanReadLeaveOfDepartment();

		Boolean isApprovalLeave = user.getApprovalLeave();
		// Entry 7 appears only if the company permits reading department leave and the user
		// approves leave; entry 8, settings, always appears.
		Boolean[] visibilityList = {isCake,company.getCanCheckInOut(),company.getCanReadPunch(),company.getCanReadAttendance(),
				company.getCanReadLeave(),company.getCanReadHoliday(),company.getCanReadWorkCalendar(),(canReadLeaveOfDepartment&&isApprovalLeave),true};

		// Items keep their array index. For example, with isCake false and only the check-in flag
		// true, mainItems gets x=1 and x=8.
		for(int x=0; x<visibilityList.length;x++){
			if(visibilityList[x]){
				mainItems.add(new MainItem(x,nameList[x],activityNameList[x],imgList[x]));
			}
		}
		drawRv();
	}
	private void drawRv() {
		// A new adapter is built on every call and replaces the previous one on the RecyclerView.
		MainAdapter mainAdapter = new MainAdapter(MainActivity.this,mainItems);
		mainAdapter.setOnItemClickListener(new MainAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view,int position,String name) {
				try {
					// The tapped item's name is resolved as a class by reflection. If no such
					// class exists, the exception is printed and nothing starts.
					Class c = Class.forName(ApplicationConstants.PACKAGE_PATH_FOR_ACTIVITY + name);
					Intent it = new Intent(MainActivity.this, c);
					startActivity(it);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		rv.setAdapter(mainAdapter);
	}

	@Override
	protected void onSuccessFromRequest() {
		comeBackView();
	}
	@Override
	protected void onAdditionalFromRequest() {
		comeBackView();
	}

	private void comeBackView() {
		Realm myRealm = Realm.getDefaultInstance();
		// An empty Company or User table gives null here and takes the login branch below.
		Company company = myRealm.where(Company.class).findFirst();
		// Detached copies stay readable after the Realm is closed below.
		company = company == null ? null : myRealm.copyFromRealm(company);
		User user = myRealm.where(User.class).findFirst();
		user = user == null ? null : myRealm.copyFromRealm(user);
		// A missing user, a blank staff number, a missing company or a blank company name clears
		// the session.
		if (user == null || StringHelper.isBlank(user.getStaffNo()) || company == null || StringHelper.isBlank(company.getName())) {
			dismissProgressDialog();
			myRealm.close();
			deleteUserAndBackToLogin();
		} else {
			// An absent token returns "default", which is not blank, so only a stored blank token
			// leads to login here.
			if (StringHelper.isBlank(getSharedPreferences("tokenInfo", Context.MODE_PRIVATE).getString("token", "default"))) {
				myRealm.close();
				deleteUserAndBackToLogin();
			} else {
				String staffNo = user.getStaffNo();
				String today = StringHelper.formatMonthDay(CalendarHelper.today());
				Date birthday = user.getBirthdate();
				// A null birthdate becomes an empty string before it is compared with today's
				// formatted month-day.
				String birthdayString = (birthday != null ? StringHelper.formatMonthDay(birthday) : "");
				isCake = today.equals(birthdayString);
				String name = user.getName();
				weekTv.setText(AppService.formatDayOfWeekByLanguage(CalendarHelper.today()));
				timeTv.setText(AppService.formatDayByLanguage(CalendarHelper.today()));
				staffNoTv.setText(staffNo);
				staffNameTv.setText(name);
				// Closed before initData, which only uses the detached copies.
				myRealm.close();
				initData(user, company);
			}
		}
	}
}
