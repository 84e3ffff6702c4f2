/*
 * Builds one of three modal pickers on demand (an AM/PM choice, a date, or a leave type loaded
 * from stored JSON) and keeps the user's confirmed choice in fields for later reading. Each show
 * method sets mTag, inflates its picker view and goes through initDialog. The confirm handler
 * there copies the picker state chosen by mTag into the result fields, then calls the host's
 * dialogConfirmListener. The host context must implement TimePickerDialogInterface. It should read
 * the getters inside that callback or later, since they hold only values from the last confirm.
 */
package one.widebox.smartimemo.components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;

import org.json.JSONArray;
import org.json.JSONException;

public class TimePickerDialog {

    private AlertDialog.Builder mDialogBuilder;

    private NumberPicker numberPicker;
    private Context mContext;
    private DatePicker mDatePicker;

    // 通过下面的数字来判断 点击了哪个确定按钮
    private int mTag = 0;
    /**
     * These indexes change on every scroll, not only on confirm, so a reopened picker starts where
     * the user last scrolled even after a cancel; they index mNumberData and the leave-type
     * arrays.
     */
    private int save_numberPicker = 0;
    private int save_leaveType = 0;

    /**
     * Set only by a date confirm; mMonth is zero-based as DatePicker reports it, and mDay stays 0
     * until the first date confirm.
     */
    private int mYear, mMonth, mDay;

    private String amOrPm;
    private String leaveType;
    private String leaveTypeText;

    private String[] mNumberData = new String[]{"AM", "PM"};

    /**
     * leaveTypeCodes[j] holds the code and leaveTypeLabels[j] its label at the same index, so
     * save_leaveType picks both.
     */
    private String[] leaveTypeCodes = new String[0];
    private String[] leaveTypeLabels = new String[0];


    private TimePickerDialogInterface timePickerDialogInterface;

    public interface TimePickerDialogInterface {
        public void dialogCancelListener();
        public void dialogConfirmListener();
    }

