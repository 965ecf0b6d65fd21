/*
 * Wraps a location SDK behind one shared instance that runs two independent clients. The one-shot
 * client sends its result to an OnGetLocationListener. The repeating client sends its fixes to an
 * UploadCarLocationListener. Each client's SDK listener passes results to a private handler that
 * records the coordinates and, when the SDK gives no address string, asks NimGeocoder for one
 * before storing the fix through setLocation for getLocation to read. The repeat interval is
 * persisted through SPUtils and can be changed while running by restarting the repeating client. A
 * start method must run before the notification methods, because buildNotification reads the
 * context that start stores.
 */
package com.cydalio.erp.concretecloud.erp.util.location;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.util.SPUtils;
import com.cydalio.erp.concretecloud.im.location.helper.NimGeocoder;
import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * 地图定位工具类
 */
public class MapUtil {

    private static final String TAG = "MapUtil";
    private static final String BACKGROUND_LOCATION_NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    /**
     * Created eagerly when the class loads, so the constructor's preference read happens on first
     * use of MapUtil.
     */
    private static final MapUtil INSTANCE = new MapUtil();
    /**
     * 绑定的激活 activity 的 application context（单例不持有 activity）
     */
    private Context mContext;
    /**
     * 单次定位的定位客户端
     */
    private LocationClient mLocationClientSingle;
    /**
     * 单次定位的Option
     */
    private LocationClientOption mLocationClientSingleOption;
    /**
     * 多次定位的定位客户端
     */
    private LocationClient mLocationClientContinue;
    /**
     * 多次定位的Option
     */
    private LocationClientOption mContinueLocationOption;
    /**
     * 地理编码
     */
    private NimGeocoder mNimGeocoder;
    /**
     * 单次定位的坐标
     */
    private double mSingleLocationLongitude;
    /**
     * Latest one-shot coordinates; the geocoder callback compares its reply against these, so a
     * newer fix causes an older pending address reply to be ignored.
     */
    private double mSingleLocationLatitude;
    /**
     * 多次定位的坐标
     */
    private double mContinueLocationLongitude;
    /**
     * Latest repeating-client coordinates, used both for upload and as the match key for the
     * pending geocoder reply.
     */
    private double mContinueLocationLatitude;
    /**
     * 定位结果
     */
    private BDLocation mAMapLocation = null;
    /**
     * 上传车辆位置的监听器
     */
    private UploadCarLocationListener mUploadCarLocationListener;
    /**
     * 单次定位结果的监听器
     */
    private OnGetLocationListener mOnGetLocationListener;
    /**
     * 定位间隔
     */
    private long mInterval;
    /**
     * The manager is fetched lazily in buildNotification; the flag records that the
     * background-location channel was already created in this process so it is registered only
     * once.
     */
    private NotificationManager notificationManager = null;
    private boolean isCreateBackgroundLocationChannel = false;

    private SPUtils mSpUtils;

    /**
     * The interval defaults to 600000 ms (ten minutes) when nothing was saved; updateInterval
     * writes the same key, so a changed value also holds after the app restarts.
     */
    private MapUtil() {
        mSpUtils = SPUtils.getInstance();
        mInterval = mSpUtils.getLong("sp_key_erp_location_interval", 600000L);
    }

    public static MapUtil getInstance() {
        return INSTANCE;
    }

    private MyLocationListener mLocationSingleListener;

