/*
 * Sets up process-wide state when the application starts. It stores the application instance, the
 * lowercased manufacturer and the Android ID in static fields, installs the crash handler,
 * configures the shared OkGo HTTP client and starts a background upload of saved crash logs. It
 * also turns foreground and background changes into StringEvent posts on the default EventBus, so
 * other components such as MqttBiz can connect or disconnect. getScreenSize fills the static
 * screen fields from an Activity's display the first time it runs.
 */
package com.app.devlib.app;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.app.devlib.event.StringEvent;
import com.app.devlib.util.AppStateTracker;
import com.app.devlib.util.CrashHandler;
import com.app.devlib.util.CrashUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.PersistentCookieStore;

import org.greenrobot.eventbus.EventBus;

public class App extends Application {
    /**
     * Assigned in onCreate, so this and the other static fields hold null or zero until the
     * application has been created.
     */
    public static Application instance;
    public static String androidId;
    public static String manufacturer;//当前厂商
    /**
     * Zero means the screen has not been measured yet, and getScreenSize uses that to decide
     * whether to measure.
     */
    public static int width = 0;
    public static int height = 0;
    public static int screenDensity = 0;
    public static int physicalHeight = 0;
    public static int physicalWidth = 0;
    /**
     * Read by MqttBiz, which puts it in place of "+" in topic templates; nothing in this class
     * assigns it.
     */
    public static String selectBoxDeviceNo;
    /**
     * Volatile because the tracker callbacks write it and the delayed thread reads it.
     */
    private volatile boolean inBackground = false;
    /**
     * Ensures only one delayed check thread runs at a time, so rapid foreground changes do not
     * start extra threads.
     */
    private volatile boolean isRealing = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        App.manufacturer = Build.MANUFACTURER.toLowerCase();
        App.androidId = Settings.System.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        CrashHandler.getInstance().init(this);

        AppStateTracker.track(this, new AppStateTracker.AppStateChangeListener() {
            @Override
            public void appTurnIntoForeground() {
                System.out.println("app turn into foreground!");
                inBackground = false;
                // Debounce: FOREGROUND is posted only if the app is still in the foreground 5 s
                // later. For example, foreground at 0 s, background at 3 s and foreground again at
                // 4 s: the second call is skipped because isRealing is true, and at 5 s the thread
                // sees inBackground false and posts once.
                if(!isRealing){
                    isRealing = true;
                    new Thread(()->{
                        try {
                            // An interrupted sleep is ignored, and the foreground check still
                            // runs.
                            Thread.sleep(5*1000);
                        } catch (InterruptedException e) {

                        }
                        if(!inBackground){//仍在前台，则再连接
                            EventBus.getDefault().post(new StringEvent().setTitle(StringEvent.FOREGROUND));
                        }
                        isRealing = false;
                    }).start();
                }
            }

            @Override
            public void appTurnIntoBackGround() {
                inBackground = true;
                // BACKGROUND is posted at once with no delay, so subscribers can disconnect
                // immediately.
                EventBus.getDefault().post(new StringEvent().setTitle(StringEvent.BACKGROUND));
                System.out.println("app turn into background!");
            }
        });

        //必须调用初始化
        OkGo.init(this);
        // A configuration failure is only printed and startup carries on with OkGo's defaults.
        try {
            OkGo.getInstance().debug("OkGo")//是否打开调试
                    .setConnectTimeout(30000L)  //全局的连接超时时间
                    .setReadTimeOut(30000L)     //全局的读取超时时间
                    .setWriteTimeOut(30000L)    //全局的写入超时时间
                    .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                    .setCacheTime(-1L)    //缓存永不过期
                    .setCookieStore(new PersistentCookieStore());           //cookie持久化存储，如果cookie不过期，则一直有效
        } catch (Exception e) {
            e.printStackTrace();
        }

        //启动时上传崩溃日志
        new Thread(()->{
            try {
                if(CrashUtil.isNetworkOnline()){
                    CrashUtil.uploadCrashToCloud();
                }
            }catch(Exception e){

            }
        }).start();
    }

    /**
     * Measures only while width is 0, so later calls, even after a rotation, keep the first
     * values. width and height come from the deprecated Display size of the app area, while
     * physicalWidth and physicalHeight come from the display mode, so the two pairs can differ.
     */
    public static void getScreenSize(Activity act){
        if(App.width == 0) {
            WindowManager wm = act.getWindowManager();
            //获取屏幕密度
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            screenDensity = metrics.densityDpi;
            Display.Mode mode = wm.getDefaultDisplay().getMode();
            //返回屏幕的物理分辨率，以像素为单位
            physicalWidth = mode.getPhysicalWidth();
            physicalHeight = mode.getPhysicalHeight();
            App.width = wm.getDefaultDisplay().getWidth();
            App.height = wm.getDefaultDisplay().getHeight();
        }
    }

}