    public TimePickerDialog(Context mContext) {
        this.mContext = mContext;
        // Throws ClassCastException unless the context implements TimePickerDialogInterface, so
        // only such a host can create this dialog.
        this.timePickerDialogInterface = (TimePickerDialogInterface)mContext;
        //请假范围
        try {
            SharedPreferences preferences = mContext.getSharedPreferences("leaveTypeResponseDtos", Context.MODE_PRIVATE);
            // With nothing stored, the "default" text is not a JSON array, so the JSONArray
            // constructor throws and both arrays stay empty, which later hides the leave-type
            // picker.
            String responseText = preferences.getString("LeaveDto", "default");
            JSONArray leaveTypeArray = new JSONArray(responseText);
            this.leaveTypeCodes = new String[leaveTypeArray.length()];
            this.leaveTypeLabels = new String[leaveTypeArray.length()];
            for(int j = 0; j < leaveTypeArray.length(); j ++ ) {
                this.leaveTypeCodes[j] = leaveTypeArray.getJSONObject(j).getString("code");
                // Each label is the name, a space and the code, e.g. name "Sick" with code "SL"
                // shows as "Sick SL".
                this.leaveTypeLabels[j] = leaveTypeArray.getJSONObject(j).getString("name") + " " + leaveTypeArray.getJSONObject(j).getString("code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private View initDateAndTimePicker() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.date_time_picker, null);
        mDatePicker = (DatePicker) view.findViewById(R.id.dateAndTimePicker_datePicker);
        //屏蔽DatePicker的获取焦点的方法
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // mDay is 0 only before the first date confirm, so the first dialog opens on the picker's
        // own initial date and later ones reopen on the last confirmed date.
        if (mDay != 0) {
            mDatePicker.init(mYear, mMonth, mDay, null);
        }

        //更改控件大小
        resizePicker(mDatePicker);

        return view;
    }

    private View initNumberPicker() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.number_picker, null);

        numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        numberPicker.setDisplayedValues(this.mNumberData);
        //最小值和最大值的设定 某些时候内容是一直不变的
        numberPicker.setMinValue(0);
        // Index 0 shows AM and index 1 shows PM, matching mNumberData positions.
        numberPicker.setMaxValue(this.mNumberData.length - 1);

        numberPicker.setValue(save_numberPicker);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                save_numberPicker = newVal;
            }
        });
        //屏蔽NumberPicker的获取焦点的方法
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //更改控件大小
        resizeNumberPicker(numberPicker);

        return view;
    }

    private View initLeaveType_NumberPicker() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.number_picker, null);

        // Reuses the numberPicker field, so it refers to whichever picker was built last.
        numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        // With no leave type there is nothing to pick: the picker is hidden and confirm is disabled.
        if (this.leaveTypeLabels.length == 0) {
            numberPicker.setVisibility(View.GONE);
            return view;
        }
        numberPicker.setDisplayedValues(this.leaveTypeLabels);
        //最小值和最大值的设定 某些时候内容是一直不变的
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(this.leaveTypeLabels.length - 1);

        // save_leaveType starts at 0 and changes only through this listener, so it stays below
        // leaveTypeLabels.length.
        numberPicker.setValue(save_leaveType);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                save_leaveType = newVal;
            }
        });
        //屏蔽NumberPicker的获取焦点的方法
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //更改控件大小
        resizeNumberPicker(numberPicker);

        return view;
    }



    private void initDialog(View view) {
        mDialogBuilder.setPositiveButton(this.mContext.getString(R.string.general_confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Results are written before dialogConfirmListener runs, so the host's getters
                // already return the new value inside that callback.
                if (mTag == 1) {
                    amOrPm = mNumberData[save_numberPicker];
                } else if (mTag == 2) {
                    //获取日期
                    getDatePickerValue();
                } else if (mTag == 3) {
                    // Reached only when confirm is enabled, which needs at least one leave type,
                    // so index 0 exists.
                    leaveType = leaveTypeCodes[save_leaveType];
                    leaveTypeText = leaveTypeLabels[save_leaveType];
                }
                timePickerDialogInterface.dialogConfirmListener();
                dialog.dismiss();
            }
        });
        // Cancel leaves every result field at its previous value; only the listener is told.
        mDialogBuilder.setNegativeButton(this.mContext.getString(R.string.general_cancel), (dialog, which) -> {
            timePickerDialogInterface.dialogCancelListener();
            dialog.dismiss();
        });
        //点击窗口以外部位时不会让窗口消失的方法
        mDialogBuilder.setCancelable(false);
        mDialogBuilder.setView(view);
    }

    public void showNumberPickerDialog() {
        mTag = 1;
        final View view = initNumberPicker();
        TextView tv = new TextView(mContext);

        tv.setText(this.mContext.getString(R.string.general_select));
        tv.setPadding(0, 30, 0, 0);
        tv.setTextSize(20);
        tv.setGravity(Gravity.CENTER);

        // A fresh builder per call, since initDialog attaches buttons and the view to whatever
        // builder mDialogBuilder holds.
        mDialogBuilder = new AlertDialog.Builder(mContext);
        mDialogBuilder.setCustomTitle(tv);



        initDialog(view);
        mDialogBuilder.show();
    }

    public void showDateAndTimePickerDialog(String title) {
        mTag = 2;
        final View view = initDateAndTimePicker();
        TextView tv = new TextView(mContext);
        tv.setText(title);
        tv.setPadding(0, 30, 0, 0);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);


        mDialogBuilder = new AlertDialog.Builder(this.mContext);
        mDialogBuilder.setCustomTitle(tv);

        initDialog(view);
        mDialogBuilder.show();
    }

    public void showLeaveTypeNumberPickerDialog() {
        mTag = 3;
        final View view = initLeaveType_NumberPicker();
        TextView tv = new TextView(mContext);

        tv.setText(this.mContext.getString(R.string.general_select));
        tv.setPadding(30, 30, 30, 15);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);

        mDialogBuilder = new AlertDialog.Builder(mContext);
        mDialogBuilder.setCustomTitle(tv);
        initDialog(view);
        // Buttons exist only after show() creates the dialog; disabling confirm when there are no
        // codes keeps onClick from indexing an empty array.
        mDialogBuilder.show().getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(this.leaveTypeCodes.length > 0);
    }

    //更改控件大小
    private void resizeNumberPicker(NumberPicker np) {
        // LayoutParams take raw pixels, so the width is 280 px on any screen density, while the
        // height wraps the content.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(280, ViewGroup.LayoutParams.WRAP_CONTENT);
        np.setLayoutParams(layoutParams);

    }
    //更改控件大小
    private void resizePicker(FrameLayout tp) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }

    /**
     * Walks children depth-first, descending only into LinearLayout children. Direct NumberPicker
     * children are collected, but the first nested LinearLayout that yields any picker returns its
     * list alone, dropping those found so far. A null group gives an empty list.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child = null;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                }
                else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup)child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }


    public String getAmOrPm() {
        return amOrPm;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getLeaveTypeText() {
        return leaveTypeText;
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        // Adds 1 to the zero-based stored month, so a stored 0 (January) returns 1.
        return mMonth+1;
    }

    public int getDay() {
        return mDay;
    }

    // 获取日期 时间
    private void getDatePickerValue() {
        // Called only on a date confirm, so mDatePicker has been inflated by then.
        this.mYear = mDatePicker.getYear();
        this.mMonth = mDatePicker.getMonth();
        this.mDay = mDatePicker.getDayOfMonth();
    }


}
