/*
 * Builds invite poster images for sharing and lets the user share the one in view. loadData
 * fetches the share link and swaps it for a short link when that request succeeds. It then turns
 * each invite template into an image file on an io thread and hands the file paths to a horizontal
 * looping adapter. Scrolling records the first fully visible position. The share button copies the
 * title and link to the clipboard and shares the image at that position. shareUrl and
 * firstVisiblePosition are the state that loading, scrolling and sharing have in common.
 */
package cn.drabevex.dailycoupon.partner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlHttpClient;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bean.response.EasyList;
import cn.drabevex.easyandroid.bean.response.EasyObject;
import cn.drabevex.easyandroid.bind.BindUtils;
import cn.drabevex.easyandroid.helper.ClickUtils;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.clipboard.ClipboardUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.helper.storage.StorageUtils;
import cn.drabevex.easyandroid.util.umeng.ShareUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DaogouPartnerInviteActivity extends EasyActivity implements View.OnClickListener {
    private LoadingLayout loadingLayout;
    private TitleBar titleBar;
    private TextView savePathView;
    private RecyclerView recyclerView;
    private CommonLoopAdapter<String> imageAdapter;
    /**
     * Starts at 0, so sharing before any scroll uses the first item; only onScrolled changes it.
     */
    private int firstVisiblePosition;

    /**
     * Written inside the background mapping of loadData and read by onClick. It keeps the long
     * link if the short link request does not return code 0.
     */
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daogou_partner_invite_activity);
        this.loadingLayout = (LoadingLayout) BindUtils.findView(rootView, R.id.loading_layout);
        this.titleBar = (TitleBar) BindUtils.findView(rootView, R.id.titlebar);
        this.savePathView = (TextView) BindUtils.findView(rootView, R.id.daogou_partner_invite_bottom_save_path);
        this.recyclerView = (RecyclerView) BindUtils.findView(rootView, R.id.daogou_partner_invite_recyclerview);
        BindUtils.setOnClickListener(rootView, R.id.daogou_partner_invite_bottom_share, this);

        titleBar.setTitle(R.string.daogou_partner_info_invite);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));

        // The label is the caption with the directory from StorageUtils.getImageSaveDir added to
        // the end.
        BindUtils.setText(savePathView, -1, getString(R.string.daogou_partner_invite_bottom_save_path) + StorageUtils.getImageSaveDir(activity));

        imageAdapter = new CommonLoopAdapter<String>(activity, R.layout.daogou_partner_invite_item_layout) {
            @Override
            public void convert(ViewHolder holder, String item, int positionInAdapter) {
                // Null items are skipped, which leaves the holder's image as it was.
                if (item != null) {
                    ImageLoader.with(context).load(item)
                            .placeholder(R.drawable.image_default)
                            .into((ImageView) holder.getView(R.id.daogou_partner_invite_item_image));
                }
            }
        };
        // The list is horizontal and not reversed, so the positions reported by
        // findFirstCompletelyVisibleItemPosition run from left to right.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(imageAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // remember the fully visible image, it is the one that gets shared
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // With any other layout manager, firstVisiblePosition is left unchanged.
                if(layoutManager == null || !(layoutManager instanceof LinearLayoutManager)){
                    return ;
                }
                int firstCompletelyVisibleItemPosition = ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
                // The finder returns -1 when no item is fully on screen, for example midway
                // between two wide images; the last good position is kept in that case.
                if(firstCompletelyVisibleItemPosition > -1){
                    firstVisiblePosition = firstCompletelyVisibleItemPosition;
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Without a connection it skips all work and shows the no-network error with a retry that
        // calls loadData again.
        if(NetworkUtils.isConnected(activity)){
            loadingLayout.showLoading("");
            // Observable.just(1) only starts the chain. All the network and image work inside map
            // runs on Schedulers.io(), and the result comes back on the main thread.
            Observable.just(1).map(new Function<Integer, EasyList<String>>() {
                @Override
                public EasyList<String> apply(Integer integer) throws Throwable {
                    shareUrl = ShareUtils.getShareUrl(activity);
                    // The short link request runs synchronously inside map. Its link is used only
                    // when code is 0; otherwise the long share URL stays.
                    EasyObject<ShortUrl> result = ShortUrlHttpClient.requestShortUrl(activity, shareUrl).executeToEasyObject(ShortUrl.class);
                    if(result.code == 0){
                        shareUrl =result.data.getShortUrl();
                    }
                    List<String> list = new ArrayList<>();
                    // templates are separated by ";", each one is "imageUrl,start,end" with points joined by "_"
                    String relationTemplate = DaogouPartnerUtils.getInviteTemplates(activity);
                    // Example: "a,10_20,30_40;;b,5" gives one template with image "a", start
                    // points ["10","20"] and end points ["30","40"]. The empty entry is skipped,
                    // and "b,5" is dropped for having fewer than three parts. Parts after the
                    // third are ignored.
                    if(!TextUtils.isEmpty(relationTemplate)){
                        String[] templateList = relationTemplate.split(";");
                        for (int j = 0; templateList.length > 0 && j < templateList.length; j++) {
                            String template = templateList[j];
                            if (!TextUtils.isEmpty(template)) {
                                DaogouPartnerInviteTemplate templateObject = new DaogouPartnerInviteTemplate();
                                String[] templates = template.split(",");
                                if (templates.length >= 3) {
                                    templateObject.setImageUrl(templates[0]);
                                    templateObject.setPointStart(templates[1].split("_"));
                                    templateObject.setPointEnd(templates[2].split("_"));
                                    // The current shareUrl, short or long, goes into each image.
                                    // Templates whose image path comes back empty are left out, so
                                    // the list can be shorter than the number of templates, or
                                    // empty.
                                    String imagePath = DaogouPartnerUtils.createInviteImage(activity, templateObject, shareUrl, 720);
                                    if (!TextUtils.isEmpty(imagePath)) {
                                        list.add(imagePath);
                                    }
                                }
                            }
                        }
                    }
                    // The paths are wrapped with code 0 and an empty message. An exception thrown
                    // anywhere in the mapping goes to the error consumer instead.
                    return new EasyList<String>(0, "", list, null);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EasyList<String>>() {
                        @Override
                        public void accept(EasyList<String> result) throws Throwable {
                            loadingLayout.hide();
                            // Replaces the adapter's items with the generated paths.
                            imageAdapter.setItems(result.data);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            // Shows the throwable's message with a retry that reruns the whole
                            // load, including a fresh short link request.
                            loadingLayout.showError(throwable.getMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadData();
                                }
                            });
                        }
                    });
        }else{
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.daogou_partner_invite_bottom_share) {
            // The clipboard gets the share title, a newline and shareUrl. The toast appears only
            // when the callback reports id 1 with a non-empty value.
            ClipboardUtils.copyText(activity, ShareUtils.getShareTitle(activity) + "\n" + shareUrl, new ClipboardUtils.Callback<CharSequence>() {
                @Override
                public void onResult(int id, CharSequence value) {
                    if (id == 1 && !TextUtils.isEmpty(value)) {
                        ToastUtils.show(activity, R.string.social_copy_text_success);
                    }
                }
            });
            String title = ShareUtils.getShareTitle(activity);
            // Shares the image at the last recorded fully visible position, with the same title
            // and link. The copy and the share both happen on one tap.
            String imagePath = imageAdapter.getItem(firstVisiblePosition);
            ShareUtils.share(activity, title, "", shareUrl, imagePath, null, null, null);
        }
    }
}
