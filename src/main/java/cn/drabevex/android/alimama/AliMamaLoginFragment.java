/*
 * Completes Alimama authorization by taking a code from either the Taobao client's result or a
 * WebView redirect and sending it to AliMamaApi.applyPartner. Both sources go through
 * onActivityResult with AUTH_REQUEST_CODE, so one path shows the server message and finishes the
 * host activity with RESULT_OK or RESULT_CANCELED.
 */
package cn.drabevex.android.alimama;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyWebFragment;
import cn.drabevex.easyandroid.utils.ToastUtils;
import cn.drabevex.easyandroid.utils.UrlUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class AliMamaLoginFragment extends EasyWebFragment {
    public AliMamaLoginFragment() {
        putArgument("openClient", "0");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == AliMamaLoginActivity.AUTH_REQUEST_CODE) {
            // No "result" extra ends the screen without calling setResult, so the caller sees the
            // default RESULT_CANCELED; resultCode itself is never checked.
            if(data != null && data.hasExtra("result")) {
                AliMamaApi.applyPartner(activity, data.getStringExtra("result"), new Consumer<cn.drabevex.easyandroid.http.model.EasyBaseModel>() {
                    @Override
                    public void accept(cn.drabevex.easyandroid.http.model.EasyBaseModel result) throws Throwable {
                        ToastUtils.show(activity, result.message);
                        // Only code 0 counts as success; both branches finish with the same
                        // animation and differ only in the result they set.
                        if(result.code == 0) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finishWithAnim(R.anim.easy_hold, R.anim.easy_fade_out);
                        } else {
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finishWithAnim(R.anim.easy_hold, R.anim.easy_fade_out);
                        }
                    }
                });
            } else {
                activity.finish();
            }
        } else {
            // Any other request code goes to EasyWebFragment's own handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The web authorization ends on this address; its "code" parameter is handled like a client result
        if(isActive()) {
            // Example: ".../api/daogouPartner/applyPartnerByCode?code=abc" parses to code "abc",
            // which is passed on as the "result" extra. A matching URL with no "?" or no code
            // falls through and loads normally.
            if(url.contains("/api/daogouPartner/applyPartnerByCode")) {
                SimpleArrayMap params = url.contains("?") ? UrlUtils.parseQuery(url.substring(url.indexOf("?") + 1)) : new ArrayMap<>();
                if(params.containsKey("code")) {
                    onActivityResult(AliMamaLoginActivity.AUTH_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("result", (String) params.get("code")));
                    return true;
                }
            }
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
