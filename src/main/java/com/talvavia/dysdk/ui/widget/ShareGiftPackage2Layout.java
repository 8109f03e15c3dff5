/*
 * Shows a gift package's image and shares the package's text through the share plugin obtained
 * from ShunbDySdkImpl. loadImage tries external storage or accountStore and falls back to an
 * ImageRequester request. onImageLoaded then decodes, shows and caches the result. Sharing needs
 * three things in place: a package from setGiftPackageBaseItem, a decoded image, and a share
 * dialog handle made by setCallbackManager. A successful share is reported to the ShareController
 * with the gift id and post id, relabels the button and restarts the SDK plugins.
 */
package com.talvavia.dysdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.presenter.ImageRequester;
import com.talvavia.dysdk.presenter.ImageRequesterImpl;
import com.talvavia.dysdk.presenter.ShareController;
import com.talvavia.dysdk.presenter.ShareLoader;
import com.talvavia.dysdk.util.ImageSaver;
import com.talvavia.dysdk.business.data.model.GiftPackageItem;
import com.talvavia.dysdk.business.data.model.ImageResponse;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.business.data.model.ShareInfo;
import com.talvavia.dysdk.business.data.model.ShareResponse;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.codec.NameEncoder;
import com.talvavia.dysdk.common.codec.StringDigest;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.common.utils.PermissionUtils;
import com.talvavia.dysdk.plugins.facebook.CallBack;
import com.talvavia.dysdk.ui.listener.ImageLoadListener;
import com.talvavia.dysdk.ui.listener.ShareListener;
import com.talvavia.dysdk.ui.dialog.ShareTipsDialog;

import java.io.File;

/**
 * 礼包分享第二种样式（Facebook）
 */
@LayoutRes(value = "shunbdy_sdk_layout_share_giftpackge2")
public class ShareGiftPackage2Layout extends BaseRelativeLayout implements View.OnClickListener, ImageLoadListener, ShareListener {

    @ViewInject(value = "shunbdy_sdk_share_2_iview", type = ResInjectType.VIEW)
    private ImageView imageView;
    @ViewInject(value = "shunbdy_sdk_share_2_btn_share", type = ResInjectType.VIEW)
    private Button shareButton;
    private GiftPackageItem giftPackage;

    private ShareTipsDialog remarkDialog;
    /**
     * Share dialog handle returned by the plugin; it is kept as Object and is only passed back to
     * showShareDialog.
     */
    private Object callbackObject;
    /**
     * Reports completed shares; this view is registered as its ShareListener.
     */
    private ShareLoader shareTracker;
    private ImageRequester presenter;
    /**
     * Set on the first switch to VISIBLE, so setVisibility triggers loadImage only once.
     */
    private boolean loaded = false;
    /**
     * Last decoded bitmap; the share button refuses to share while it is null, and a tap on the
     * picture reloads only then.
     */
    private Bitmap image = null;

    public ShareGiftPackage2Layout(Context context) {
        super(context);
    }

    public ShareGiftPackage2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareGiftPackage2Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getMinWidth() {
        return 0;
    }

