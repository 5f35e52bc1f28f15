/*
 * Holds the network endpoint addresses as static constants, each built by joining a base address
 * with a relative path. The two server bases are read once from JVM system properties when the
 * class loads, with built-in defaults, so a property has to be set before the class is first used
 * to have any effect. The relay base is fixed and cannot be overridden. Each base ends with "/"
 * and no path starts with one, so joining them gives a single separator. Several constants share a
 * path, which leaves callers free to use either name.
 */
package com.app.devlib.util;

public class Urls {
    /**
     * Base for almost every constant below; the system property "url_server" replaces the default.
     */
    public static final String url_server = System.getProperty("url_server", "https://api.service-one.example/");//服务器地址
    /**
     * Overridable through the system property "tesla_server" in the same way as url_server.
     */
    public static final String tesla_server = System.getProperty("tesla_server", "https://api.service.example/");//车辆授权接口
    /**
     * Not read from a system property; only change_control is built from it.
     */
    public static final String url_mqtt_server = "http://relay.service-two.example/api/";//mqtt请求接口
    /**
     * Resolves to url_server followed by "system/config/runtime", so overriding url_server moves
     * this and every sibling path together.
     */
    public static final String runtime = url_server + "system/config/runtime";//运行配置

    //1 系统相关
    public static final String page_banner = url_server + "home/getBanners";//banner
    /**
     * Image upload and file upload use different paths, so choose the constant that matches the
     * server action.
     */
    public static final String upload_image = url_server + "system/app/upImg";//上传图片
    public static final String upload_file = url_server + "upload/image";//上传文件
    /**
     * Unlike most endpoints, this path has no "system/" prefix; the same holds for home_info,
     * refresh_token, the password recovery pair, upload_startup_history and app_questions.
     */
    public static final String sms = url_server + "sms/getSms";//获取验证码

    public static final String home_info = url_server + "home/getInfo";//1 首页信息

    public static final String notice_list = url_server + "system/home/listNotice";//1.1 通知消息列表


    public static final String room_info = url_server + "system/smartHome/getInfo";//1.2 房间信息
    public static final String device_iot_info = url_server + "system/smartHome/getSkeleton";//1.2 设备信息
    /**
     * Same address as area_group_list further down.
     */
    public static final String smartHome_deviceGroups = url_server + "system/smartHome/deviceGroups";//1.2 设备分组

    public static final String account_login = url_server + "system/passport/login";//2 账户登录

    /**
     * Sits directly under the base with no "system/" segment, unlike user_info and account_login.
     */
    public static final String refresh_token = url_server + "passport/refreshToken";//2.1 刷新token

    public static final String user_info = url_server + "system/user/profile";//2.2 获取用户信息
    public static final String update_userinfo = url_server + "system/user/edit";//2.2 修改用户信息
    public static final String update_user_avatar = url_server + "system/user/avatar";//2.2 修改头像

    public static final String update_password = url_server + "system/user/updatePwd";//2.2 修改密码

    public static final String exit_login = url_server + "system/passport/loginOut";//3 账户退出

    public static final String find_password = url_server + "passport/getbackPwd";//4 找回密码
    /**
     * Identical to find_password, so both names reach the same endpoint.
     */
    public static final String forget_password = url_server + "passport/getbackPwd";//找回密码

    /**
     * Crash log upload target, under the "system/launch/" group with the launch configuration and
     * version endpoints.
     */
    public static final String upload_crash = url_server + "system/launch/upCrashLog";//上传崩溃日志

    public static final String upload_startup_history = url_server + "app/postLog";//上传启动日志

    public static final String commit_feedback = url_server + "system/app/feedback";	//提交反馈

    public static final String home_weather = url_server + "system/home/cityWeather";//查天气

    public static final String system_info = url_server + "system/home/systemInfo";//查系统信息

    public static final String system_state = url_server + "system/home/systemState";//查询系统运行状态

    public static final String device_status = url_server + "system/smartHome/getStatus";//查询设备状态

    /**
     * The writeProperties endpoints each set one device property (power, mode, temperature, wind
     * speed) and share the "system/writeProperties/" prefix.
     */
    public static final String set_power = url_server + "system/writeProperties/powerSet";//设置开关

    public static final String set_mode = url_server + "system/writeProperties/modeSet";//设置模式

    public static final String set_temp = url_server + "system/writeProperties/tempSet";//设置温度

    public static final String set_windspeed = url_server + "system/writeProperties/windSpeedSet";//设置风速

    public static final String device_commands = url_server + "system/smartHome/commands";//查指令或信号

    public static final String app_launch = url_server + "system/launch/appConfig";//查启动配置

    public static final String app_version = url_server + "system/launch/appVersion";//查app版本

    public static final String elec_history = url_server + "system/home/todayElecLogs";//查历史走势

    public static final String area_temp_logs = url_server + "system/smartHome/tempTrend";//查区域温度走势

    /**
     * Same path as smartHome_deviceGroups.
     */
    public static final String area_group_list = url_server + "system/smartHome/deviceGroups";//查区域设备分组

    /**
     * The business endpoints change settings for the whole system, unlike the per-property
     * writeProperties endpoints above.
     */
    public static final String change_scene = url_server + "system/business/changeScene";//切换场景

    public static final String change_wind_speed = url_server + "system/business/changeWindSpeed";//切换风速

    public static final String change_system_switch = url_server + "system/business/changeSwitch";//切换系统开关

    public static final String change_mode = url_server + "system/business/changeMode";//切换系统模式

    /**
     * The only endpoint on the relay base rather than url_server.
     */
    public static final String change_control = url_mqtt_server + "publish/control";//系统控制

    public static final String tesla_Scene = url_server + "system/smartCar/teslaScene";//特斯拉模式

    public static final String box_list = url_server + "system/home/listEdge";//盒子列表

    public static final String energy_monitor = url_server + "system/home/getElecRecord";//系统能耗

    public static final String app_theme = url_server + "system/home/getLastTheme";//获取主题

    /**
     * Sits in the writeProperties group with the per-property setters.
     */
    public static final String tesla_protocol = url_server + "system/writeProperties/teslaProtocol";//特斯拉模式协议

    /**
     * Under "content/" directly, with no "system/" prefix.
     */
    public static final String app_questions = url_server + "content/question";//建议反馈常见问题
}
