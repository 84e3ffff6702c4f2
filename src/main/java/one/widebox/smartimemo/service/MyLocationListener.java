/*
 * Baidu location SDK callback that reads the latitude, longitude, accuracy radius, coordinate type
 * and location type code of each BDLocation it receives into local variables.
 */
package one.widebox.smartimemo.service;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class MyLocationListener extends BDAbstractLocationListener {
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        //获取经纬度信息
        double latitude = bdLocation.getLatitude();
        double longitude = bdLocation.getLongitude();

        float radius = bdLocation.getRadius();
        String coorType = bdLocation.getCoorType();

        //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
        int errorCode = bdLocation.getLocType();
    }
}