    /**
     * The ShareController and the ImageRequester both receive this view as their listener, so
     * their results come back to this object.
     */
    @Override
    protected void onInitView(Context context) {
        View view = findViewByName("shunbdy_sdk_share_2_tview_remark");
        view.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image == null) {
                    loadImage();
                }
            }
        });
        shareTracker = new ShareController(context, this);
        presenter = new ImageRequesterImpl(context, this);
    }

    @Override
    public void onImageLoaded(ImageResponse response) {
        // On failure image is cleared, which keeps the share button blocked and lets a tap on the
        // picture try again.
        if (!response.isSuccess()) {
            this.image = null;
            imageView.setImageResource(getResId("shunbdy_sdk_fail_loadimage"));
            return;
        }
        image = BitmapFactory.decodeByteArray(response.getImageBytes(), 0, response.getImageBytes().length);
        if (image == null) {
            imageView.setImageResource(getResId("shunbdy_sdk_fail_loadimage"));
            return;
        }
        if (null == giftPackage) {
            return;
        }
        imageView.setImageBitmap(image);
        // The name is derived as in loadImage, so the saved file is the one found on the next
        // load.
        String imageName = new NameEncoder(new StringDigest()).encode(giftPackage.getImageId());
        // Bytes are saved to accountStore regardless of permission, for the no-permission branch
        // of loadImage.
        accountStore.saveImage(giftPackage.getImageId(), response.getImageBytes());
        if (PermissionUtils.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File saveFile = new File(Environment.getExternalStorageDirectory(), "shunbdy_sdk/images/" + imageName);
            ImageSaver.save(context, saveFile, image);
        }
    }

    /**
     * The context is cast to Activity, so this layout must live in an Activity. Until this is
     * called, or when ShunbDySdkImpl has no Facebook plugin, callbackObject stays null and the share
     * button does nothing.
     */
    public void setCallbackManager(Object callbackManager) {
        callbackObject = ShunbDySdkImpl.getInstance().getFacebookPlugin() == null ? null : ShunbDySdkImpl.getInstance().getFacebookPlugin().createShareDialog((Activity) context, callbackManager,
                                                                                                                                  new
                                                           CallBack.ShareCallBack
                                                                   () {
                                                               @Override
                                                               public void onSuccess(String postId) {
                                                                   showToastByName("shunbdy_sdk_msg_succ_share");
                                                                   // Reports the share with the package's gift id and
                                                                   // the post id returned by the plugin; giftPackage is
                                                                   // read when the callback fires, not when the dialog
                                                                   // was made.
                                                                   shareTracker.reportShare(giftPackage.getGiftId(), postId);

                                                                   // After a successful share the button shows the
                                                                   // after-share label, and the SDK plugins are then
                                                                   // restarted.
                                                                   int msgId = getResId("shunbdy_sdk_share_giftpackage_2_share_txt_2");
                                                                   String shareText = context.getString(msgId);
                                                                   shareButton.setText(shareText);
                                                                   ShunbDySdkImpl.getInstance().restartPlugins();
                                                               }

                                                               @Override
                                                               public void onCancel() {
                                                                   showToastByName("shunbdy_sdk_msg_fail_share_cancel");
                                                                   LogHelper.e("share", "cancel");
                                                               }

                                                               @Override
                                                               public void onError(String errorMessage) {
                                                                   // The localized failure prefix and the plugin's
                                                                   // message are joined with one space between them.
                                                                   showToast(getStringByName("shunbdy_sdk_msg_fail_share_exception") + " " + errorMessage);
                                                                   LogHelper.e("share", errorMessage);
                                                               }
                                                           }
        );
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime, so taps are matched in an if-chain.
        int viewId = v.getId();
        if (viewId == getResId("shunbdy_sdk_share_2_tview_remark")) {
            getRemarkDialog().show();
        } else if (viewId == getResId("shunbdy_sdk_share_2_btn_share")) {
            // Checks run in order: no package returns silently, no image shows a toast, and no
            // dialog handle does nothing.
            if (giftPackage == null) {
                return;
            }
            if (image == null) {
                showToastByName("shunbdy_sdk_msg_fail_load_image");
                return;
            }
            LogHelper.e("share", "" + giftPackage);
            if (callbackObject != null) {
                // callbackObject is only set when getFacebookPlugin returned non-null in
                // setCallbackManager; the plugin receives the package's share text and a
                // not-supported message resolved by name.
                ShunbDySdkImpl.getInstance().getFacebookPlugin().showShareDialog(context, callbackObject, giftPackage.getShareText(), getStringByName("shunbdy_sdk_msg_share_support_not"));
            }
        }
    }

    @Override
    public void onShareInfo(ShareInfo shareInfo) {

    }

    @Override
    public void onShareResponse(ShareResponse shareResponse) {

    }

    @Override
    public void onGiftPackageLoaded(PayOrderResponse payOrder) {

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only the first change to VISIBLE loads the image. If no package is set yet, the flag is
        // still set and loadImage returns, so the load falls to setGiftPackageBaseItem.
        if (visibility == VISIBLE && !loaded) {
            loaded = true;
            loadImage();
        }
    }

    /**
     * Has no guard for a bitmap already held, so each call re-decodes or re-requests. With
     * permission, an existing file is decoded and shown without a network request, and a missing
     * file triggers a request. Without permission, accountStore bytes are tried first, and a
     * request is sent when they are missing or do not decode.
     */
    private void loadImage() {
        if (giftPackage == null) {
            return;
        }
        String imageName = new NameEncoder(new StringDigest()).encode(giftPackage.getImageId());
        if (PermissionUtils.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File saveFile = new File(Environment.getExternalStorageDirectory(), "shunbdy_sdk/images/" + imageName);
            if (saveFile.exists()) {
                image = BitmapFactory.decodeFile(saveFile.getAbsolutePath());
                if (image == null) {
                    imageView.setImageResource(getResId("shunbdy_sdk_fail_loadimage"));
                } else {
                    imageView.setImageBitmap(image);
                }
            } else {
                presenter.requestImage(giftPackage.getImageId());
            }
        } else {
            byte[] data = accountStore.loadImage(giftPackage.getImageId());
            image = null == data ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (image == null) {
                imageView.setImageResource(getResId("shunbdy_sdk_fail_loadimage"));
                presenter.requestImage(giftPackage.getImageId());
            } else {
                imageView.setImageBitmap(image);
            }
        }
    }

    /**
     * A null package leaves the dialog and the image untouched. A non-null one refreshes the
     * remark text and loads the image at once, whatever the loaded flag says.
     */
    public void setGiftPackageBaseItem(GiftPackageItem giftPackageBase) {
        this.giftPackage = giftPackageBase;

        if (this.giftPackage != null) {
            getRemarkDialog().setContent(this.giftPackage.getRemark());
            loadImage();
        }
    }

    /**
     * Created on first use and reused; it shows the empty-content text until a package supplies
     * its remark.
     */
    private ShareTipsDialog getRemarkDialog() {
        if (remarkDialog == null) {
            remarkDialog = new ShareTipsDialog(context);
            remarkDialog.setTitleText(getStringByName("shunbdy_sdk_share_msg_remark"));
            remarkDialog.setContent(getStringByName("shunbdy_sdk_msg_empty_content"));
            remarkDialog.setOnCloseClickListener(new ShareTipsDialog.CloseListener() {
                @Override
                public void onClose(View dialogView) {

                }
            });
        }
        return remarkDialog;
    }
}
