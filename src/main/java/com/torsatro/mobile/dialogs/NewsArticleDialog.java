/*
 * Action sheet for one news article with close, share, collect and comment entries. The article is
 * handed over by newInstance into a static field, so every instance works on the article from the
 * latest newInstance call. Share opens UserShareDialog with a link built from the nid, comment
 * opens ArticleCommentActivity with the nid, and collect sends a POST that toggles the collected
 * flag and the button icon. Every action dismisses the dialog first.
 */
package com.torsatro.mobile.dialogs;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.SjhzApplication;
import com.torsatro.mobile.base.BaseDialogFragment;
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.common.JuZiToast;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.ArticleCommentActivity;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 资讯文章
 */
public class NewsArticleDialog extends BaseDialogFragment {

    /**
     * The field is static, so it outlives the fragment, is not restored from arguments, and is
     * shared by all instances.
     */
    private static NewsArticle newsArticle;

    public static NewsArticleDialog newInstance(NewsArticle newsArticle1) {
        newsArticle = newsArticle1;
        return new NewsArticleDialog();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.dlg_news_article;
    }

    @Override
    protected void initView(View customView) {
        TextView tv_share = customView.findViewById(R.id.tv_share);
        final TextView tv_collect = customView.findViewById(R.id.tv_collect);
        TextView tv_comment = customView.findViewById(R.id.tv_comment);
        ImageView iv_close = customView.findViewById(R.id.iv_close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The link carries the article nid and from=app. The title is passed for both of
                // the first two arguments of newInstance.
                String shareLink = "http://www.share-host.example/news/wz/chapter.html?nid="+newsArticle.nid+"&from=app";
                UserShareDialog userShareDialog = UserShareDialog.newInstance(newsArticle.title,newsArticle.title,newsArticle.picture,shareLink);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(userShareDialog, "userShareDialog");
                // commitAllowingStateLoss lets the transaction go through even after the host has
                // saved its state, where commit() would throw. The added dialog may then be lost
                // if that state is later restored.
                transaction.commitAllowingStateLoss();
            }
        });
        tv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent after dismiss. Its callback still updates tv_collect and
                // newsArticle.collect, and it toasts through the application: the dialog is
                // detached by then.
                dismiss();
                collectArticle(tv_collect,newsArticle);
            }
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Intent intent = new Intent(getActivity(), ArticleCommentActivity.class);
                intent.putExtra("nid", newsArticle.nid);
                AnimUtils.toLeftAnim(getActivity(), intent);
            }
        });
    }

    //收藏和取消收藏
    public void collectArticle(final TextView tv_collect, final NewsArticle newsArticle) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("nid", newsArticle.nid);
        hashMap.put("uid", Global.getInstance(getActivity()).userId());
        // A collect value of 1 means the article is already collected, so the request asks for
        // removal with 0. Any other value asks for adding with 1.
        if (newsArticle.collect == 1) {
            //取消收藏
            hashMap.put("collectiontType", "0");
        } else {
            //进行收藏
            hashMap.put("collectiontType", "1");
        }

        HashMap<String, Object> params = new HashMap<>();
        // The article and user fields are sent as one JSON string under jsonValue, alongside the
        // from and version fields.
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        params.put("from", "2");
        params.put("version", Utils.getVersionName(getActivity()));
        // The host activity's simple class name is passed as the first argument. The callback
        // reads the newsArticle parameter, which for clicks from this dialog is the static
        // article.
        AsyncRequest.getInstance().execute_With_Url(getActivity().getClass().getSimpleName(), params, "comment/opertionCollection", RequestMethod.POST, new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean success) {
                // On success the local flag and the icon flip to the new state. On failure the
                // server message is shown as a toast and neither the flag nor the icon changes.
                if (success) {
                    eventBus.post(UpdateType.COLLECT_ARTICLE);
                    if (newsArticle.collect == 1) {
                        JuZiToast.getInstance(SjhzApplication.getInstance()).show("取消收藏成功");
                        newsArticle.collect = 0;
                        // setCompoundDrawables draws each drawable at its own bounds, which is why
                        // the bounds are set from the minimum size before the call.
                        Drawable left = tv_collect.getResources().getDrawable(R.drawable.btn_collect);
                        // 这一步必须要做,否则不会显示.
                        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                        tv_collect.setCompoundDrawables(left, null, null, null);
                    } else {
                        JuZiToast.getInstance(SjhzApplication.getInstance()).show("收藏成功");
                        newsArticle.collect = 1;
                        Drawable left = tv_collect.getResources().getDrawable(R.drawable.btn_alreadycollected);
                        // 这一步必须要做,否则不会显示.
                        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                        tv_collect.setCompoundDrawables(left, null, null, null);
                    }
                } else {
                    JuZiToast.getInstance(SjhzApplication.getInstance()).show(msg);
                }
            }
        });
    }

    private EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventBus = EventBus.getDefault();
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Subscribe
    public void onEvent(UpdateType updateType) {
    }
}
