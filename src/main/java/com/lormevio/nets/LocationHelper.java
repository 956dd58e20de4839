/*
 * Wraps the Baidu location client for a city lookup: create stores the callback and a softly held
 * context, start configures and starts a client, and the inner listener handles the first result
 * it receives. That listener stops the client, saves the reported city name in user storage and
 * calls onLocated with a success flag, so getLastLocationCity can read the city later without
 * locating again. requestPermissions is separate; start does not ask for permissions itself.
 */
package com.lormevio.nets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lormevio.util.AppUtils;

import java.lang.ref.SoftReference;

public class LocationHelper {

    /**
     * Soft reference so the helper does not pin an Activity; start and the listener need it still
     * reachable, since both dereference it without a null check.
     */
    private SoftReference<Context> contextRef;
    public LocationClient locationClient;
    public LocationListener locationListener;
    public LocationCallback callback;

    private LocationHelper(LocationCallback callback,Context context) {
        this.callback = callback;
        this.contextRef = new SoftReference<>(context);
    }

    public static LocationHelper create(LocationCallback callback,Context context) {
        return new LocationHelper(callback,context);
    }

    /**
     * Android 6.0 以上未获得精确定位权限时申请定位权限
     */
    public void requestPermissions(Activity activity) {
        // Runtime permissions exist from API 23, so older versions skip the check.
        if (Build.VERSION.SDK_INT > 22) {
            int accessFineLocation = android.support.v4.content.ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // -1 is PackageManager.PERMISSION_DENIED; fine and coarse location are then both
            // requested with request code 100, which the Activity's permission result handler
            // receives.
            if (accessFineLocation != 0 && accessFineLocation == -1) {
                //没有权限
                android.support.v4.app.ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, 100);

            }
        }
    }


    public void start() {
        // 创建定位客户端
        locationClient = new LocationClient(contextRef.get().getApplicationContext());
        // 注册监听函数
        locationListener = new LocationListener();
        locationClient.registerLocationListener(locationListener);

        // 设置定位参数
        LocationClientOption option = new LocationClientOption();
        // A scan span of 1000 ms asks for repeated fixes; the listener stops the client on its
        // first callback, so one result is normally handled per start.
        option.setScanSpan(1000);
        // Address, description and POI data are requested so getCity, getAddrStr and
        // getLocationDescribe have values to return.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIgnoreKillProcess(false);
        option.setIsNeedLocationPoiList(true);
        option.setEnableSimulateGps(true);


        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Inner, non-static class so it can reach locationClient, contextRef and callback of its
     * helper.
     */
    public class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Stays false unless the type matches one of the three branches the comments mark as a
            // successful result.
            boolean isLocateSuc = false;
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");//获取纬度信息
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");//获取经度信息
            sb.append(location.getLongitude());
            sb.append("\nradius : ");//获取定位精准度
            sb.append(location.getRadius());

            if (location.getLocType() == 61) {// GPS定位结果
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");//获取卫星数
                sb.append(location.getSatelliteNumber());
                sb.append("\nheight : ");//获取海拔高度信息
                sb.append(location.getAltitude());
                sb.append("\ndirection : ");//获取方向信息
                sb.append(location.getDirection());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");
                isLocateSuc = true;
            } else if (location.getLocType() == 161) {// 网络定位结果
                // 运营商信息
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
                isLocateSuc = true;
            } else if (location.getLocType() == 66) {// 离线定位结果
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
                isLocateSuc = true;
            } else if (location.getLocType() == 167) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == 63) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == 62) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }

            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());

            // Stopping here keeps later periodic fixes from being delivered after this one.
            locationClient.stop();
            // The city is saved whether or not the fix succeeded, replacing any earlier value.
            AppUtils.saveUserString(contextRef.get(), "LAST_LOCATION_CITY_NAME", location.getCity());
            // The raw BDLocation is passed too, so callers can read the type or address
            // themselves.
            callback.onLocated(location,isLocateSuc);
        }

    }


    /**
     * Returns an empty string when no city has been saved yet.
     */
    public static String getLastLocationCity(Context context){
       return  AppUtils.getUserString(context,"LAST_LOCATION_CITY_NAME","") ;
    }


    /**
     * isSuccess is true only for GPS, network or offline results.
     */
    public interface LocationCallback{
        void onLocated(BDLocation location,boolean isSuccess);
    }
}
