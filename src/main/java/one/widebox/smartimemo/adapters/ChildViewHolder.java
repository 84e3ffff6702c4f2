/*
 * Fills the expanded child row under an attendance record with the record's non-blank late and
 * leave-early texts, one per line.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.entity.AttendanceRecord;

import org.apache.commons.lang.StringUtils;

class ChildViewHolder extends ExpandViewHolder {
    private Context mContext;
    private View view;

    ChildViewHolder(Context mContext, View view) {
        super(view);
        this.mContext = mContext;
        this.view = view;

    }

    void bindView(AttendanceRecord data, int position) {
        TextView descriptionText = (TextView) view.findViewById(R.id.descriptionText);
        StringBuffer stringBuffer = new StringBuffer();
        List<String> stringList = new ArrayList<>();
        // Texts are collected in the order late, leave early, second late, second leave early;
        // blank ones are skipped.
        if (StringHelper.isNotBlank(data.getLateText())) {
            stringList.add(data.getLateText());
        }
        if (StringHelper.isNotBlank(data.getLeaveEarlyText())) {
            stringList.add(data.getLeaveEarlyText());
        }
        if (StringHelper.isNotBlank(data.getLateText2())) {
            stringList.add(data.getLateText2());
        }
        if (StringHelper.isNotBlank(data.getLeaveEarlyText2())) {
            stringList.add(data.getLeaveEarlyText2());
        }
        // For example, with only lateText A and leaveEarlyText2 B the row shows A, a newline, then
        // B; with all four blank it shows an empty text.
        descriptionText.setText(StringUtils.join(stringList.toArray(new String[stringList.size()]), '\n'));
    }

}
