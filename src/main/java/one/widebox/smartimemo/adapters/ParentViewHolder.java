/*
 * Binds one AttendanceRecord into a parent row: background and visible views depend on whether it
 * is a working day, then up to three status icons, the date and two work-time texts are filled in.
 * Clicking the row flips the record's expand flag and tells the ItemClickListener to show or hide
 * the record's children. The flag lives on the record, not on the holder, so it follows the data
 * when rows are recycled.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.DrawableHelper;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.entity.AttendanceRecord;

class ParentViewHolder extends ExpandViewHolder {

    private View view;
    private Context mContext;

    ParentViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        this.view = itemView;
    }

    void bindView(List<AttendanceRecord> list, final int position, final ItemClickListener listener) {

        final AttendanceRecord dataBean = list.get(position);
        // Views are looked up again on every bind, since the holder keeps only the root view.
        PercentLinearLayout container = (PercentLinearLayout) view.findViewById(R.id.container);

        final PercentLinearLayout imageLayout = view.findViewById(R.id.imageLayout);
        ImageView imageView_bg = (ImageView) view.findViewById(R.id.imageView_bg);
        ImageView image1 = (ImageView) view.findViewById(R.id.image1);
        ImageView image2 = (ImageView) view.findViewById(R.id.image2);
        ImageView image3 = (ImageView) view.findViewById(R.id.image3);

        TextView description = (TextView) view.findViewById(R.id.description);
        TextView dateText = (TextView) view.findViewById(R.id.dateText);

        TextView workTimePart1 = (TextView) view.findViewById(R.id.workTimePart1);
        TextView workTimePart2 = (TextView) view.findViewById(R.id.workTimePart2);

        List<Uri> drawableList = new ArrayList<>();
        ImageView[] images = new ImageView[]{image1, image2, image3};

        boolean isWorking = dataBean.getWorking();

        // A working day shows the icon strip and hides the description, and a day off does the
        // reverse and shows its description text.
        if (isWorking) {

            imageView_bg.setImageResource(R.drawable.big_working_day);
            imageLayout.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);

        } else {

            imageView_bg.setImageResource(R.drawable.big_day_off);
            imageLayout.setVisibility(View.GONE);
            description.setVisibility(View.VISIBLE);
            description.setText(dataBean.getDescription());
        }

        // Icons are added in a fixed order (missing punch, late, leave early), so the first one
        // found always goes into image1.
        if (StringHelper.isNotBlank(dataBean.getLessPunchCard())) {
            Uri resourceIdToUri = DrawableHelper.resourceIdToUri(mContext, R.drawable.abnormal);
            drawableList.add(resourceIdToUri);
        }

        if (StringHelper.isNotBlank(dataBean.getLateText()) || StringHelper.isNotBlank(dataBean.getLateText2())) {
            Uri resourceIdToUri = DrawableHelper.resourceIdToUri(mContext, R.drawable.be_late);
            drawableList.add(resourceIdToUri);
        }

        if (StringHelper.isNotBlank(dataBean.getLeaveEarlyText()) || StringHelper.isNotBlank(dataBean.getLeaveEarlyText2())) {
            Uri resourceIdToUri = DrawableHelper.resourceIdToUri(mContext, R.drawable.leave_early);
            drawableList.add(resourceIdToUri);
        }

        // Pads the list with blank icons up to three entries; for example, only a late mark gives
        // late, blank, blank. At most three icons are added above, so the list always matches the
        // three image views.
        for (int j = drawableList.size(); j < 3; j++) {
            Uri resourceIdToUri = DrawableHelper.resourceIdToUri(mContext, R.drawable.blank);
            drawableList.add(j, resourceIdToUri);
        }

        // Every slot is set, so a recycled row does not keep icons from the record it showed
        // before.
        for (int i = 0; i < drawableList.size(); i++) {
            images[i].setImageURI(drawableList.get(i));
        }

        dateText.setText(StringHelper.formatDay(dataBean.getDate()));
        workTimePart1.setText(dataBean.getWorkTimePart1());
        workTimePart2.setText(dataBean.getWorkTimePart2());

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a listener the click does nothing and the expand flag is left as it is.
                if (listener != null) {

                    // The listener is called before the flag flips, so it sees the old state; an
                    // unexpanded record triggers onExpandChildren and is then marked expanded.
                    if (dataBean.isExpand()) {
                        listener.onHideChildren(dataBean);
                        dataBean.setExpand(false);
                    } else {
                        listener.onExpandChildren(dataBean);
                        dataBean.setExpand(true);
                    }
                }
            }
        });
    }

}
