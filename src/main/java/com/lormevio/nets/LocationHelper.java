package com.lormevio.nets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.baidu.location.b_2;
import com.baidu.location.c_2;
import com.baidu.location.g_2;
import com.baidu.location.h_2;
import com.lormevio.util.AppUtils2;

import java.lang.ref.SoftReference;

public class LocationHelper {

    private SoftReference<Context> contextRef;
    public g_2 locationClient;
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
        if (Build.VERSION.SDK_INT > 22) {
            int accessFineLocation = android.support.v4.content.a_2.b(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (accessFineLocation != 0 && accessFineLocation == -1) {
                //没有权限
                android.support.v4.app.a_2.a(activity,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, 100);

            }
        }
    }


    public void start() {
        // 创建定位客户端
        locationClient = new g_2(contextRef.get().getApplicationContext());
        // 注册监听函数
        locationListener = new LocationListener();
        locationClient.b(locationListener);

        // 设置定位参数
        h_2 option = new h_2();
        option.a(1000);
        option.a(true);
        option.b(true);
        option.c(true);
        option.f(true);
        option.g(false);
        option.d(true);
        option.e(true);


        locationClient.a(option);
        locationClient.b();
    }

    public class LocationListener implements c_2 {
        @Override
        public void a(b_2 location) {

            boolean isLocateSuc = false;
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.b());
            sb.append("\nerror code : ");
            sb.append(location.i());
            sb.append("\nlatitude : ");//获取纬度信息
            sb.append(location.c());
            sb.append("\nlontitude : ");//获取经度信息
            sb.append(location.d());
            sb.append("\nradius : ");//获取定位精准度
            sb.append(location.g());

            if (location.i() == 61) {// GPS定位结果
                sb.append("\nspeed : ");
                sb.append(location.f());
                sb.append("\nsatellite : ");//获取卫星数
                sb.append(location.j());
                sb.append("\nheight : ");//获取海拔高度信息
                sb.append(location.e());
                sb.append("\ndirection : ");//获取方向信息
                sb.append(location.k());
                sb.append("\naddr : ");
                sb.append(location.n());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");
                isLocateSuc = true;
            } else if (location.i() == 161) {// 网络定位结果
                // 运营商信息
                sb.append("\naddr : ");
                sb.append(location.n());
                sb.append("\noperationers : ");
                sb.append(location.r());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
                isLocateSuc = true;
            } else if (location.i() == 66) {// 离线定位结果
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
                isLocateSuc = true;
            } else if (location.i() == 167) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.i() == 63) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.i() == 62) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }

            sb.append("\nlocationdescribe : ");
            sb.append(location.p());

            locationClient.c();
            AppUtils2.saveUserString(contextRef.get(), "LAST_LOCATION_CITY_NAME", location.o());
            callback.onLocated(location,isLocateSuc);
        }

    }


    public static String getLastLocationCity(Context context){
       return  AppUtils2.getUserString(context,"LAST_LOCATION_CITY_NAME","") ;
    }


    public interface LocationCallback{
        void onLocated(b_2 location,boolean isSuccess);
    }
}
