/*
 * Login screen. It checks that both fields are filled, then posts account and password through
 * SystemBiz.post. On success it saves the token, gives MqttBiz the MQTT credentials and
 * subscriptions, opens MainActivity and closes itself. SystemBiz.call later sends the saved token
 * as a header.
 */
package com.app.ral.login;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.app.devlib.biz.SystemBiz;
import com.app.devlib.models.LoginBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.ToastUtils;
import com.app.devlib.util.Urls;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.ral.CBaseActivity;
import com.app.ral.MainActivity;
import com.app.ral.R;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends CBaseActivity {

    private EditText account_et, password_et;

    @Override
    public int getContentView() {
        return R.layout.login_layout;
    }

    @Override
    public void initViews() {
        account_et = (EditText) getView(R.id.account_et);
        password_et = (EditText) getView(R.id.password_et);
    }

    @Override
    public void initListeners() {
        getView(R.id.login_btn).setOnClickListener(v -> login());
    }

    @Override
    public void initDatas() {
    }

    private void login() {
        // Trimmed, so input of only spaces counts as empty.
        String account = account_et.getText().toString().trim();
        String password = password_et.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, getString(R.string.login_empty));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // The explicit type argument ties the listener's data to LoginBean.
        SystemBiz.<LoginBean>post(this, Urls.account_login, params, LoginBean.class, (status, msg, data) -> {
            // data is null for network errors, HTTP errors and non-zero codes alike; msg then
            // holds the server msg or the error text.
            if (data == null) {
                ToastUtils.showShort(this, msg);
                return;
            }
            // Saved before MainActivity starts, so its requests already carry the token.
            SharedPrefUtils.saveData(getApplicationContext(), "token", data.token);
            MqttBiz.getInstance().updateMqttParams(data.mqttUser, data.mqttPassword);
            // Stored statically before MainActivity starts, so it can read them.
            MqttBiz.subscriptions = data.subscriptions;
            startActivity(new Intent(this, MainActivity.class));
            // finish takes login off the back stack, so Back from MainActivity does not return
            // here.
            finish();
        });
    }
}
