/*
 * Lists public holidays, one row per PublicHolidayDto, showing its date text with an optional
 * half-day marker and its description.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.dtos.PublicHolidayDto;

public class PublicHolidaysAdapter extends RecyclerView.Adapter<PublicHolidaysAdapter.MyViewHolder> {

    private LayoutInflater layoutInflater;
    private List<PublicHolidayDto> publicHolidaysList;


    public PublicHolidaysAdapter(Context context, List<PublicHolidayDto> publicHolidaysList) {

        layoutInflater = LayoutInflater.from(context);
        this.publicHolidaysList = publicHolidaysList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.publice_holiday_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        PublicHolidayDto dto = publicHolidaysList.get(position);

        // A blank marker becomes the empty string, so nothing extra is shown after the date; a
        // non-blank one is appended directly, with no space between date and marker.
        String amOrPm = StringHelper.isBlank(dto.getAmOrPm()) ? "" : dto.getAmOrPm();
        holder.dateText.setText(dto.getDateText() + amOrPm);
        holder.description.setText(dto.getDescription());
    }

    @Override
    public int getItemCount() {
        // No null check is made, so the list must be non-null.
        return publicHolidaysList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView amOrPm;
        TextView description;

        MyViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.dateText);
            amOrPm = (TextView) itemView.findViewById(R.id.amOrPm);
            description = (TextView) itemView.findViewById(R.id.description);
        }
    }
}
