/*
 * Builds a PKCE sign-in inside a WebView. A button tap makes a fresh verifier, keeps it in a field
 * and loads the authorize page with its SHA-256 challenge and the typed email as login hint. The
 * WebView client then waits for a navigation to the callback address, and when one arrives it
 * returns the code, the kept verifier and the email, and finishes. signIn must run before that
 * redirect; until then codeVerifier is null.
 */
package com.app.ral.room.tesla;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.app.devlib.util.Urls;
import com.app.ral.CBaseActivity;
import com.app.ral.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * 车辆账号授权：PKCE 登录页，跳转到回调地址后带 code、code_verifier、email 返回
 */
public class TeslaAuthActivity extends CBaseActivity {
    /**
     * The authorize request and the redirect check share this one value, so the result is caught
     * only when the server redirects to a URL that starts with exactly this text.
     */
    private static final String REDIRECT_URI = Urls.tesla_server + "void/callback";
    private EditText email_et;
    private WebView auth_webview;
    /**
     * Replaced on every tap, so the result always carries the verifier of the latest signIn, even
     * if an earlier page is the one that redirects.
     */
    private String codeVerifier;

    @Override
    public int getContentView() {
        return R.layout.tesla_auth_layout;
    }

    @Override
    public void initViews() {
        email_et = (EditText) getView(R.id.email_et);
        auth_webview = (WebView) getView(R.id.auth_webview);
        auth_webview.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void initListeners() {
        auth_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every other URL returns false, so the WebView loads it itself; the callback is
                // taken over and never loaded.
                if (!url.startsWith(REDIRECT_URI)) return false;
                // A redirect with no code parameter gives a null code extra. The email is read
                // again here, so text edited after the tap differs from the login_hint that was
                // sent.
                setResult(RESULT_OK, new Intent()
                        .putExtra("code", Uri.parse(url).getQueryParameter("code"))
                        .putExtra("code_verifier", codeVerifier)
                        .putExtra("email", email_et.getText().toString().trim()));
                finish();
                return true;
            }
        });
        getView(R.id.auth_btn).setOnClickListener(v -> signIn());
    }

    @Override
    public void initDatas() {
    }

    /**
     * Example: 32 random bytes are 256 bits, which unpadded base64url turns into 43 characters.
     * The challenge is the same encoding of the 32-byte SHA-256 of that text's ASCII bytes.
     */
    private void signIn() {
        try {
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            codeVerifier = base64Url(random);
            String challenge = base64Url(MessageDigest.getInstance("SHA-256")
                    .digest(codeVerifier.getBytes(StandardCharsets.US_ASCII)));
            auth_webview.loadUrl(Uri.parse(Urls.tesla_server + "oauth2/v3/authorize").buildUpon()
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("code_challenge", challenge)
                    .appendQueryParameter("code_challenge_method", "S256")
                    .appendQueryParameter("login_hint", email_et.getText().toString().trim())
                    .appendQueryParameter("redirect_uri", REDIRECT_URI)
                    .build().toString());
        } catch (Exception e) {
            // On failure nothing is loaded and codeVerifier may already hold the new value.
            e.printStackTrace();
        }
    }

    /**
     * URL_SAFE writes - and _ instead of + and /, NO_PADDING drops the trailing =, and NO_WRAP
     * drops line breaks, so the text can go into a query unchanged.
     */
    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
