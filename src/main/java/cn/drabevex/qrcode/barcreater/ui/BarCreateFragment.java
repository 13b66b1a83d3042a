/*
 * Shows a form for one barcode type, taken from the "type" argument, where the user enters content
 * and picks foreground and background colours, then encodes and saves the barcode. onViewCreated
 * reads the arguments into fields and wires the colour swatches and the make button. The pickers
 * and the button rewrite those fields, and draw reads them along with the margin, font-size and
 * spacing settings from BarUtils. draw records the settings in history, writes a PNG to the cache
 * directory and, when previewing, passes every value on to BarPreviewActivity.
 */
package cn.drabevex.qrcode.barcreater.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyColorPickDialogFragment;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.qrcode.barcreater.R;

import com.google.zxing.WriterException;

import java.io.File;

public class BarCreateFragment extends EasyFragment {
    protected EditText contentView;
    protected String type;
    protected String content;
    protected String forColor;
    protected String bgColor;
    /**
     * Set by each draw from ImageUtils.saveToFile; draw treats an empty or null result as a failed
     * save.
     */
    protected String path;
    /**
     * Width and height stay strings, as the arguments and history entries carry them, and are
     * parsed to pixels only in draw.
     */
    protected String width;
    protected String height;

    public BarCreateFragment(){
        // Seeds "type" as empty, so a fragment that never gets a real type makes onViewCreated
        // finish its host activity.
        put("type", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bar_create_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read here, after inflation, because the colour defaults are painted
        // straight onto the swatch views below.
        type = BundleUtils.getExtra(getArguments(),"type", "");
        content = BundleUtils.getExtra(getArguments(),"content", "");
        // Colours must be strings Color.parseColor accepts, such as "#FF000000".
        forColor = BundleUtils.getExtra(getArguments(),"forColor", "#FF000000");
        bgColor = BundleUtils.getExtra(getArguments(),"bgColor", "#FFFFFFFF");
        width = BundleUtils.getExtra(getArguments(),"width", "1080");
        height = BundleUtils.getExtra(getArguments(),"height", "400");

        // Returning early leaves every listener unset, so a fragment without a type stays inert
        // while its activity finishes.
        if(TextUtils.isEmpty(type)){
            activity.finish();
            return;
        }

        ViewFindUtils.setBackgroundColor(view, R.id.bar_create_forcolor, Color.parseColor(forColor));
        ViewFindUtils.setBackgroundColor(view, R.id.bar_create_bgcolor, Color.parseColor(bgColor));

        TitleBar titlebar = ViewFindUtils.findView(view, R.id.titlebar);
        titlebar.setLeftAction(new TitleBar.BackAction(activity));
        // The title string is found by name, so type must match a resource suffix: "code_128"
        // resolves to barcode_type_code_128.
        titlebar.setTitle(ResourceUtils.getStringId(activity, "barcode_type_"+type));

        contentView = ViewFindUtils.getView(view, R.id.bar_create_content);
        if(contentView!=null){
            Spanny hint = new Spanny();
            // Each hint line uses the same name-by-type lookup for the example, charset and
            // capacity strings, giving three labelled lines in the empty field.
            hint.append(getString(R.string.bar_create_etc)).append("：").append(getString(ResourceUtils.getStringId(activity, "barcode_etc_"+type))).append("\n");
            hint.append(getString(R.string.bar_create_charset)).append("：").append(getString(ResourceUtils.getStringId(activity, "barcode_charset_"+type))).append("\n");
            hint.append(getString(R.string.bar_create_capacity)).append("：").append(getString(ResourceUtils.getStringId(activity, "barcode_capacity_"+type))).append("\n");
            contentView.setHint(hint);
        }

        ViewFindUtils.setOnClickListener(view, R.id.bar_create_forcolor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyColorPickDialogFragment.newInstance().positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorSelectListener(){
                    @Override
                    public void onColorSelected(EasyColorPickDialogFragment dialog, String strColor, int colorValue) {
                        // Updating the field, not just the swatch, makes the next draw use the
                        // picked colour; cancelling leaves both unchanged.
                        forColor = strColor;
                        ViewFindUtils.setBackgroundColor(view, R.id.bar_create_forcolor, Color.parseColor(forColor));
                    }
                }).negativeButton(cn.drabevex.android.R.string.dialog_cancel,null).show(activity);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.bar_create_bgcolor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyColorPickDialogFragment.newInstance().positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorSelectListener(){
                    @Override
                    public void onColorSelected(EasyColorPickDialogFragment dialog, String strColor, int colorValue) {
                        bgColor = strColor;
                        ViewFindUtils.setBackgroundColor(view, R.id.bar_create_bgcolor,Color.parseColor(bgColor));
                    }
                }).negativeButton(cn.drabevex.android.R.string.dialog_cancel,null).show(activity);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.bar_create_make, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is copied from the field only when Make is pressed, so typing alone does
                // not change what draw encodes.
                content = contentView.getText().toString();
                draw(true);
            }
        });
    }

    @Override
    public void onInitData() {
        // The banner is placed in bar_create_ad_layout, separate from the form views.
        AdPlus adPlus = new AdPlus();
        adPlus.loadBannerAd(activity, ViewFindUtils.findView(view, R.id.bar_create_ad_layout),null);
    }

    public void draw(boolean isPreview){
        try {
            // The stored margin is in dp and becomes pixels here; for example, a setting of 8
            // gives 8 dp in pixels for this screen's density.
            int whiteMargin = BarUtils.getWhiteMarginProgress(activity);
            int whiteMarginValue = DimenUtils.dp2px(activity, whiteMargin);
            // Font size is 10 sp plus the stored progress, so 0 gives 10 sp and 6 gives 16 sp.
            int fontsize = 10+BarUtils.getFontSizeProgress(activity);
            int fontsizeValue = DimenUtils.sp2px(activity, fontsize);
            int spacing = BarUtils.getLetterSpacingProgress(activity);
            // Letter spacing is the progress divided by 50; a progress of 25 gives 0.5f.
            float letterSpacingValue = spacing/50.0f;
            Bitmap bitmap = BarUtils.encodeBitmap(type, content, forColor, bgColor, Integer.parseInt(width), Integer.parseInt(height), whiteMarginValue, fontsizeValue, letterSpacingValue);

            // The history entry joins the six settings with "__", in the same order as the hash
            // input used for the file name below.
            BarHistoryUtils.add(activity, type+"__"+content+"__"+forColor+"__"+bgColor+"__"+ width+"__"+ height);

            // The hash covers every setting, so different colours or sizes for the same content
            // give different file names; the content before it is made safe for a file name.
            String name = BarUtils.fileNamePrefix(content)+"_"+MD5Utils.md5(type+"__"+content+"__"+forColor+"__"+bgColor+"__"+width+"__"+height)+".png";
            File file = new File(CacheUtils.getCacheTmpDir(activity), name);
            path = ImageUtils.saveToFile(bitmap, file.getAbsolutePath(), 100);
            // A failed save shows a notice whose button finishes the activity, because there is no
            // file to preview.
            if(TextUtils.isEmpty(path)){
                EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.dialog_notice).content(R.string.bar_create_make_fail).positiveButton(cn.drabevex.android.R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int button) {
                        activity.finish();
                    }
                }).show(activity);
            }else if(isPreview){
                // Margin, font size and spacing are passed already converted to pixels and floats,
                // so the preview does not convert them again.
                startActivity(new Intent(activity, BarPreviewActivity.class).putExtra("type", type).putExtra("content", content).putExtra("forColor", forColor).putExtra("bgColor", bgColor).putExtra("width", width).putExtra("height", height).putExtra("whiteMargin", whiteMarginValue).putExtra("fontSize", fontsizeValue).putExtra("letterSpacing", letterSpacingValue));
            }else{
                GlideUtils.with(activity).load(bitmap).into((ImageView) ViewFindUtils.getView(view, R.id.bar_preview_preview));
            }
        } catch (WriterException e) {
            LogUtils.e(e, e.getMessage());
            Spanny spanny = new Spanny();
            spanny.append(getString(R.string.bar_create_make_fail_message)).append("\n");
            spanny.append(getString(R.string.bar_create_charset)).append("：").append(getString(ResourceUtils.getStringId(activity, "barcode_charset_"+type))).append("\n");
            spanny.append(getString(R.string.bar_create_capacity)).append("：").append(getString(ResourceUtils.getStringId(activity, "barcode_capacity_"+type))).append("\n");
            EasyAlertDialogFragment.newInstance().title(R.string.bar_create_make_fail).content(spanny).positiveButton(cn.drabevex.android.R.string.dialog_know, null).show(activity);
        }
    }
}
