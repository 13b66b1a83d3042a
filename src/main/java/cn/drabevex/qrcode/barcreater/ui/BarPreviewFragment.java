/*
 * Shows a preview of one barcode whose type, content, colors and size come from the fragment
 * arguments. It saves the image to the album, and three sliders tune the rendering. onViewCreated
 * reads the arguments and renders once with draw(false), then wires the save button and the
 * sliders. draw turns the slider values stored in preferences into pixel sizes and builds the
 * image with BarUtils.encodeBitmap. It keeps the result in contentBitmap and records the settings
 * in history. The save button reads that shared bitmap. Each slider writes its value to
 * preferences when released and calls draw again.
 */
package cn.drabevex.qrcode.barcreater.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.image.AlbumUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.qrcode.barcreater.R;

import com.google.zxing.WriterException;

public class BarPreviewFragment extends EasyFragment {
    protected String type;
    protected String content;
    protected String forColor;
    protected String bgColor;
    protected String width;
    protected String height;
    /**
     * The last bitmap built by draw. It stays null until a build succeeds, and the save button
     * does nothing while it is null. If the encoder throws WriterException, the field keeps the
     * bitmap from the previous successful build.
     */
    protected Bitmap contentBitmap;
    protected AppCompatSeekBar whiteMarginSeekBar;
    protected AppCompatSeekBar fontSizeSeekBar;
    protected AppCompatSeekBar letterSpacingSeekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bar_preview_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every argument is kept as a string. The two colors are later given to Color.parseColor,
        // and width and height are parsed with Integer.parseInt inside draw.
        type = BundleUtils.getExtra(getArguments(), "type", "");
        content = BundleUtils.getExtra(getArguments(), "content", "");
        forColor = BundleUtils.getExtra(getArguments(), "forColor", "#FF000000");
        bgColor = BundleUtils.getExtra(getArguments(), "bgColor", "#FFFFFFFF");
        width = BundleUtils.getExtra(getArguments(), "width", "1080");
        height = BundleUtils.getExtra(getArguments(), "height", "400");

