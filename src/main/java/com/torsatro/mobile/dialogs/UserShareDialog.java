/*
 * Shows a bottom-anchored share sheet that sends one web card to WeChat, WeChat Moments, Sina
 * Weibo or QQ through the Umeng social SDK. newInstance stores the title, description, image and
 * link in static fields, and each platform button dismisses the sheet and passes those values to
 * shareOperation with its own SHARE_MEDIA target. shareOperation fills in a fallback link and
 * thumbnail when needed, then calls ShareAction with a listener that reports success or failure as
 * a toast. onActivityResult forwards results to UMShareAPI, and onDestroy releases it.
 */
package com.torsatro.mobile.dialogs;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsatro.mobile.R;
import com.torsatro.mobile.SjhzApplication;
import com.torsatro.mobile.base.BaseDialogFragment;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class UserShareDialog extends BaseDialogFragment{
    /**
     * These four fields are static, so they are shared by every instance, and the latest
     * newInstance call decides what any open sheet shares.
     */
    private static String title;
    private static String description;
    private static String iconPath;
    private static String link;

    /**
     * Only onResult and onError react: success shows a fixed toast, and failure adds the
     * throwable's message. Start and cancel do nothing. The toasts use the application object as
     * context, which stays usable after the sheet has been dismissed.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SjhzApplication.getInstance(), "分享成功", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SjhzApplication.getInstance(), "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Stores the four values before it creates the fragment. Null or empty imagePath and addr are
     * accepted here and replaced with defaults later in shareOperation.
     */
    public static UserShareDialog newInstance(String shareTitle,String content,String imagePath,String addr) {
        title = shareTitle;
        description = content;
        iconPath = imagePath;
        link = addr;
        return new UserShareDialog();
    }
    @Override
    protected int getLayoutID() {
        return R.layout.dlg_user_share;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initView(View customView) {
        TextView tv_wechat = customView.findViewById(R.id.tv_wechat);
        TextView tv_circle = customView.findViewById(R.id.tv_circle);
        TextView tv_sina = customView.findViewById(R.id.tv_sina);
        TextView tv_qq = customView.findViewById(R.id.tv_qq);
        ImageView iv_close = customView.findViewById(R.id.iv_close);

        // Each platform button dismisses the sheet first and then shares the same four static
        // values; the four handlers differ only in the SHARE_MEDIA target.
        tv_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareOperation(title,description,iconPath,link,SHARE_MEDIA.WEIXIN);
            }
        });
        tv_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareOperation(title,description,iconPath,link,SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        tv_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareOperation(title,description,iconPath,link,SHARE_MEDIA.SINA);
            }
        });
        tv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareOperation(title,description,iconPath,link,SHARE_MEDIA.QQ);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The parameters shadow the static fields of the same names, so this method uses only what the
     * click handler passes in.
     */
    private void shareOperation(String title,String description,String iconPath,String link,SHARE_MEDIA shareMedia){
        String webPath;
        // A null or empty link falls back to a fixed page, so the web card always has a URL.
        if(TextUtils.isEmpty(link)){
            webPath = "http://www.share-home.example/home.html";
        }else{
            webPath = link;
        }
        // The thumbnail starts as the launcher icon and is replaced only when iconPath is
        // non-empty; for example, iconPath "" keeps the launcher icon.
        UMImage thumb = new UMImage(getActivity(), R.drawable.ic_launcher);
        if(!TextUtils.isEmpty(iconPath)){
            thumb = new UMImage(getActivity(),iconPath);
        }
        UMWeb web = new UMWeb(webPath);
        web.setTitle(title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(description);//描述

        // The listener is attached before share(), so the outcome of this share reaches the toasts
        // above.
        new ShareAction(getActivity())
                .setPlatform(shareMedia)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the platform apps are passed on to the Umeng SDK so it can complete its
        // share callbacks.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the SDK resources held for this activity when the sheet is destroyed.
        UMShareAPI.get(getActivity()).release();
    }
}
