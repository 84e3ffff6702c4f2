/*
 * Lists the company's registered WiFi access points by name and MAC address, in swipe rows that
 * reveal a delete button and an edit button. Button taps go to the onSwipeListener registered
 * through setOnDelListener, and a tap does nothing while no listener is set. Each bind also reads
 * the device's current connection and marks the row that matches it. The matching rule depends on
 * the company's strict flag: strict mode needs the whole address to match, otherwise only the
 * first 15 characters are compared.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.entity.WiFiBean;
import one.widebox.swipemenulib.SwipeMenuLayout;

public class WiFiAdapter extends RecyclerView.Adapter<WiFiAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * This default object is replaced by the constructor's argument.
     */
    private Company company = new Company();
    private List<WiFiBean> items = new ArrayList<>();

    public WiFiAdapter(Context context,Company company,List<WiFiBean> items) {
        this.context = context;
        this.company = company;
        this.items = items;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.wifi_manage_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder , int position) {
        ((SwipeMenuLayout) holder.itemView).setIos(false).setLeftSwipe(true);
        final WiFiBean wiFiBean = items.get(position);
        holder.macAddress.setText(wiFiBean.getMacAddress());
        holder.macName.setText(wiFiBean.getMacName());

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null)
                    mOnSwipeListener.onDel(holder.getAdapterPosition(),wiFiBean.getMacName(),wiFiBean.getMacAddress());
            }
        });

        holder.btnUnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSwipeListener != null)
                    mOnSwipeListener.onEdit(wiFiBean.getMacName(),wiFiBean.getMacAddress());
            }
        });

        // 当前WiFi
       WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
       // The connection info is read again on every bind. Its BSSID can be null while the device
       // is not connected.
       WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        // currentWiFi is hidden first, so a recycled row keeps no mark from an earlier bind.
        holder.currentWiFi.setVisibility(View.GONE);
        if(company.getStrictWifiAddress()){ // 严格模式,mac 地址完全一致
           // Strict mode compares the stored MAC with the BSSID as exact, case-sensitive strings.
           // A null BSSID never matches.
           if(wiFiBean.getMacAddress().equals(wifiInfo.getBSSID())){
            holder.currentWiFi.setVisibility(View.VISIBLE);
           }
        }else{ // 非 严格模式,前15位作为对比
           // Non-strict mode compares the first 15 characters. For "aa:bb:cc:dd:ee:ff" that is
           // "aa:bb:cc:dd:ee:", so an access point that differs only in the last byte still
           // matches. Both strings need at least 15 characters, because substring(0,15) throws on
           // shorter ones.
           if(wifiInfo.getBSSID() != null
                   && wifiInfo.getBSSID().substring(0,15).equals(wiFiBean.getMacAddress().substring(0,15))){
               holder.currentWiFi.setVisibility(View.VISIBLE);
           }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items == null ? 0 : items.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        PercentLinearLayout content;
        TextView macAddress;
        TextView macName;
        TextView currentWiFi;
        Button btnDelete;
        Button btnUnEdit;

        MyViewHolder(View view) {
            super(view);
            macAddress = (TextView) view.findViewById(R.id.macAddress);
            macName = (TextView) view.findViewById(R.id.macName);
            currentWiFi = (TextView) view.findViewById(R.id.currentWiFi);
            btnDelete = (Button) view.findViewById(R.id.btnDelete);
            btnUnEdit = (Button) view.findViewById(R.id.btnUnEdit);
            content = (PercentLinearLayout) view.findViewById(R.id.content);
        }
    }

    /**
     * 滑动监听
     */
    private WiFiAdapter.onSwipeListener mOnSwipeListener;

    /**
     * onDel receives the row position with the name and address. onEdit receives only the name and
     * address.
     */
    public interface onSwipeListener {
        void onDel(int pos,String macName,String macAddress);
        void onEdit(String macName,String macAddress);
    }

    /**
     * This replaces any earlier listener. Passing null turns off both buttons' actions.
     */
    public void setOnDelListener(WiFiAdapter.onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }
}
