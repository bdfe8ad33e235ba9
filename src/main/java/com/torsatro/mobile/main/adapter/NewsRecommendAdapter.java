/*
 * Binds recommendation cards. Each card has an avatar, a name and a nested list of that
 * recommender's articles. fillData rebuilds the nested rows on every bind: it inflates one child
 * view per non-null article into ll_content and sets its icon and title color by lclassify and
 * now-playing state, as the plain article list does. Child-row taps route by lclassify. Audio taps
 * build a playlist from this card's own newsList only and pass it to the NewsRecommendInter.
 * Tapping the card header opens RecommendListActivity for the recommender.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.main.ArticleDetailActivity;
import com.torsatro.mobile.main.NewsVideoActivity;
import com.torsatro.mobile.main.RecommendListActivity;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.main.model.NewsModel;
import com.torsatro.mobile.music.service.AudioPlayer;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsRecommendAdapter extends MultiRecyclerAdapter<NewsModel.Tuijian, NewsRecommendAdapter.ViewHolder> {

    /**
     * Set through setNewsRecommendInter. It is called only when an audio child row is tapped.
     */
    private NewsRecommendInter newsRecommendInter;

    public NewsRecommendAdapter(Context context, List<NewsModel.Tuijian> list) {
        super(context, list);
    }

    public void setNewsRecommendInter(NewsRecommendInter newsRecommendInter) {
        this.newsRecommendInter = newsRecommendInter;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_news_recommend_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        final NewsModel.Tuijian tuijian = list.get(position);
        // The default drawable is passed in case imageUrl gives no image.
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, viewHolder.iv_user_icon, tuijian.imageUrl,
                R.drawable.user_face_default);
        // Holders are recycled, so the previous card's child rows must be cleared. Without this, a
        // reused card would append new rows after the old ones.
        viewHolder.ll_content.removeAllViews();
        List<NewsArticle> newsList=tuijian.newsList;
        if (newsList!=null&&newsList.size()>0){
            // The displayed name is the first article's author. userName is used only when that
            // first entry is null. When newsList is null or empty, the name is not set at all.
            viewHolder.tv_user_name.setText(newsList.get(0)!=null?newsList.get(0).author:tuijian.userName);
            for (int i = 0; i <newsList.size() ; i++) {
                final NewsArticle newArticle=newsList.get(i);
                // A null entry gets no child row, and the next article is placed directly below
                // the previous one.
                if (newArticle == null) {
                    continue;
                }
                // Each article gets a freshly inflated row, which is attached to ll_content a few
                // lines below. The child rows are not recycled.
                View viewRecommend= View.inflate(jzContext,R.layout.act_recommend_item,null);
                LinearLayout view_parent= viewRecommend.findViewById(R.id.view_parent);
                final ImageView iv_news_type= viewRecommend.findViewById(R.id.iv_news_type);
                final TextView tv_news_name= viewRecommend.findViewById(R.id.tv_news_name);

                // A child row is highlighted when its nid matches the nid of the item AudioPlayer
                // reports as playing.
                if(AudioPlayer.get().getPlayMusic()!=null&&AudioPlayer.get().getPlayMusic().nid.equals(newArticle.nid)){
                    iv_news_type.setImageResource(R.drawable.icon_list_pause);
                    tv_news_name.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
                }else {
                    if (newArticle.lclassify==3) {
                        iv_news_type.setImageResource(R.drawable.news_video);
                    } else if (newArticle.lclassify==2) {
                        iv_news_type.setImageResource(R.drawable.news_audio);
                    } else {
                        iv_news_type.setImageResource(R.drawable.news_text);
                    }
                    tv_news_name.setTextColor(ContextCompat.getColor(jzContext, R.color.text_deep));
                }
                tv_news_name.setText(newArticle.title);

                viewHolder.ll_content.addView(viewRecommend);
                // The click target is view_parent inside the inflated row. The listener captures
                // this row's icon and title views so it can restyle them on tap.
                view_parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (newArticle.lclassify == 3) {
                            Intent intent = new Intent(jzContext, NewsVideoActivity.class);
                            intent.putExtra("nid",newArticle.nid);
                            AnimUtils.toLeftAnim(jzContext, intent);
                        }else if (newArticle.lclassify==2){
                            // The tapped child row switches to the pause look at once. Sibling
                            // rows are only restyled on the next bind.
                            iv_news_type.setImageResource(R.drawable.icon_list_pause);
                            tv_news_name.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
                            Log.e("debuglog","播放音乐...."+newArticle.title);
                            List<NewsArticle> playList = new ArrayList<>();
                            // The playlist is limited to this card's newsList, not the adapter's
                            // whole list. For example, with newsList [audio A, text, audio B],
                            // tapping A gives playList [A, B] and playPos 0.
                            for (NewsArticle model : newsList) {
                                if (model != null && model.lclassify==2) {
                                    playList.add(model);
                                }
                            }
                            int playPos = 0;
                            for (int i = 0; i < playList.size(); i++) {
                                NewsArticle model = playList.get(i);
                                if (model != null && TextUtils.equals(model.nid, newArticle.nid)) {
                                    playPos = i;
                                }
                            }
                            newsRecommendInter.playNewsVideoListener(playList,playPos);
                        }else {
                            Intent intent = new Intent(jzContext, ArticleDetailActivity.class);
                            intent.putExtra("articleId",newArticle.nid);
                            intent.putExtra("articleTitle",newArticle.title);
                            AnimUtils.toLeftAnim(jzContext, intent);
                        }
                    }
                });
            }
        }
        // The header opens the recommender's full list. It passes userId as docId and signName and
        // signUrl as the title and icon.
        viewHolder.rl_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(jzContext, RecommendListActivity.class);
                intent.putExtra("docId",tuijian.userId);
                intent.putExtra("title",tuijian.signName);
                intent.putExtra("docIcon",tuijian.signUrl);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        RelativeLayout rl_recommend=$(R.id.rl_recommend);
        CircleImageView iv_user_icon=$(R.id.iv_user_icon);
        TextView tv_user_name=$(R.id.tv_user_name);
        LinearLayout ll_content=$(R.id.ll_content);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface NewsRecommendInter{
        void playNewsVideoListener(List<NewsArticle> playList, int playPos);
    }
}
