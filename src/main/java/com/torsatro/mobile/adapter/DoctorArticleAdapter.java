/*
 * Renders article rows and handles four actions on each row. fillData binds the thumbnail,
 * media-type icon, title, optional author and date, and a collect icon drawn from the article's
 * collect flag. It then wires the taps: the row opens the article detail screen, the comment
 * button opens the comment screen, forward goes to the owner's callback, and collect calls
 * collectArticle. collectArticle posts a toggle request and, on success, flips the article's
 * collect flag and swaps the icon on the tapped view, so later binds draw from the updated flag.
 */
package com.torsatro.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.common.JuZiToast;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.ArticleCommentActivity;
import com.torsatro.mobile.main.ArticleDetailActivity;
import com.torsatro.mobile.main.model.DoctorArticle;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.TimeUtils;
import com.torsatro.mobile.utils.Utils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DoctorArticleAdapter extends MultiRecyclerAdapter<DoctorArticle, DoctorArticleAdapter.ViewHolder> {

    /**
     * Owner callback, called on every forward tap.
     */
    private ArticleForwardInterface articleForwardInterface;
    //是否显示文章的作者、时间
    private boolean isShowAuth;

    /**
     * isShowAuth decides, for every row, whether the author and date block is shown.
     */
    public DoctorArticleAdapter(Context context, List<DoctorArticle> list, boolean isShowAuth, ArticleForwardInterface articleForwardInterface) {
        super(context, list);

        this.articleForwardInterface = articleForwardInterface;
        this.isShowAuth = isShowAuth;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_doctor_article, parent, false));
    }

    @Override
    public void fillData(final ViewHolder viewHolder, int position) {
        final DoctorArticle doctorArticle = list.get(position);
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, viewHolder.iv_auth_icon, doctorArticle.picture, R.drawable.img_default);
        // Only showVideo 1 gets the video icon; every other value, 0 included, gets the sound
        // icon.
        if (doctorArticle.showVideo == 1) {
            viewHolder.iv_article_type.setImageResource(R.drawable.knowledge_video);
        } else {
            viewHolder.iv_article_type.setImageResource(R.drawable.knowledge_sound);
        }
        viewHolder.tv_article_title.setText(doctorArticle.title);

        if (isShowAuth){
            viewHolder.rl_auth_time.setVisibility(View.VISIBLE);
            viewHolder.tv_article_auth.setText(doctorArticle.author);
            viewHolder.tv_article_time.setText(TimeUtils.getDataStrByServer(doctorArticle.createTime, "yyyy.MM.dd"));
        } else {
            // GONE rather than INVISIBLE, so the hidden block takes up no space.
            viewHolder.rl_auth_time.setVisibility(View.GONE);
        }

        // Only collect 1 counts as collected; any other value draws the empty collect icon.
        if (doctorArticle.collect == 1){
            Drawable drawable= jzContext.getResources().getDrawable(R.drawable.btn_alreadycollected);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first; without them the icon would be drawn at zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tv_collect.setCompoundDrawables(drawable, null, null, null);
        }else {
            Drawable drawable= jzContext.getResources().getDrawable(R.drawable.btn_collect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tv_collect.setCompoundDrawables(drawable, null, null, null);
        }

        viewHolder.tv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this holder's view so the reply can redraw its icon.
                collectArticle(viewHolder.tv_collect,doctorArticle);
            }
        });

        viewHolder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(jzContext, ArticleDetailActivity.class);
                intent.putExtra("articleId",doctorArticle.nid);
                intent.putExtra("articleTitle",doctorArticle.title);
                // The current collect flag travels under isCollect, so the detail screen starts
                // from the same state as the row.
                intent.putExtra("isCollect",doctorArticle.collect);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });

        viewHolder.tv_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding itself is left to the owner.
                articleForwardInterface.articleForward(doctorArticle);
            }
        });


        viewHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(jzContext, ArticleCommentActivity.class);
                // The comment screen receives the article id under nid.
                intent.putExtra("nid",doctorArticle.nid);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });

    }

    /**
     * 收藏 文章
     */
    public void collectArticle(final TextView tv_collect, final DoctorArticle doctorArticle) {

        //动态数据
        HashMap<String, Object> jsonValue = new HashMap<>();
        jsonValue.put("nid", doctorArticle.nid);
        jsonValue.put("uid", Global.getInstance(jzContext).userId());
        // The request asks for the opposite of the current state: collect 1 sends collectiontType
        // "0", and any other value sends "1".
        if (doctorArticle.collect == 1) {
            jsonValue.put("collectiontType", "0");
        } else {
            jsonValue.put("collectiontType", "1");
        }

        // The outer parameters are the JSON string under jsonValue, a fixed from of "2", and the
        // app version name.
        HashMap<String, Object> params = new HashMap<>();
        params.put("jsonValue", GsonUtil.toJson(jsonValue));
        params.put("from", "2");
        params.put("version", Utils.getVersionName(jzContext));

        AsyncRequest.getInstance().execute_With_Url(jzContext.getClass().getSimpleName(), params, "comment/opertionCollection", RequestMethod.POST, new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean isSuccess) {
                if (isSuccess) {
                    if (doctorArticle.collect == 1) {
                        JuZiToast.getInstance(jzContext).show("取消收藏成功");
                        // The model flag is flipped along with the icon, so the next fillData for
                        // this article draws the same state.
                        doctorArticle.collect = 0;
                        Drawable drawable= jzContext.getResources().getDrawable(R.drawable.btn_collect);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_collect.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        JuZiToast.getInstance(jzContext).show("收藏成功");
                        doctorArticle.collect = 1;
                        Drawable drawable= jzContext.getResources().getDrawable(R.drawable.btn_alreadycollected);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_collect.setCompoundDrawables(drawable, null, null, null);
                    }

                } else {
                    // On failure the reply message goes to toShow, and the flag and icon stay as
                    // they were.
                    toShow(msg);
                }
            }
        });
    }


    /**
     * Implemented by the owner to handle the forward button.
     */
    public interface ArticleForwardInterface {
        void articleForward(DoctorArticle doctorArticle);
    }

    /**
     * Caches the row's views by id once per holder; rl_auth_time wraps the author and date views
     * that isShowAuth toggles.
     */
    public class ViewHolder extends BaseViewHoder {

        RelativeLayout view_parent;
        ImageView iv_auth_icon;
        ImageView iv_article_type;
        TextView tv_article_title;

        RelativeLayout rl_auth_time;
        TextView tv_article_auth;
        TextView tv_article_time;

        TextView tv_forward;
        TextView tv_comment;
        TextView tv_collect;

        public ViewHolder(View itemView) {
            super(itemView);
            view_parent = $(R.id.view_parent);
            iv_auth_icon = $(R.id.iv_auth_icon);
            iv_article_type = $(R.id.iv_article_type);
            tv_article_title = $(R.id.tv_article_title);

            rl_auth_time = $(R.id.rl_auth_time);
            tv_article_auth = $(R.id.tv_article_auth);
            tv_article_time = $(R.id.tv_article_time);

            tv_forward = $(R.id.tv_forward);
            tv_comment = $(R.id.tv_comment);
            tv_collect = $(R.id.tv_collect);

        }
    }
}
