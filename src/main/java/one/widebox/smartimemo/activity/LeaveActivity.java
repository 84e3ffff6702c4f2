/*
 * Collects a leave application (start and end dates, AM/PM values, leave type, remark and one
 * photo) and posts it to the server. onCreate checks the network, reads the Company from Realm and
 * requests the leave type list. When that request succeeds, onSuccessFromRequest builds the
 * TimePickerDialog that every picker field needs. Each field click arms one Boolean flag and opens
 * the shared dialog, and dialogConfirmListener writes the picked value into whichever field is
 * armed. The toolbar submit action validates the fields, Base64-encodes the chosen photo and calls
 * applyLeavePost; onAdditionalFromRequest then closes the screen.
 */
package one.widebox.smartimemo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.android.percent.support.PercentRelativeLayout;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.DialogFragmentHelper;
import one.widebox.smartimemo.components.IDialogResultListener;
import one.widebox.smartimemo.components.KeyboardUtils;
import one.widebox.smartimemo.components.PermissionsLogUtils;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.components.TimePickerDialog;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.imageselector.DWImages;
import one.widebox.smartimemo.webService.WebServiceClient;

public class LeaveActivity extends ProtectedActivity implements TimePickerDialog.TimePickerDialogInterface,View.OnClickListener {

    private TextView startDate, endDate, amText, pmText, leaveTypeText;
    private EditText remark;
    private ImageView imageDelete,binary;

    /**
     * There is one flag for each field that can open the shared picker dialog. The flag records
     * which field the next confirm fills, and either a confirm or a cancel clears it.
     */
    private Boolean start, end, amStart, pmEnd, isLeaveType;

    private TimePickerDialog timePickerDialog;
    private Realm realm;
    private Company company;

    private String leaveType;
    /**
     * Holds the path of the last photo chosen. It is null when no photo is chosen or the photo was
     * deleted, and in that case submit sends an empty image string.
     */
    private String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        AppManager.getAppManager().addActivity(LeaveActivity.this);
        initToolbar();
        setTextColor(getResources().getColor(R.color.save_current));

        startDate = (TextView) findViewById(R.id.startDate);
        endDate = (TextView) findViewById(R.id.endDate);
        amText = (TextView) findViewById(R.id.amText);
        pmText = (TextView) findViewById(R.id.pmText);
        remark = (EditText) findViewById(R.id.remark);
        leaveTypeText = (TextView) findViewById(R.id.leaveTypeText);

        // Without a network the method returns here, so no listeners are attached and no leave
        // types are requested.
        if (!RxNetUtils.isAvailable(LeaveActivity.this)) {
            showToast(R.string.general_network_errors);
            return;
        }
        showProgressDialog();
        // The Realm instance is kept in the field so that onSuccessFromRequest and onDestroy can
        // close it. If there is no Company, setup ends before the leave type request is sent.
        realm = Realm.getDefaultInstance();
        company = realm.where(Company.class).findFirst();
        if(company == null) {
            return;
        }
        // The reply reaches this activity through handler and leads to onSuccessFromRequest, where
        // the picker dialog is created.
        WebServiceClient.listLeaveTypePost(LeaveActivity.this, handler);
        remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the keyboard on the remark box and losing it hides the
                // keyboard. Clearing focus elsewhere, such as tapping the background or confirming
                // a picker, therefore also closes the keyboard.
                if (hasFocus)
                    KeyboardUtils.setFocusableAndShowKeyboard(LeaveActivity.this, remark);
                else
                    KeyboardUtils.hideKeyboard(LeaveActivity.this);
            }
        });

        remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text turns the remark to the selected colour; emptying the box
                // does not switch the colour back.
                if (s.toString().length() != 0)
                    remark.setTextColor(getResources().getColor(R.color.my_leave_selected));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        PercentRelativeLayout relativeView = (PercentRelativeLayout) findViewById(R.id.relativeView);
        relativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the remark clears its focus, and the focus listener then hides
                // the keyboard.
                remark.clearFocus();
            }
        });