        // If any value is empty, the host activity is finished and the method returns before any
        // listener or slider is set up.
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(content) || TextUtils.isEmpty(forColor) || TextUtils.isEmpty(bgColor) || TextUtils.isEmpty(width) || TextUtils.isEmpty(height)){
            activity.finish();
            return;
        }
        // This runs before the sliders are looked up. That works because draw reads the slider
        // values from preferences, not from the views.
        draw(false);

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        titleBar.setTitle(R.string.bar_preview_title);

        ViewFindUtils.setOnClickListener(view, R.id.bar_preview_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contentBitmap == null){
                    return;
                }
                // The prefix is computed once here so that both save branches below name the file
                // the same way.
                final String prefix = BarUtils.fileNamePrefix(content);
                // The runtime storage permission is requested only on API levels 24 through 28,
                // and only when it is not already granted. On any other level, or when the
                // permission is held, the save happens at once in the else branch.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N && Build.VERSION.SDK_INT<=Build.VERSION_CODES.P && EasyPermission.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
                    EasyPermission.with(activity).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).askAlertShowOnce(true)
                            .askAlertContent(cn.drabevex.android.R.string.easypermission_write_external_storage).neverAskAlertContent(cn.drabevex.android.R.string.easypermission_write_external_storage)
                            .start(new EasyPermission.PermissionCallback() {
                                @Override
                                public void onPermissionGranted(int requestCode, @NonNull String[] permissions) {
                                    // The file name is the content prefix plus an MD5 of the same
                                    // key used for history. Identical settings therefore give the
                                    // same name, for example "123_<md5>.png". Slider values are
                                    // not part of the key.
                                    String fileName = prefix + "_" + MD5Utils.md5(type + "__" + content + "__" + forColor + "__" + bgColor + "__" + width + "__" + height) + ".png";
                                    AlbumUtils.saveBitmapToAlbum(activity, contentBitmap, fileName);
                                    ToastUtils.show(activity, R.string.bar_preview_save_success);
                                }

                                @Override
                                public void onPermissionDenied(int requestCode, @NonNull String[] permissions) {
                                    ToastUtils.show(activity, cn.drabevex.android.R.string.easypermission_write_external_storage);
                                }
                            });
                }else {
                    // This must build the same name as the granted branch above, so that saving
                    // the same settings always targets the same file name.
                    String fileName = prefix + "_" + MD5Utils.md5(type + "__" + content + "__" + forColor + "__" + bgColor + "__" + width + "__" + height) + ".png";
                    AlbumUtils.saveBitmapToAlbum(activity, contentBitmap, fileName);
                    ToastUtils.show(activity, R.string.bar_preview_save_success);
                }
            }
        });

        whiteMarginSeekBar = ViewFindUtils.getView(view, R.id.bar_preview_white_margin);
        whiteMarginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is stored and the barcode redrawn only when the finger lifts, not on
                // every progress change, so one drag causes one redraw.
                BarUtils.setWhiteMarginProgress(activity, seekBar.getProgress());
                draw(false);
            }
        });
        // The stored value is restored after the listener is attached. onProgressChanged is empty
        // and a programmatic setProgress does not fire onStopTrackingTouch, so restoring neither
        // writes nor redraws.
        whiteMarginSeekBar.setProgress(BarUtils.getWhiteMarginProgress(activity));

        fontSizeSeekBar = ViewFindUtils.getView(view, R.id.bar_preview_font_size);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BarUtils.setFontSizeProgress(activity, seekBar.getProgress());
                draw(false);
            }
        });
        fontSizeSeekBar.setProgress(BarUtils.getFontSizeProgress(activity));

        letterSpacingSeekBar = ViewFindUtils.getView(view, R.id.bar_preview_letter_spacing);
        letterSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // letter spacing is only adjustable for VIP users (or during store verification)
                if(!UserBaseUtils.isVip(activity) && EasyPreferences.isStoreVerify(activity) == false) {
                    // The thumb is snapped back to the stored value so the slider never shows a
                    // spacing that was not applied.
                    letterSpacingSeekBar.setProgress(BarUtils.getLetterSpacingProgress(activity));
                    AdPlusUtils.showFreeForFunction(activity);
                    return;
                }
                BarUtils.setLetterSpacingProgress(activity, seekBar.getProgress());
                draw(false);
            }
        });
        // The default stored value is 0, which gives a letter spacing of 0.
        letterSpacingSeekBar.setProgress(BarUtils.getLetterSpacingProgress(activity));

        setThemeColor(R.id.bar_preview_preview_layout);
    }

    @Override
    public void onInitData() {
        // The banner is loaded into bar_preview_ad_layout with no listener.
        AdPlus adplus = new AdPlus();
        adplus.loadBannerAd(activity, ViewFindUtils.findView(view, R.id.bar_preview_ad_layout), null);
    }

    /**
     * Builds the bitmap from the stored slider settings. If isPreview is true and the build
     * succeeds, it opens BarPreviewActivity instead of showing the image in place.
     */
    public void draw(boolean isPreview){
        try {
            // The white margin is the progress value read as dp. With the default progress 0 there
            // is no margin around the barcode.
            int whiteMargin = DimenUtils.dp2px(activity, BarUtils.getWhiteMarginProgress(activity));
            // The font size is 10 sp plus the progress. The default progress 20 gives 30 sp, which
            // is then converted to pixels.
            int fontSize = DimenUtils.sp2px(activity, 10 + BarUtils.getFontSizeProgress(activity));
            // Paint.setLetterSpacing takes ems, so a progress of 25 gives 0.5 em and a progress of
            // 50 gives 1 em.
            float letterSpacing = BarUtils.getLetterSpacingProgress(activity) / 50f;
            contentBitmap = BarUtils.encodeBitmap(type, content, forColor, bgColor, Integer.parseInt(width), Integer.parseInt(height), whiteMargin, fontSize, letterSpacing);

            // Only a built bitmap is recorded; a failed build shows the dialog below instead.
            if(contentBitmap != null){
                // The history key joins the six settings with "__", for example
                // "CODE_128__123__#FF000000__#FFFFFFFF__1080__400". This is the same string the
                // save button hashes for the file name.
                BarHistoryUtils.add(activity, type + "__" + content + "__" + forColor + "__" + bgColor + "__" + width + "__" + height);
            }
            // When the result is null, the only button in the dialog finishes the activity.
            if(contentBitmap == null){
                EasyAlertDialogFragment.newInstance()
                        .title(cn.drabevex.android.R.string.dialog_notice)
                        .content(R.string.bar_create_make_fail)
                        .positiveButton(cn.drabevex.android.R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                                activity.finish();
                            }
                        })
                        .show(activity);

            }else if(isPreview){
                // The extras carry the computed pixel and em values, not the raw slider progress.
                startActivity(new Intent(activity, BarPreviewActivity.class)
                        .putExtra("type", type)
                        .putExtra("content", content)
                        .putExtra("forColor", forColor)
                        .putExtra("bgColor", bgColor)
                        .putExtra("width", width)
                        .putExtra("height", height)
                        .putExtra("whiteMargin", whiteMargin)
                        .putExtra("fontSize", fontSize)
                        .putExtra("letterSpacing", letterSpacing)
                );
            }else{
                // The normal path shows the bitmap in place, in the bar_preview_preview image
                // view.
                GlideUtils.with(activity).load(contentBitmap).into((ImageView) ViewFindUtils.getView(view, R.id.bar_preview_preview));
            }
        }catch (WriterException e){
            // The encoder rejected the content for this type. The message adds the charset and
            // capacity text for the type, looked up by resource name. For example, type "EAN_13"
            // reads "barcode_charset_EAN_13" and "barcode_capacity_EAN_13", so both strings must
            // exist for every type passed in.
            Spanny dialogContentSpanny = new Spanny();
            dialogContentSpanny.append(getString(R.string.bar_create_make_fail_message)).append("\n");
            dialogContentSpanny.append(getString(R.string.bar_create_charset)).append("：").append(getString(ResourceUtils.getStringId(activity, "barcode_charset_" + type))).append("\n");
            dialogContentSpanny.append(getString(R.string.bar_create_capacity)).append("：").append(getString(ResourceUtils.getStringId(activity, "barcode_capacity_" + type))).append("\n");

            // This dialog has no click listener, so, unlike the null case, the activity stays open
            // and the user can change the sliders.
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.bar_create_make_fail)
                    .content(dialogContentSpanny)
                    .positiveButton(cn.drabevex.android.R.string.dialog_know, null)
                    .show(activity);
        }
    }
}
