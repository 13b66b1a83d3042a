/*
 * A home screen that turns taps into navigation: nine barcode-type buttons each open
 * BarCreateActivity with a type string, and four more open history, the user page, settings or a
 * companion app. onViewCreated registers the fragment as the click listener for all thirteen
 * views, and onClick routes by view id. On each resume it also requests a banner ad unless the
 * install channel is Google.
 */
package cn.drabevex.qrcode.barcreater.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.ui.EasySettingActivity;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.MarketUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.qrcode.barcreater.R;

public class BarHomeFragment extends EasyFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bar_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.app_name);

        // Every button shares this fragment as its listener, so a new button needs its id
        // registered here and a matching branch in onClick.
        ViewFindUtils.setOnClickListener(view, R.id.barcode_type_codabar, this);
        ViewFindUtils.setOnClickListener(view, R.id.barcode_type_code_39, this);
        ViewFindUtils.setOnClickListener(view, R.id.barcode_type_code_93, this);
        ViewFindUtils.setOnClickListener(view, R.id.barcode_type_code_128, this);
        ViewFindUtils.setOnClickListener(view, R.id.barcode_type_ean_8, this);
        ViewFindUtils.setOnClickListener(view, R.id.barcode_type_ean_13, this);
        ViewFindUtils.setOnClickListener(view, R.id.barcode_type_pdf_417, this);
        ViewFindUtils.setOnClickListener(view, R.id.barcode_type_upc_a, this);
        ViewFindUtils.setOnClickListener(view, R.id.barcode_type_upc_e, this);

        ViewFindUtils.setOnClickListener(view, R.id.bar_home_history, this);
        ViewFindUtils.setOnClickListener(view, R.id.bar_home_mine, this);
        ViewFindUtils.setOnClickListener(view, R.id.bar_home_setting, this);
        ViewFindUtils.setOnClickListener(view, R.id.bar_home_qrcode, this);
    }

    /**
     * Left empty; this screen has no data to load.
     */
    @Override
    public void onInitData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad is requested again on every resume, not once, for any channel other than Google.
        if(!ChannelUtils.isChannelGoogle(activity)) {
            AdPlus adPlus = new AdPlus();
            adPlus.vipGet(true).loadBannerAd(activity, ViewFindUtils.findView(view, R.id.bar_home_ad_layout), null);
        }
    }

    @Override
    public void onClick(View view) {
        // The branches are separate ifs rather than else-ifs, but since the ids differ, at most
        // one matches a given view.
        if(view.getId() == R.id.barcode_type_codabar) {
            // Every launch here uses request code 20091 and goes through the host activity, so any
            // result is delivered to the activity rather than to this fragment.
            activity.startActivityForResult(new Intent(activity, BarCreateActivity.class).putExtra("type", "codabar"), 20091);
        }
        if(view.getId() == R.id.barcode_type_code_39) {
            activity.startActivityForResult(new Intent(activity, BarCreateActivity.class).putExtra("type", "code_39"), 20091);
        }
        if(view.getId() == R.id.barcode_type_code_93) {
            activity.startActivityForResult(new Intent(activity, BarCreateActivity.class).putExtra("type", "code_93"), 20091);
        }
        if(view.getId() == R.id.barcode_type_code_128) {
            activity.startActivityForResult(new Intent(activity, BarCreateActivity.class).putExtra("type", "code_128"), 20091);
        }
        if(view.getId() == R.id.barcode_type_ean_8) {
            activity.startActivityForResult(new Intent(activity, BarCreateActivity.class).putExtra("type", "ean_8"), 20091);
        }
        if(view.getId() == R.id.barcode_type_ean_13) {
            activity.startActivityForResult(new Intent(activity, BarCreateActivity.class).putExtra("type", "ean_13"), 20091);
        }
        if(view.getId() == R.id.barcode_type_pdf_417) {
            activity.startActivityForResult(new Intent(activity, BarCreateActivity.class).putExtra("type", "pdf_417"), 20091);
        }
        if(view.getId() == R.id.barcode_type_upc_a) {
            activity.startActivityForResult(new Intent(activity, BarCreateActivity.class).putExtra("type", "upc_a"), 20091);
        }
        if(view.getId() == R.id.barcode_type_upc_e) {
            activity.startActivityForResult(new Intent(activity, BarCreateActivity.class).putExtra("type", "upc_e"), 20091);
        }
        if(view.getId() == R.id.bar_home_history) {
            activity.startActivityForResult(new Intent(activity, BarHistoryActivity.class), 20091);
        }
        if(view.getId() == R.id.bar_home_mine) {
            activity.startActivityForResult(new Intent(activity, UserActivity.class), 20091);
        }
        if(view.getId() == R.id.bar_home_setting) {
            activity.startActivityForResult(new Intent(activity, EasySettingActivity.class), 20091);
        }
        // Opens the companion app if it is installed, otherwise its store page.
        if(view.getId() == R.id.bar_home_qrcode) {
            if(AppUtils.hasInstall(activity, "cn.drabevex.qrcode.qrcreater")) {
                // FLAG_ACTIVITY_CLEAR_TASK asks Android to start that app on a fresh task instead
                // of bringing back an existing one.
                activity.startActivity(PackageManagerUtils.getLaunchIntentForPackage(activity, "cn.drabevex.qrcode.qrcreater").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }else {
                MarketUtils.openAppDetail(activity, "cn.drabevex.qrcode.qrcreater", true);
            }
        }
    }
}