//        图片
        binary = (ImageView) findViewById(R.id.binary);
        // dft_background is the placeholder image; submit compares the current drawable against it
        // to decide whether a photo is attached.
        binary.setImageResource(R.drawable.dft_background);
        imageDelete = (ImageView) findViewById(R.id.imageDelete);
        binary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                选取照片
                album();
            }
        });
        imageDelete.setOnClickListener(this);

        start = false;
        end = false;
        amStart = false;
        pmEnd = false;
        isLeaveType = false;

        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        amText.setOnClickListener(this);
        pmText.setOnClickListener(this);
        leaveTypeText.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(realm != null)
            realm.close();
    }

    /**
     * 获取照片
     */
    private void album() {
        // If the system would show a permission rationale, the picker opens straight away.
        // Otherwise it opens only when storage permission is already held; if not, a confirm
        // dialog offers this package's system settings page, where the permission can be granted.
        if (ActivityCompat.shouldShowRequestPermissionRationale(LeaveActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
            DWImages.getImages(LeaveActivity.this, 0, 1);
        else {
            if (PermissionsLogUtils.isAppliedPermission(LeaveActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                DWImages.getImages(LeaveActivity.this, 0, 1);
            else {
                DialogFragmentHelper.showConfirmDialog(getSupportFragmentManager(), getString(R.string.general_setting), getString(R.string.permissions_storage), new IDialogResultListener<Integer>() {
                    @Override
                    public void onDataResult(Integer result) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        LeaveActivity.this.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DWImages.parserResult(requestCode, data, new DWImages.GetImagesCallback() {
            @Override
            public void onResult(List<String> result) {
                // Every returned path goes through selectResult, so when there are several results
                // the last one is the photo kept in imgPath and shown.
                for (int i = 0; i < result.size(); i++) {
                    selectResult(result.get(i));
                }
            }
        });
    }

    private void selectResult(String result) {
        imgPath = result;
        final Uri uri = Uri.fromFile(new File(result));
        imageDelete.setVisibility(View.VISIBLE);
        // The image load is queued on the view's message queue instead of running inside the
        // result callback.
        binary.post(new Runnable() {
            @Override
            public void run() {
                binary.setImageURI(uri);
            }
        });
        dismissProgressDialog();
    }

    @Override
    protected void onSuccessFromRequest() {
        // The instance onCreate opened is closed before the field takes a new one, since onDestroy
        // closes only the one held last.
        realm.close();
        realm = Realm.getDefaultInstance();
        company = realm.where(Company.class).findFirst();
        if(company == null)
            return;
        // When the company does not allow half days, the AM/PM fields are hidden so they cannot be
        // tapped, but submit still reads their text and sends it.
        if (!company.getCanApplyHalfDay()) {
            amText.setVisibility(View.INVISIBLE);
            pmText.setVisibility(View.INVISIBLE);
        }
        // The picker dialog is created only here, after the Company has loaded, and the null check
        // in onClick waits for it.
        timePickerDialog = new TimePickerDialog(LeaveActivity.this);
    }

    @Override
    protected void onAdditionalFromRequest() {
        AppManager.getAppManager().finishActivity();
        showToast(R.string.leave_success);
    }

    @Override
    public void onClick(View v) {
        // The pickers exist only once the leave types have arrived.
        if (timePickerDialog == null && v.getId() != R.id.imageDelete)
            return;
        // The same dialog serves all five picker fields, so each branch sets its flag before
        // opening the dialog and dialogConfirmListener reads that flag.
        switch (v.getId()) {
            case R.id.startDate:
                start = true;
                timePickerDialog.showDateAndTimePickerDialog(getString(R.string.begin_date_label));
                break;
            case R.id.endDate:
                end = true;
                timePickerDialog.showDateAndTimePickerDialog(getString(R.string.end_date_label));
                break;
            case R.id.amText:
                amStart = true;
                timePickerDialog.showNumberPickerDialog();
                break;
            case R.id.pmText:
                pmEnd = true;
                timePickerDialog.showNumberPickerDialog();
                break;
            case R.id.leaveTypeText:
                isLeaveType = true;
                timePickerDialog.showLeaveTypeNumberPickerDialog();
                break;
            case R.id.imageDelete:
//                删除照片
                binary.setImageResource(R.drawable.dft_background);
                imageDelete.setVisibility(View.INVISIBLE);
                // Once the placeholder is back and imgPath is null, submit sends no image.
                imgPath = null;
                break;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        initToolbar(getString(R.string.applyLeave_label), true, getString(R.string.submit_label), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                提交请假

                String start = startDate.getText().toString();
                String end = endDate.getText().toString();
                String amText1 = amText.getText().toString();
                String pmText1 = pmText.getText().toString();
                String remark1 = remark.getText().toString();
                // An untouched date field shows the "YYYY-MM-DD" placeholder, and it is rejected
                // just like blank text.
                if (StringHelper.isBlank(start) || "YYYY-MM-DD".equals(start)) {
                    showToast(R.string.begin_date_required);
                    return;
                }
                if (StringHelper.isBlank(end) || "YYYY-MM-DD".equals(end)) {
                    showToast(R.string.end_date_required);
                    return;
                }
                // leaveType comes from the picker, not from the visible text, so this check passes
                // only after a picker confirm has set it.
                if (StringHelper.isBlank(leaveType)) {
                    showToast(R.string.leave_type_required);
                    return;
                }

                String imageData="";
                // The photo is encoded only when the image view no longer shows the placeholder
                // and a path is kept; otherwise imageData stays the empty string.
                if (!(binary.getDrawable().getCurrent().getConstantState()).equals(getResources().getDrawable(R.drawable.dft_background).getConstantState())) {
                    if (imgPath != null)
                        imageData = imageEncode();
                }
                // A chosen photo that can no longer be read is not left out silently.
                if (imageData == null) {
                    showToast(R.string.photo_failed);
                    return;
                }

                // A midnight time is appended to each date, so a picked start of YYYY-MM-DD is
                // sent as "YYYY-MM-DD 00:00:00".
                WebServiceClient.applyLeavePost(start + " 00:00:00", end + " 00:00:00", amText1, pmText1, leaveType, remark1, imageData, handler);
                showProgressDialog();
            }
        });
        tvRight.setTextColor(getResources().getColor(R.color.white));
    }

//    获取文件编码
    private String imageEncode(){
        // The path first goes through uriToFile, which may replace it with the media store's data
        // path. If opening or closing the file fails, the error is printed and photo stays null,
        // which submit reports to the user.
        File file = uriToFile(Uri.fromFile(new File(imgPath)));
        String photo = null;
        try (FileInputStream in = new FileInputStream(file)) {
            // Base64.DEFAULT output contains line breaks, and the string is sent exactly as
            // produced.
            photo = Base64.encodeToString(readBinary(in), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Reads 1024-byte chunks until available() reports no bytes left. Any failure while reading is
     * rethrown as a RuntimeException, so the IOException handler in imageEncode does not catch it.
     */
    private byte[] readBinary(FileInputStream fileInputStream){
        try{
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while(fileInputStream.available()>0){
                int length = fileInputStream.read(buffer);
                if(length > 0){
                    out.write(buffer, 0, length);
                }
            }
            out.flush();
            return out.toByteArray();
        }catch(Throwable t){
            throw new RuntimeException(t);
        }
    }

    private File uriToFile(Uri uri) {
        // managedQuery asks for the image's DATA column. A null cursor falls back to the URI's own
        // path; otherwise the value from the first row is used.
        Cursor cursor = this.managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        String realPath = null;
        if (cursor == null)
            realPath = uri.getPath();
        else {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            realPath = cursor.getString(column_index);
        }
        return new File(realPath);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void dialogConfirmListener() {
        // Month and day are zero-padded, so month 3 and day 7 become "03" and "07" and the date
        // text matches the YYYY-MM-DD shape that submit checks.
        int year = timePickerDialog.getYear();
        int month = timePickerDialog.getMonth();
        int day = timePickerDialog.getDay();
        String amOrPm = timePickerDialog.getAmOrPm();
        // leaveType is read on every confirm, whichever field armed the dialog, so it always
        // follows the picker's current leave type choice.
        leaveType = timePickerDialog.getLeaveType();
        String leaveTypeTextResult = timePickerDialog.getLeaveTypeText();
        String monthString, dayString;
        if (month < 10)
            monthString = "0" + month;
        else
            monthString = String.valueOf(month);
        if (day < 10)
            dayString = "0" + day;
        else
            dayString = String.valueOf(day);
        if (start) {
            startDate.setText(year + "-" + monthString + "-" + dayString);
            startDate.setTextColor(getResources().getColor(R.color.my_leave_selected));
            start = false;
        }
        if (end) {
            endDate.setText(year + "-" + monthString + "-" + dayString);
            endDate.setTextColor(getResources().getColor(R.color.my_leave_selected));
            end = false;
        }
        if (amStart) {
            amText.setText(amOrPm);
            amText.setTextColor(getResources().getColor(R.color.my_leave_selected));
            amStart = false;
        }
        if (pmEnd) {
            pmText.setText(amOrPm);
            pmText.setTextColor(getResources().getColor(R.color.my_leave_selected));
            pmEnd = false;
        }
        // Only a leave type confirm calls updateTextUIVISIBLE and sets the save_change colour;
        // date and AM/PM picks leave the toolbar text unchanged.
        if (isLeaveType) {
            leaveTypeText.setText(leaveTypeTextResult);
            leaveTypeText.setTextColor(getResources().getColor(R.color.my_leave_selected));
            updateTextUIVISIBLE();
            setTextColor(getResources().getColor(R.color.save_change));
            isLeaveType = false;
        }
        remark.clearFocus();
    }

    @Override
    public void dialogCancelListener() {
        // Clearing every flag keeps an abandoned field from being filled later. For example, if
        // the user opens the start date, cancels, then opens the end date and confirms, only the
        // end date changes.
        start = false;
        end = false;
        amStart = false;
        pmEnd = false;
        isLeaveType = false;
    }
}