    /**
     * 设置新的时间间隔
     *
     * @param newInterval
     */
    public void updateInterval(long newInterval) {
        LogUtil.i(TAG, "setNewInterval: oldInterval--> " + mInterval);
        LogUtil.i(TAG, "setNewInterval: newInterval--> " + newInterval);

        // Values under 1000 ms are dropped, matching the SDK's rule that non-zero spans need at
        // least 1000 ms; an equal value skips a needless restart.
        if (newInterval < 1000) return;
        if (newInterval == mInterval) return;

        mInterval = newInterval;
        mSpUtils.put("sp_key_erp_location_interval", newInterval);
        // A non-null option means continuous location was set up at some point; before that, the
        // new value is only stored and is picked up when startContinueLocation builds its option.
        if (mContinueLocationOption != null) {
            // The running client is stopped, given the new span and started again, e.g. changing
            // 600000 to 30000 makes the following fixes arrive every 30 s.
            if (mLocationClientContinue != null && mLocationClientContinue.isStarted())
                mLocationClientContinue.stop();

            // stopContinueLocation nulls the client but keeps the option, so after a stop this
            // branch builds a new client and the call restarts continuous location.
            if (mLocationClientContinue == null) {
                try {
                    mLocationClientContinue = new LocationClient(mContext.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener registered on the stopped client is kept, and startContinueLocation
                // does not register it again on this one.
                mLocationClientContinue.registerLocationListener(locationContinueListener);
            }

            mContinueLocationOption.setScanSpan((int) newInterval);
            mLocationClientContinue.setLocOption(mContinueLocationOption);
            mLocationClientContinue.start();

            LogUtil.i(TAG, "updateInterval: 已成功设置新的时间间隔--> " + newInterval);
        }
    }

    /**
     * Unlike updateInterval, this neither checks nor persists the value and does not touch a
     * running client; it only affects the span used when the option is next built.
     */
    public void setInterval(long interval) {
        mInterval = interval;
    }

    /**
     * Replacing the listener takes effect from the next repeating fix; the client itself is not
     * touched.
     */
    public void setUploadCarLocationListener(UploadCarLocationListener uploadCarLocationListener) {
        mUploadCarLocationListener = uploadCarLocationListener;
    }

    private MyContinueLocationListener locationContinueListener;

    /**
     * 开始多次定位
     */
    public void startContinueLocation(Activity activity, UploadCarLocationListener uploadCarLocationListener) {
        // Finishing or destroyed activities are refused silently, unlike startOnceLocation, which
        // logs the refusal.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        mContext = activity.getApplicationContext();
        mUploadCarLocationListener = uploadCarLocationListener;

        // A fresh client always gets a fresh listener and option built from the current mInterval;
        // an existing client is reused with its settings and simply started again.
        if (mLocationClientContinue == null) {
            try {
                mLocationClientContinue = new LocationClient(activity.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            locationContinueListener = new MyContinueLocationListener();
            mLocationClientContinue.registerLocationListener(locationContinueListener);
            mContinueLocationOption = new LocationClientOption();
            mContinueLocationOption.setIsNeedAddress(true);
            //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
            mContinueLocationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mContinueLocationOption.setWifiCacheTimeOut(5000);
            //可选，设置返回经纬度坐标类型，默认gcj02
            //gcj02：国测局坐标；
            //bd09ll：百度经纬度坐标；
            //bd09：百度墨卡托坐标；
            //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
            mContinueLocationOption.setCoorType("bd09ll");

            //可选，设置发起定位请求的间隔，int类型，单位为ms
            //如果设置为0，则代表单次定位，即仅定位一次，默认为0
            //如果设置非0，需设置1000ms以上才有效
            LogUtil.i(TAG, "startContinueLocation: Interval--> " + mInterval);
            mContinueLocationOption.setScanSpan((int) mInterval);

            mLocationClientContinue.setLocOption(mContinueLocationOption);
        }
        // These two checks cover a client that already exists without a listener or option; each
        // rebuilds the same settings as the block above.
        if (locationContinueListener == null) {
            locationContinueListener = new MyContinueLocationListener();
            mLocationClientContinue.registerLocationListener(locationContinueListener);
        }
        if (mContinueLocationOption == null) {
            mContinueLocationOption = new LocationClientOption();
            mContinueLocationOption.setIsNeedAddress(true);
            //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
            mContinueLocationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mContinueLocationOption.setWifiCacheTimeOut(5000);
            //可选，设置返回经纬度坐标类型，默认gcj02
            //gcj02：国测局坐标；
            //bd09ll：百度经纬度坐标；
            //bd09：百度墨卡托坐标；
            //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
            mContinueLocationOption.setCoorType("bd09ll");

            //可选，设置发起定位请求的间隔，int类型，单位为ms
            //如果设置为0，则代表单次定位，即仅定位一次，默认为0
            //如果设置非0，需设置1000ms以上才有效
            LogUtil.i(TAG, "startContinueLocation: Interval--> " + mInterval);
            mContinueLocationOption.setScanSpan((int) mInterval);

            mLocationClientContinue.setLocOption(mContinueLocationOption);
        }
        // start is called on every invocation, whether the client was just built or reused.
        mLocationClientContinue.start();
    }

    /**
     * Handles each repeating fix: coordinates are stored and uploaded at once, while storing the
     * location waits for an address when the SDK gave none.
     */
    private void onAMapContinueLocationResult(BDLocation aMapLocation) {
        LogUtil.d(TAG, "onAMapContinueLocationResult: ");

        if (aMapLocation == null) {
            // 定位失败
            LogUtil.e(TAG, "onAMapContinueLocationResult: aMapLocation == null");
            return;

        } else {
            mContinueLocationLongitude = aMapLocation.getLongitude();// 获取经度
            mContinueLocationLatitude = aMapLocation.getLatitude();//获取纬度

            // Upload happens before any address lookup, so it carries only coordinates and is
            // never delayed by geocoding.
            if (mUploadCarLocationListener != null) {
                mUploadCarLocationListener.onUploadCarLocation(mContinueLocationLongitude, mContinueLocationLatitude);
            }

            String aMapLocationAddress = aMapLocation.getAddrStr();
            LogUtil.d(TAG, "onAMapContinueLocationResult: aMapLocationAddress--> " + aMapLocationAddress);
            if (!TextUtils.isEmpty(aMapLocationAddress)) {
                getInstance().setLocation(aMapLocation);

            } else {
                // A new geocoder is made per address-less fix. Its reply is used only when its
                // coordinates equal exactly the last stored fix, so a reply for fix A arriving
                // after fix B moved the fields is discarded. When the reply has no address, the
                // fix is still stored without one.
                mNimGeocoder = new NimGeocoder(mContext, nimLocation -> {
                    if (mContinueLocationLatitude == nimLocation.getLatitude() && mContinueLocationLongitude == nimLocation.getLongitude()) {
                        LogUtil.d(TAG, "onAMapContinueLocationResult: NimGeocoderLocationAddress--> " + nimLocation.getFullAddr());
                        if (nimLocation.hasAddress()) {
                            aMapLocation.setAddrStr(nimLocation.getFullAddr());
                        }
                        getInstance().setLocation(aMapLocation);
                    }
                });
                mNimGeocoder.queryAddressNow(mContinueLocationLatitude, mContinueLocationLongitude);
            }
        }
    }

    /**
     * True only while the repeating client runs and a receiver for uploads is set;
     * stopContinueLocation clears both.
     */
    public boolean isUploadCarLocationStarted() {
        return mLocationClientContinue != null && mLocationClientContinue.isStarted() && mUploadCarLocationListener != null;
    }

    /**
     * 停止定位服务
     */
    public void stopLocationService() {
        stopSingleLocation();
        stopContinueLocation();
    }

    /**
     * 停止单次定位
     */
    public void stopSingleLocation() {
        // Nothing happens unless the one-shot client is running. When it is, the client, its
        // listener and option are all dropped so the next startOnceLocation builds them anew.
        // Clearing the callback first keeps a pending geocoder reply from reaching the old caller.
        if (mLocationClientSingle != null && mLocationClientSingle.isStarted()) {
            mOnGetLocationListener = null;

            mLocationClientSingle.stop();
            mLocationClientSingle = null;
            // 新的定位客户端需要重新注册监听器和设置Option
            mLocationSingleListener = null;
            mLocationClientSingleOption = null;
        }
    }

    /**
     * 停止多次定位
     */
    public void stopContinueLocation() {
        // Only a running client is stopped. The foreground notification is dropped first, while
        // the field still holds the client, since cancelNotificationForBackgroundLocation does
        // nothing once it is null. The listener and option are kept for later reuse.
        if (mLocationClientContinue != null && mLocationClientContinue.isStarted()) {
            cancelNotificationForBackgroundLocation();

            mUploadCarLocationListener = null;

            mLocationClientContinue.stop();
            mLocationClientContinue = null;
        }
    }

    /**
     * 获取定位
     */
    public BDLocation getLocation() {
        // Returns the last fix passed to setLocation, from either client, or null before any fix
        // arrived.
        return mAMapLocation;
    }

    /**
     * 检查GPS是否打开
     */
    public boolean checkGPSIsOpen(Context context) {
        // Checks only the GPS provider, so network-only location counts as off; a null context or
        // missing service gives false.
        if (context == null) return false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isOpen = false;
        if (locationManager != null)
            // 获取GPS信息
            isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    /**
     * 设置当前定位的消息
     */
    public void setLocation(BDLocation aMapLocation) {
        Log.d(TAG, "setLocation: aMapLocation-> " + aMapLocation);
        if (aMapLocation != null) {
            Log.d(TAG, "setLocation: address-> " + aMapLocation.getAddrStr());
            Log.d(TAG, "setLocation: longitude-> " + aMapLocation.getLongitude());
            Log.d(TAG, "setLocation: latitude-> " + aMapLocation.getLatitude());
        }
        // The two result handlers call this after their address step; a null argument clears the
        // stored fix.
        mAMapLocation = aMapLocation;
    }

    /**
     * Needs mContext, which only the start methods set, so a start call must come first.
     */
    private Notification buildNotification() {

        Notification.Builder builder = null;
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The channel id is the package name; later builds reuse the channel created on the
            // first call.
            String channelId = mContext.getPackageName();

            Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/msg");

            if (!isCreateBackgroundLocationChannel) {
                // 设置通道级别为默认
                NotificationChannel notificationChannel = new NotificationChannel(channelId, BACKGROUND_LOCATION_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);

                // 需在设置通道时开启振动和通知声音
                notificationChannel.enableVibration(true);

                // On Android O and later, sound and vibration belong to the channel and are fixed
                // here at creation; the sound is the raw resource named msg.
                notificationChannel.setSound(uri,
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateBackgroundLocationChannel = true;
            }
            builder = new Notification.Builder(mContext.getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(mContext.getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)// 设置小图标 See: setSmallIcon(int)
                .setContentText("正在后台运行")// 设置通知内容
                .setDefaults(Notification.DEFAULT_LIGHTS)// 使用默认灯光
                .setWhen(System.currentTimeMillis());// 设置任务时间

        // build() is available from JELLY_BEAN; older versions use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }

    /**
     * Does nothing below Android O or when the repeating client is not running; otherwise the SDK
     * shows this notification with id 1001 and keeps locating as a foreground task.
     */
    public void makeNotificationForBackgroundLocation() {
        int notifyID = 1001;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mLocationClientContinue != null && mLocationClientContinue.isStarted()) {
                mLocationClientContinue.enableLocInForeground(notifyID, buildNotification());
            }
        }
    }

    /**
     * stopContinueLocation calls this before it nulls the client.
     */
    public void cancelNotificationForBackgroundLocation() {
        if (mLocationClientContinue != null) {
            mLocationClientContinue.disableLocInForeground(true);
        }
    }

    /**
     * 开始单次定位
     */
    public void startOnceLocation(Activity activity, OnGetLocationListener onGetLocationListener) {
        // Dead activities are refused with an error log, and the previous callback is left in
        // place.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            LogUtil.e(TAG, "startOnceLocation: a dead activity can not get location.");
            return;
        }

        mContext = activity.getApplicationContext();
        // A second call before the result arrives replaces the callback, so only the latest caller
        // is told.
        mOnGetLocationListener = onGetLocationListener;

        // An existing client, listener and option are reused; only stopSingleLocation resets them.
        if (mLocationClientSingle == null) {
            try {
                mLocationClientSingle = new LocationClient(activity.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mLocationSingleListener == null) {
            mLocationSingleListener = new MyLocationListener();
            mLocationClientSingle.registerLocationListener(mLocationSingleListener);
        }
        if (mLocationClientSingleOption == null) {
            mLocationClientSingleOption = new LocationClientOption();
            mLocationClientSingleOption.setIsNeedAddress(true);
            //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
            mLocationClientSingleOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //可选，设置发起定位请求的间隔，int类型，单位为ms
                /*如果设置为0，则代表单次定位，即仅定位一次，默认为0
                如果设置非0，需设置1000ms以上才有效*/
            mLocationClientSingleOption.setScanSpan(1000);
            // setOnceLocation(true) makes the client report a single fix despite the non-zero
            // span.
            mLocationClientSingleOption.setOnceLocation(true);
            //可选，设置返回经纬度坐标类型，默认gcj02
                /*gcj02：国测局坐标；
                bd09ll：百度经纬度坐标；
                bd09：百度墨卡托坐标；
                海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标*/
            mLocationClientSingleOption.setCoorType("bd09ll");
            mLocationClientSingle.setLocOption(mLocationClientSingleOption);
        }
        mLocationClientSingle.start();
    }

    /**
     * The caller gets null for a null fix. Otherwise it gets the fix, either at once when it has
     * an address or from the geocoder callback, which is skipped when the coordinates no longer
     * match.
     */
    private void onAMapSingleLocationResult(BDLocation aMapLocation) {
        LogUtil.d(TAG, "onAMapSingleLocationResult: ");

        if (aMapLocation == null) {
            // 定位失败
            LogUtil.e(TAG, "onAMapSingleLocationResult: aMapLocation == null");
            if (mOnGetLocationListener != null) {
                mOnGetLocationListener.onGetLocation(null);
            }
            return;

        } else {
            mSingleLocationLongitude = aMapLocation.getLongitude();// 获取经度
            mSingleLocationLatitude = aMapLocation.getLatitude();//获取纬度

            String aMapLocationAddress = aMapLocation.getAddrStr();
            LogUtil.d(TAG, "onAMapSingleLocationResult: aMapLocationAddress--> " + aMapLocationAddress);
            if (!TextUtils.isEmpty(aMapLocationAddress)) {
                if (mOnGetLocationListener != null) {
                    mOnGetLocationListener.onGetLocation(aMapLocation);
                }
                getInstance().setLocation(aMapLocation);

            } else {
                // This is the same stale-reply guard as in the continuous handler; a caller
                // waiting here gets no callback when a newer one-shot fix has replaced the
                // coordinates.
                mNimGeocoder = new NimGeocoder(mContext, nimLocation -> {
                    if (mSingleLocationLatitude == nimLocation.getLatitude() && mSingleLocationLongitude == nimLocation.getLongitude()) {
                        LogUtil.d(TAG, "onAMapLocationResult: NimGeocoderLocationAddress--> " + nimLocation.getFullAddr());
                        if (nimLocation.hasAddress()) {
                            aMapLocation.setAddrStr(nimLocation.getFullAddr());
                        }
                        if (mOnGetLocationListener != null) {
                            mOnGetLocationListener.onGetLocation(aMapLocation);
                        }
                        getInstance().setLocation(aMapLocation);
                    }
                });
                mNimGeocoder.queryAddressNow(mSingleLocationLatitude, mSingleLocationLongitude);
            }
        }
    }

    /**
     * Arguments come longitude first, the reverse of the latitude-first order passed to
     * queryAddressNow.
     */
    public interface UploadCarLocationListener {
        void onUploadCarLocation(double longitude, double latitude);
    }

    /**
     * Receives null when the SDK delivered no fix.
     */
    public interface OnGetLocationListener {
        void onGetLocation(BDLocation location);
    }

    /**
     * Registered only on the one-shot client; it forwards each result to
     * onAMapSingleLocationResult.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //获取地址信息
            location.getAddrStr();
            location.getCountry();
            location.getProvince();
            location.getCity();
            location.getDistrict();
            location.getStreet();
            location.getAdCode();
            location.getTown();

            String time = location.getTime();

            MapUtil.this.onAMapSingleLocationResult(location);

            LogUtil.i(TAG, "startOnceLocation: 定位时间\n" + time);
        }
    }

    /**
     * Registered only on the repeating client; it forwards each fix to
     * onAMapContinueLocationResult.
     */
    public class MyContinueLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //获取地址信息
            location.getAddrStr();
            location.getCountry();
            location.getProvince();
            location.getCity();
            location.getDistrict();
            location.getStreet();
            location.getAdCode();
            location.getTown();

            String time = location.getTime();

            MapUtil.this.onAMapContinueLocationResult(location);

            // Logs the span from the shared option, which updateInterval changes, so it shows the
            // interval currently in force.
            LogUtil.i(TAG, "startContinueLocation: interval--> " + mContinueLocationOption.getScanSpan() + "\n" + time);
        }
    }
}
