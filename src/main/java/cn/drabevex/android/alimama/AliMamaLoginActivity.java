/*
 * Opens the Alimama partner authorization for the signed-in user and closes at once when there is
 * none. When the "taobao_auth_getway" online config is "1" and the Taobao client is installed, it
 * hosts a hidden AliMamaLoginFragment and asks the client for an authorization code through a
 * gateway intent. Otherwise the fragment loads the server's web authorization page. In both
 * branches the fragment turns the returned code into a partner application.
 */
package cn.drabevex.android.alimama;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyServer;
import cn.drabevex.easyandroid.bind.BindHelper;
import cn.drabevex.easyandroid.utils.ConfigUtils;
import cn.drabevex.easyandroid.utils.app.PackageUtils;

public class AliMamaLoginActivity extends EasyActivity {

    /**
     * Request code matched by AliMamaLoginFragment.onActivityResult, which also passes it when it
     * handles a code taken from the web redirect.
     */
    public static final int AUTH_REQUEST_CODE = 59995;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(UserManager.getCurrentUser(activity) == null) {
            finish();
            return;
        }

        // Authorize through the installed Taobao client when enabled, otherwise through the web page
        if(TextUtils.equals(ConfigUtils.getOnlineConfig(activity, "taobao_auth_getway", "1"), "1") && PackageUtils.isInstalled(activity, "com.taobao.taobao")) {
            setContentView(R.layout.blank_activity);
            // commitNow attaches the fragment synchronously, so it already exists when the client
            // request is started just below.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new AliMamaLoginFragment().putArgument("url", "about:blank")).disallowAddToBackStack().commitNowAllowingStateLoss();
            BindHelper.setVisible(bindTarget, R.id.blank_activity, false);

            Intent intent = new Intent("com.taobao.open.intent.action.GETWAY");
            // The appkey comes from manifest meta-data, with a fallback default when the key is
            // absent.
            intent.setData(Uri.parse("tbopen://m.taobao.com/getway/oauth?pluginName=taobao.oauth.code.create&apkSign=&sign=&appkey=" + ConfigUtils.getMetaData(activity, "alimama_auth_app_key", "YOUR_ALIMAMA_APP_KEY")));
            startActivityForResult(intent, AUTH_REQUEST_CODE);
        } else {
            setContentView(R.layout.blank_activity);
            // The web page is expected to redirect to an address that the fragment intercepts in
            // shouldOverrideUrlLoading.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new AliMamaLoginFragment().putArgument("url", EasyServer.getBaseUrl(activity) + "/daogou/partnerTaobaoAuth")).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
