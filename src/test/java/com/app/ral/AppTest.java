package com.app.ral;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.app.App;
import com.app.devlib.biz.CarBiz;
import com.app.devlib.event.*;
import com.app.devlib.service.VersionUpgradeService;
import com.app.devlib.util.*;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.ral.login.LoginActivity;
import com.app.ral.me.SettingActivity;
import com.app.ral.room.tesla.TeslaAuthActivity;
import com.app.ral.utils.RalConstData;
import com.app.ral.views.dialogs.*;

import java.io.File;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The server reads replies from this folder; data writes into it.
     */
    static final Path DATA = Paths.get("target/stub-data");
    /**
     * Every activity built through start, destroyed after each test.
     */
    final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * May be filled from the MQTT client's thread while await reads it, hence a copy-on-write
     * list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void stub() throws Exception {
        // JUnit makes a new instance for every test, so only a JVM-wide system property can mark
        // that the server, which keeps running after main returns, was already started.
        if (System.getProperty("stub_started") == null) {
            System.setProperty("stub_started", "true");
            Files.createDirectories(DATA);
            StubServer.main(new String[]{DATA.toString()});
        }
        // Deleting first matters: Files.copy throws if the target exists. Afterwards a file
        // written by data lasts for one test only.
        for (File f : DATA.toFile().listFiles()) f.delete();
        for (File f : new File("stubs/data").listFiles()) Files.copy(f.toPath(), DATA.resolve(f.getName()));
    }

    @After
    public void close() {
        for (ActivityController<?> c : controllers) c.destroy();
        // Without this, the default bus would keep delivering to this instance during later tests.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(StringEvent event) {
        events.add(event.getTitle());
    }

    @Subscribe
    public void onMqtt(MqttMsgEvent event) {
        events.add(event.getData().topic);
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /**
     * Makes up to 1000 rounds of 20 ms, about 20 seconds, idling the main looper each round so
     * posted callbacks run; a condition never met then fails the assertion.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    static void data(String name, String json) throws Exception {
        // The name follows the server's mapping: /system/passport/login is answered from
        // system_passport_login.json.
        Files.write(DATA.resolve(name), json.getBytes("UTF-8"));
    }

    MainActivity main() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Later tests read state_tv right away, so this text is taken as the sign that main has
        // loaded.
        await(() -> main.findViewById(R.id.state_tv) != null && text(main.findViewById(R.id.state_tv)).contains("模式"));
        return main;
    }

    /**
     * Opens the me tab, waits until the given button exists and clicks it; callers inspect what
     * that click started through the returned activity.
     */
    MainActivity meTabClick(int button) throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.me_tv).performClick();
        await(() -> main.findViewById(button) != null);
        main.findViewById(button).performClick();
        return main;
    }

    LoginActivity login(String account, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.account_et)).setText(account);
        ((TextView) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void start() {
        assertNotNull(App.instance);
        LoginActivity login = start(LoginActivity.class, null);
        for (int id : new int[]{R.id.account_et, R.id.password_et, R.id.login_btn}) {
            TextView view = login.findViewById(id);
            // Printed for inspection only; the assertion below checks the password hint.
            System.out.println(view.getHint() != null ? view.getHint() : view.getText());
        }
        assertEquals("密码", ((TextView) login.findViewById(R.id.password_et)).getHint().toString());
    }

    @Test
    public void crashLogIsUploadedAtNextStart() throws Exception {
        // Called directly rather than thrown, so the test thread survives while the log is
        // written.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File log = CrashUtil.crashDir(App.instance).listFiles()[0];
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("boom"));
        // A second onCreate plays the next start; the test passes only once the log file is gone.
        App.instance.onCreate();
        await(() -> !log.exists());
    }

    @Test
    public void backgroundIsPosted() {
        EventBus.getDefault().register(this);
        // events is checked without await, so BACKGROUND has to be posted during pause or stop
        // itself.
        controllers.add(Robolectric.buildActivity(LoginActivity.class).setup().pause().stop());
        assertTrue(events.contains(StringEvent.BACKGROUND));
    }

    @Test
    public void loginOpensMain() throws Exception {
        LoginActivity login = login("user", "pwd");
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("stub-token", SharedPrefUtils.getData(login, "token"));
        assertEquals("ral", MqttBiz.username);
        // The + wildcard matches one topic level, so this single subscription covers every box.
        assertEquals("ral/+/systemstate/sync", MqttBiz.subscriptions.get(0));
    }

    @Test
    public void loginIsRefused() throws Exception {
        // The empty password is refused before any request, as the toast is checked at once.
        LoginActivity login = login("user", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // From here the login reply carries code 1, and its msg is expected as the toast.
        data("system_passport_login.json", "{\"code\":1,\"msg\":\"密码错误\"}");
        ((TextView) login.findViewById(R.id.password_et)).setText("bad");
        login.findViewById(R.id.login_btn).performClick();
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void mainShowsSelectedBoxState() throws Exception {
        MainActivity main = main();
        assertEquals("E001", App.selectBoxDeviceNo);
        assertTrue(text(main.findViewById(R.id.state_tv)).contains("制冷"));
        assertNull(ShadowDialog.getLatestDialog());
        // The first back press only shows a toast; the activity stays.
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomTabListsRooms() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.room_tv).performClick();
        await(() -> main.findViewById(R.id.rooms_tv) != null && text(main.findViewById(R.id.rooms_tv)).contains("客厅  26℃"));
        // The tab colours come from RalConstData, so changing those constants changes what this
        // checks.
        assertEquals(RalConstData.MENU_ON_COLOR, ((TextView) main.findViewById(R.id.room_tv)).getCurrentTextColor());
        assertEquals(RalConstData.MENU_OFF_COLOR, ((TextView) main.findViewById(R.id.home_tv)).getCurrentTextColor());
        assertFalse(main.findViewById(R.id.state_tv).isShown());
    }

    @Test
    public void offlineBoxRaisesDialog() throws Exception {
        // With the only box at status 2, main is expected to raise a ConfirmDialog titled 设备离线
        // that shows only its right button.
        data("system_home_listEdge.json", "{\"code\":0,\"data\":[{\"edgeNo\":\"E001\",\"status\":2}]}");
        start(MainActivity.class, null);
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("设备离线", text(dialog.findViewById(R.id.title_tv)));
        assertEquals(View.GONE, dialog.findViewById(R.id.left_btn).getVisibility());
        // The button only dismisses, as wired in ConfirmDialog.
        dialog.findViewById(R.id.right_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        MainActivity main = meTabClick(R.id.setting_btn);
        ShadowActivity.IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric only records started activities, so the settings screen is built by hand
        // from this intent.
        assertEquals(2003, setting.requestCode);
        SettingActivity settings = start(SettingActivity.class, setting.intent);
        settings.findViewById(R.id.logout_btn).performClick();
        await(settings::isFinishing);
        // Handing the result back by hand is what makes main open login and finish.
        shadowOf(main).receiveResult(setting.intent, shadowOf(settings).getResultCode(), null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchingBoxReloadsHome() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.box_tv).performClick();
        RecyclerView boxes = ShadowDialog.getLatestDialog().findViewById(R.id.box_listview);
        // The default data lists two boxes; equal tops mean both sit in one row.
        await(() -> boxes.getChildCount() == 2);
        assertEquals(boxes.getChildAt(0).getTop(), boxes.getChildAt(1).getTop());
        boxes.getChildAt(1).performClick();
        await(() -> text(main.findViewById(R.id.state_tv)).contains("制热"));
        assertEquals("E002", SharedPrefUtils.getData(main, "select_box"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    @Test
    public void mqttFollowsSelectedBox() throws Exception {
        EventBus.getDefault().register(this);
        MqttClient peer = new MqttClient("tcp://127.0.0.1:1883", "peer", new MemoryPersistence());
        peer.connect();
        String[] topics = {"ral/E002/device/sync", "ral/E002/systemstate/sync"};
        try {
            // Retained, so main gets them when it subscribes. The test expects the E002 device
            // topic as an event but never the E002 systemstate one.
            for (String topic : topics) peer.publish(topic, "{}".getBytes(), 0, true);
            MainActivity main = main();
            await(() -> events.contains(topics[0]));
            // The new reply plus a systemstate message for the selected box E001 has to make main
            // reload its state.
            data("system_home_systemState_E001.json", "{\"code\":0,\"data\":{\"mode\":\"送风\"}}");
            peer.publish("ral/E001/systemstate/sync", "{}".getBytes(), 0, false);
            await(() -> text(main.findViewById(R.id.state_tv)).contains("送风"));
            assertFalse(events.contains(topics[1]));
            List<String> got = new CopyOnWriteArrayList<>();
            peer.subscribe("ral/app", (topic, message) -> got.add(message.toString()));
            // The app's own publish is checked through the peer's subscription.
            MqttBiz.getInstance().publishMessage("ral/app", "on");
            await(() -> got.contains("on"));
        } finally {
            // Empty retained payloads clear the broker's retained messages, so later runs start
            // without them.
            for (String topic : topics) peer.publish(topic, new byte[0], 0, true);
            peer.disconnect();
        }
    }

    @Test
    public void mqttReconnectsAfterBackgroundAndDrop() throws Exception {
        EventBus.getDefault().register(this);
        main();
        await(() -> events.contains(StringEvent.RECONNECT));
        ActivityController<?> c = controllers.get(0);
        c.pause().stop();
        // Stays stopped for 11 seconds; events is cleared afterwards, so only a reconnect posted
        // on resume passes the next await.
        Thread.sleep(11000);
        events.clear();
        c.start().resume();
        await(() -> events.contains(StringEvent.RECONNECT));
        // A second client with the app's id makes the broker drop one session. The test expects
        // the peer to be dropped within 100 × 200 ms, 20 seconds, so the app has to take its id
        // back.
        MqttClient peer = new MqttClient("tcp://127.0.0.1:1883", "mqttandroid_" + App.androidId, new MemoryPersistence());
        peer.connect();
        for (int i = 0; i < 100 && peer.isConnected(); i++) Thread.sleep(200);
        assertFalse(peer.isConnected());
    }

    @Test
    public void newerVersionIsDownloaded() throws Exception {
        // This version reply has to make main show the upgrade dialog.
        data("system_launch_appVersion.json", "{\"code\":0,\"data\":{\"number\":122,\"downloadUrl\":\"http://127.0.0.1:8090/download/app.apk\"}}");
        MainActivity main = main();
        await(() -> ShadowDialog.getLatestDialog() instanceof VersionUpGradeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_btn).performClick();
        assertEquals(87001, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // -1 is PERMISSION_DENIED and 0 PERMISSION_GRANTED: the denial shows the toast, the grant
        // starts the service.
        main.onRequestPermissionsResult(87001, storage, new int[]{-1});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("授权App存储"));
        main.onRequestPermissionsResult(87001, storage, new int[]{0});
        Intent service = shadowOf(App.instance).getNextStartedService();
        // Cleared so the next started activity can only be the one the service starts.
        shadowOf(App.instance).clearNextStartedActivities();
        // Robolectric only records startService, so the service is created and started by hand.
        Robolectric.buildService(VersionUpgradeService.class, service).create().startCommand(0, 1);
        await(() -> shadowOf(App.instance).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(App.instance).getNextStartedActivity().getType());
        assertEquals("stand-in apk\n", new String(Files.readAllBytes(new File(App.instance.getExternalFilesDir(null), "upgrade.apk").toPath())));
    }

    @Test
    public void signInBindsCar() throws Exception {
        MainActivity main = meTabClick(R.id.bind_btn);
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // main uses request code 10011 for the sign-in screen; the result below is built with only
        // a code.
        assertEquals(10011, signIn.requestCode);
        assertEquals(TeslaAuthActivity.class.getName(), signIn.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("code", "c1"));
        await(() -> "授权并绑定设备成功".equals(ShadowToast.getTextOfLatestToast()));
        // The binding reply's fields land in CarBiz statics, joined here with slashes for one
        // comparison.
        assertEquals("car-token/1001/VIN0001/Model 3/C003", CarBiz.bindToken + "/" + CarBiz.bindCarId + "/"
                + CarBiz.vin + "/" + CarBiz.bindModelName + "/" + CarBiz.bindDeviceNo);
    }

    @Test
    public void refusedBindingShowsServerMsg() throws Exception {
        data("system_writeProperties_teslaProtocol.json", "{\"code\":1,\"msg\":\"不支持\"}");
        MainActivity main = main();
        // Called directly, skipping the sign-in screen; the refused reply's msg follows -> in the
        // toast.
        main.onActivityResult(10011, Activity.RESULT_OK, new Intent().putExtra("code", "c1"));
        await(() -> "授权并绑定设备失败，请重试->不支持".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInPageReturnsCodeAndVerifier() throws Exception {
        TeslaAuthActivity auth = start(TeslaAuthActivity.class, null);
        ((TextView) auth.findViewById(R.id.email_et)).setText("a@b.c");
        auth.findViewById(R.id.auth_btn).performClick();
        WebView web = auth.findViewById(R.id.auth_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // Redirects are not followed, so the callback URL can be read from the Location header.
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        // True means the client caught the callback and set the result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        Intent result = shadowOf(auth).getResultIntent();
        assertTrue(redirect.endsWith("code=" + result.getStringExtra("code")));
        assertEquals("a@b.c", result.getStringExtra("email"));
        // Recomputes the challenge with the JDK's SHA-256 and unpadded base64url, matching
        // base64Url in the activity.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(result.getStringExtra("code_verifier").getBytes());
        assertTrue(page.contains("code_challenge=" + Base64.getUrlEncoder().withoutPadding().encodeToString(hash)));
    }
}
