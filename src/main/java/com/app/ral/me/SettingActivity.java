/*
 * Settings page with logout: it calls exit_login, then clears the saved token, returns RESULT_OK
 * and finishes, whatever the reply.
 */
package com.app.ral.me;

import com.app.devlib.biz.SystemBiz;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.Urls;
import com.app.ral.CBaseActivity;
import com.app.ral.R;

import java.util.HashMap;

public class SettingActivity extends CBaseActivity {

    @Override
    public int getContentView() {
        return R.layout.setting_layout;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initListeners() {
        getView(R.id.logout_btn).setOnClickListener(v ->
                SystemBiz.call(this, Urls.exit_login, new HashMap<>(), (status, text, body) -> {
                    // Saving null removes the key, so later requests go out without a token
                    // header.
                    SharedPrefUtils.saveData(getApplicationContext(), "token", null);
                    setResult(RESULT_OK);
                    finish();
                }));
    }

    @Override
    public void initDatas() {
    }
}
