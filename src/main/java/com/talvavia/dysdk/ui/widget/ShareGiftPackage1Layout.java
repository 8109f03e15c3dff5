/*
 * Shows a gift package's image and a comment button, and the button opens the package's comment
 * page in an external app. setGiftPackageBaseItem stores the package, fills the remark dialog and
 * the button label, then starts loadImage. loadImage looks for the image on external storage when
 * write permission is granted, or in accountStore when it is not, and otherwise asks the
 * ImageRequester. The ImageRequester's answer comes back through onImageLoaded, which decodes the
 * bytes, shows them and caches them under the same external file name that loadImage checks. The
 * image field is the shared state: while it is null a tap on the picture retries loadImage, and
 * once it is set loadImage returns at once.
 */
package com.talvavia.dysdk.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.presenter.ImageRequester;
import com.talvavia.dysdk.presenter.ImageRequesterImpl;
import com.talvavia.dysdk.util.ImageSaver;
import com.talvavia.dysdk.business.data.model.GiftPackageItem;
import com.talvavia.dysdk.business.data.model.ImageResponse;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.codec.NameEncoder;
import com.talvavia.dysdk.common.codec.StringDigest;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.common.utils.PermissionUtils;
import com.talvavia.dysdk.plugins.facebook.FacebookPlugin;
import com.talvavia.dysdk.ui.listener.ImageLoadListener;
import com.talvavia.dysdk.ui.dialog.ShareTipsDialog;

import java.io.File;

/**
 * 礼包分享第一种样式：评论游戏
 */
@LayoutRes(value = "shunbdy_sdk_layout_share_giftpackge1")
public class ShareGiftPackage1Layout extends BaseRelativeLayout implements View.OnClickListener, ImageLoadListener {

    @ViewInject(value = "shunbdy_sdk_share_1_iview", type = ResInjectType.VIEW)
    private ImageView shareImage;
    @ViewInject(value = "shunbdy_sdk_share_1_btn_comment", type = ResInjectType.VIEW)
    private Button commentButton;
    /**
     * Set through setGiftPackageBaseItem; every method here that uses the package checks it for
     * null first.
     */
    private GiftPackageItem giftPackage;
    private FacebookPlugin shareHelper;
    private ShareTipsDialog remarkDialog;
    private ImageRequester presenter;
    private FrameLayout container;
    /**
     * Decoded bitmap currently shown; null means no usable image yet, and that is what lets the
     * picture tap and loadImage try again.
     */
    private Bitmap image = null;

    public ShareGiftPackage1Layout(Context context) {
        super(context);
    }

    public ShareGiftPackage1Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareGiftPackage1Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getMinWidth() {
        return 0;
    }

