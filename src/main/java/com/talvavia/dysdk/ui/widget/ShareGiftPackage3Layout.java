/*
 * Shows a gift package's image and shares the package's title, remark and share text by opening an
 * external app through a view intent. The image is found on external storage or in accountStore,
 * or else requested from the ImageRequester. The requested image returns through onImageLoaded,
 * which shows it and caches it under the same derived file name. setGiftPackageBaseItem and the
 * first switch to VISIBLE both start a load, and a tap on the picture retries while no bitmap is
 * held. The share button works only once a package is set and its image has decoded.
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
import android.widget.ImageView;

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
import com.talvavia.dysdk.ui.listener.ImageLoadListener;
import com.talvavia.dysdk.ui.listener.ShareListener;
import com.talvavia.dysdk.ui.dialog.ShareTipsDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 礼包分享第三种样式（Line）
 */
@LayoutRes(value = "shunbdy_sdk_layout_share_giftpackge3")
public class ShareGiftPackage3Layout extends BaseRelativeLayout implements View.OnClickListener, ImageLoadListener, ShareListener {

    @ViewInject(value = "shunbdy_sdk_share_3_iview", type = ResInjectType.VIEW)
    private ImageView imageView;
    @ViewInject(value = "shunbdy_sdk_share_3_btn_share", type = ResInjectType.VIEW)
    private Button shareButton;
    private GiftPackageItem giftPackage;
    private ShareTipsDialog remarkDialog;

    private ShareLoader shareTracker;
    private ImageRequester presenter;
    /**
     * Set on the first switch to VISIBLE, so the visibility path loads the image only once.
     */
    private boolean loaded = false;
    /**
     * Last decoded bitmap; null blocks sharing and enables the tap-to-reload on the picture.
     */
    private Bitmap image = null;

    public ShareGiftPackage3Layout(Context context) {
        super(context);
    }

    public ShareGiftPackage3Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareGiftPackage3Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getMinWidth() {
        return 0;
    }

    @Override
    protected void onInitView(Context context) {
        View view = findViewByName("shunbdy_sdk_share_3_tview_remark");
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

        // Both collaborators receive this view as their listener, so their results return to this
        // object.
        shareTracker = new ShareController(context, this);
        presenter = new ImageRequesterImpl(context, this);
    }

    @Override
    public void onImageLoaded(ImageResponse response) {
        // Failure clears image, so the share button stays blocked and a tap on the picture
        // retries.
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
        // Same name derivation as loadImage, so the file saved here is the one checked on the next
        // load.
        String imageName = new NameEncoder(new StringDigest()).encode(giftPackage.getImageId());
        // Cached in accountStore even without storage permission, for the no-permission branch of
        // loadImage.
        accountStore.saveImage(giftPackage.getImageId(), response.getImageBytes());
        if (PermissionUtils.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File saveFile = new File(Environment.getExternalStorageDirectory(), "shunbdy_sdk/images/" + imageName);
            ImageSaver.save(context, saveFile, image);
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == getResId("shunbdy_sdk_share_3_tview_remark")) {
            getRemarkDialog().show();
        } else if (viewId == getResId("shunbdy_sdk_share_3_btn_share")) {
            // No package returns silently; a package without a decoded image only shows a toast.
            if (giftPackage == null) {
                return;
            }
            if (image == null) {
                showToastByName("shunbdy_sdk_msg_fail_load_image");
                return;
            }
            LogHelper.e("share", "" + giftPackage);
            StringBuilder url = new StringBuilder();
            // Each of the three fields is followed by a newline, and a null field becomes the text
            // null through string concatenation. For example, title Gift, remark A and share text
            // B give Gift\nA\nB\n, which encodes to Gift%0AA%0AB%0A.
            String title = giftPackage.getTitle() + "\n" + giftPackage.getRemark() + "\n" + giftPackage.getShareText() + "\n";
            try {
                // URLEncoder turns spaces into + and other reserved characters into
                // percent-escaped UTF-8 bytes; Java always supports UTF-8, so the catch only
                // leaves the unencoded text in theory.
                title = URLEncoder.encode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The encoded text is appended after the fixed text-message scheme prefix to form the
            // URI that the intent opens.
            url.append("line://msg/text/" + title);
            Uri uri = Uri.parse(url.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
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
        // If no package is set yet, the flag is still set and loadImage returns, leaving the load
        // to setGiftPackageBaseItem.
        if (visibility == VISIBLE && !loaded) {
            loaded = true;
            loadImage();
        }
    }

    /**
     * Lookup order with storage permission: the external file if it exists and decodes, else a
     * network request. Without permission: accountStore bytes, else a network request. There is
     * no check for a bitmap already held, so each call reloads.
     */
    private void loadImage() {
        // Returns without touching the picture when no package is set.
        if (giftPackage == null) {
            return;
        }
        // The name must match the one onImageLoaded uses when saving, or saved files are never
        // found.
        String imageName = new NameEncoder(new StringDigest()).encode(giftPackage.getImageId());
        if (PermissionUtils.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File saveFile = new File(Environment.getExternalStorageDirectory(), "shunbdy_sdk/images/" + imageName);
            if (saveFile.exists()) {
                image = BitmapFactory.decodeFile(saveFile.getAbsolutePath());
                // A file that exists but will not decode shows the failure picture and also
                // triggers a network request, whose result onImageLoaded saves to the same path.
                if (image == null) {
                    imageView.setImageResource(getResId("shunbdy_sdk_fail_loadimage"));
                    presenter.requestImage(giftPackage.getImageId());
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
     * Created on first use and reused; it holds the empty-content text until a package supplies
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
