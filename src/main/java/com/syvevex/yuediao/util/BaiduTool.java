/*
 * Uses the Baidu location SDK to get a position fix and shows its locality in an optional
 * TextView. If the GPS provider is off, onCreatePoi shows a toast and reads the last GPS location.
 * Otherwise it starts a LocationClient that initLocation configures. Results arrive in
 * MyLocationListener, which stops the client on a GPS or network fix and writes the status code,
 * POI list, location and address into public fields that callers read. onDestroy stops any client
 * still running.
 */
package com.syvevex.yuediao.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.util.List;
import java.util.Locale;

public class BaiduTool {

    /**
     * The listener is created with the object, but it is registered only when onCreatePoi starts a
     * client; the client stays null when GPS is off.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    private LocationManager locationManager = null;
    private Location location;

    TextView _locationTv;

    Context mContext;

    /**
     * Last location type the SDK reported; volatile because the listener writes it while other
     * code may read it.
     */
    public volatile int locStatusCode = 0;
    public List<Poi> list = null;
    public BDLocation mLocation;
    public String addressStr;

    /**
     * If this is non-null at construction, the listener overwrites it with each new address; if it
     * starts null, it is never set.
     */
    public String staticCityStr;


    public BaiduTool() {
    }

    public BaiduTool(TextView locationTv, String cityStr) {
        this._locationTv = locationTv;
        staticCityStr = cityStr;
    }

    public void onCreatePoi(Context activity) {

        // mContext is assigned only on the GPS-enabled branch, and the listener's Geocoder needs
        // it.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // 判断是否开启GPS定位
        if (!locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Toast.makeText(activity, "请开启GPS获取定位准确信息！", Toast.LENGTH_SHORT).show();
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        } else {
            mLocationClient = new LocationClient(activity);
            mLocationClient.registerLocationListener(myListener);
            initLocation();
            mLocationClient.start();
            mLocationClient.requestLocation();
            mContext = activity;
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);//设置定位模式：仅设备
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系为bd09ll
        // With a span set, the client keeps reporting until the listener stops it on a GPS or
        // network fix.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位SDK的进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
        mLocationClient.setLocOption(option);
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location.getLocType() == BDLocation.TypeGpsLocation) {// 定位成功
                // Stopping on the first GPS or network fix ends the repeated requests; every other
                // type leaves the client running.
                mLocationClient.stop();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 定位成功
                mLocationClient.stop();
            } else if (location.getLocType() == 66) {
            } else if (location.getLocType() == 167) {

            } else if (location.getLocType() == 63) {
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {

            }
            ;
            // Every callback records its type here, including types that keep the client running.
            locStatusCode = location.getLocType();

            list = location.getPoiList();
            // The address fields change only when the SDK returned a POI list; otherwise only
            // locStatusCode and list are updated.
            if (list != null) {
                mLocation = location;

                // 显示地址
                addressStr = getAddress(mLocation.getAddrStr());
                
                // The geocoder's locality replaces the cleaned SDK address. An empty result list
                // or any geocoder error lands in the catch, so the SDK text is kept.
                Geocoder gc = new Geocoder(mContext, Locale.getDefault());
                try {
                    List<Address> lstAddress = gc.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    addressStr = (lstAddress.get(0).getLocality());
                } catch (Exception e) {

                }

                if (_locationTv != null) {
                    _locationTv.setText(addressStr);
                }
                if (staticCityStr != null) {
                    staticCityStr = "" + addressStr;
                }

            }
        }
    }

    /**
     * 去掉地址中的“(null)”与“中国”
     */
    public static String getAddress(String address) {
        // Null gives an empty string; for example, "中国北京市(null)" becomes "北京市".
        return (address == null) ? "" : address.replace("(null)", "").replace("中国", "");
    }

    public void onDestroy() {
        // Stops the one-second polling that a fix has not stopped yet.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

}