    /**
     * Relies on the injected shareImage and commentButton being set before this runs; the remark
     * text and the button share this view's onClick, while the picture gets its own listener that
     * reloads only when no bitmap is held.
     */
    @Override
    protected void onInitView(Context context) {
        View view = findViewByName("shunbdy_sdk_share_1_tview_remark");
        view.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image == null) {
                    loadImage();
                }
            }
        });
        shareHelper = ShunbDySdkImpl.getInstance().getFacebookPlugin();
        // The requester is given this view as its listener, so network results arrive in
        // onImageLoaded.
        presenter = new ImageRequesterImpl(context, this);
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved from resource names at runtime, so they are compared in an
        // if-chain instead of a switch on constants.
        int viewId = v.getId();
        if (viewId == getResId("shunbdy_sdk_share_1_tview_remark")) {
            getRemarkDialog().show();
        } else if (viewId == getResId("shunbdy_sdk_share_1_btn_comment")) {
            // With no package set, only a toast is shown and the button label is left unchanged.
            if (giftPackage != null) {
                // The label switches to the done text before the page opens, whatever the user
                // then does there.
                commentButton.setText(getStringByName("shunbdy_sdk_tips_share_1_btn_comment1_ok"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The page address carries the package's gift id and the current login token as
                // query parameters, so a login result must exist by this point.
                intent.setData(Uri.parse("https://api.sdk-server.example/gift/positive?gift_id=" + giftPackage.getGiftId() + "&token=" + ShunbDySdkImpl
                        .getInstance().getLoginResult().getToken()));
                context.startActivity(intent);
                // The follow-up toast is posted on the base class handler and appears 5000 ms
                // after the page is opened.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToastByName("shunbdy_sdk_tips_share_1_comment_ok2");
                    }
                }, 5000);
            } else {
                showToast("GiftPackage data is null");
            }
        }
    }

    @Override
    public void onImageLoaded(ImageResponse response) {
        // A failed response clears image, so the next tap on the picture calls loadImage again.
        if (!response.isSuccess()) {
            this.image = null;
            shareImage.setImageResource(getResId("shunbdy_sdk_fail_loadimage"));
            return;
        }
        // decodeByteArray returns null for bytes that are not a decodable image, and the next
        // check turns that into the failure picture.
        image = BitmapFactory.decodeByteArray(response.getImageBytes(), 0, response.getImageBytes().length);
        if (image == null) {
            shareImage.setImageResource(getResId("shunbdy_sdk_fail_loadimage"));
            return;
        }
        if (null == giftPackage) {
            return;
        }
        shareImage.setImageBitmap(image);
        // The file name is derived from the image id exactly as in loadImage, so the file written
        // here is the one loadImage finds next time.
        String imageName = new NameEncoder(new StringDigest()).encode(giftPackage.getImageId());
        // Bytes go to accountStore whether or not storage permission is held, and loadImage's
        // no-permission branch reads them from there.
        accountStore.saveImage(giftPackage.getImageId(), response.getImageBytes());
        if (PermissionUtils.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File saveFile = new File(Environment.getExternalStorageDirectory(), "shunbdy_sdk/images/" + imageName);
            ImageSaver.save(context, saveFile, image);
        }
    }

    /**
     * Returns early when no package is set or a bitmap is already held, so repeated taps and calls
     * do not reload. With permission, an existing external file is decoded and shown without a
     * network request, and a missing file triggers a request. Without permission, accountStore
     * bytes are tried first, and a request is sent only when they are missing or do not decode.
     */
    private void loadImage() {
        if (giftPackage == null || image != null) {
            return;
        }

        String imageName = new NameEncoder(new StringDigest()).encode(giftPackage.getImageId());
        if (PermissionUtils.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File saveFile = new File(Environment.getExternalStorageDirectory(), "shunbdy_sdk/images/" + imageName);
            if (saveFile.exists()) {
                image = BitmapFactory.decodeFile(saveFile.getAbsolutePath());
                if (image == null) {
                    shareImage.setImageResource(getResId("shunbdy_sdk_fail_loadimage"));
                } else {
                    shareImage.setImageBitmap(image);
                }
            } else {
                presenter.requestImage(giftPackage.getImageId());
            }
        } else {
            byte[] data = accountStore.loadImage(giftPackage.getImageId());
            image = null == data ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (image == null) {
                shareImage.setImageResource(getResId("shunbdy_sdk_fail_loadimage"));
                presenter.requestImage(giftPackage.getImageId());
            } else {
                shareImage.setImageBitmap(image);
            }
        }
    }

    /**
     * Builds the remark dialog once and reuses it; until setGiftPackageBaseItem supplies a remark,
     * it holds the empty-content text.
     */
    private ShareTipsDialog getRemarkDialog() {
        if (remarkDialog == null) {
            remarkDialog = new ShareTipsDialog(context);
            remarkDialog.setTitleText(context.getString(getResId("shunbdy_sdk_share_msg_remark")));
            remarkDialog.setContent(getStringByName("shunbdy_sdk_msg_empty_content"));
            remarkDialog.setOnCloseClickListener(new ShareTipsDialog.CloseListener() {
                @Override
                public void onClose(View dialogView) {

                }
            });
        }
        return remarkDialog;
    }

    /**
     * Status 0 picks the plain comment label and any other status picks the done label; for
     * example, status 1 shows the done text. A null package leaves the dialog and the label as
     * they were and still reaches loadImage, which then returns at once.
     */
    public void setGiftPackageBaseItem(GiftPackageItem giftPackageBase) {
        this.giftPackage = giftPackageBase;

        if (this.giftPackage != null) {
            getRemarkDialog().setContent(this.giftPackage.getRemark());
        }

        LogHelper.e("setGiftPackageBase", "=====" + (giftPackage == null ? null : giftPackage.getShareText()));
        if (this.giftPackage != null) {
            commentButton.setText(getStringByName(giftPackage.getStatus() == 0 ? "shunbdy_sdk_tips_share_1_btn_comment1" :
                                                          "shunbdy_sdk_tips_share_1_btn_comment1_ok"));
        }

        getVisibility();
        // 加载图片
        loadImage();
    }
}
