/*
 * Binds a recycler list of news articles. Each row's icon comes from lclassify: 3 is video, 2 is
 * audio, and anything else is text. The exception is the article whose nid matches the item
 * AudioPlayer is playing; it gets a pause icon and a theme-colored title. Tapping the row routes
 * by the same lclassify split: video opens NewsVideoActivity, audio passes a playlist to the
 * NewsMoreInterface, and text opens ArticleDetailActivity. setNewsMoreListener has to be called
 * before any tap on the more button or an audio row, because both call the listener directly.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.main.ArticleDetailActivity;
import com.torsatro.mobile.main.NewsVideoActivity;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.music.service.AudioPlayer;
import com.torsatro.mobile.utils.AnimUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻文章列表
 */
public class NewsArticleAdapter extends MultiRecyclerAdapter<NewsArticle, NewsArticleAdapter.ViewHolder> {

    public NewsArticleAdapter(Context context, List<NewsArticle> list) {
        super(context, list);
    }

    public void setNewsMoreListener(NewsMoreInterface newsMoreInterface) {
        this.newsMoreInterface = newsMoreInterface;
    }

    /**
     * Receives "more" taps and audio playlists. It stays null until setNewsMoreListener sets it.
     */
    private NewsMoreInterface newsMoreInterface;

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_news_category_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        // The spacer above the content is shown only for position 0, so only the first row gets
        // the extra top gap.
        viewHolder.view_top.setVisibility(position==0 ? View.VISIBLE:View.GONE);
        final NewsArticle newsArticle = list.get(position);
        // The now-playing check runs on every bind. When a row is rebound after playback changes,
        // it switches between the pause icon and its type icon.
        if(AudioPlayer.get().getPlayMusic()!=null&&AudioPlayer.get().getPlayMusic().nid.equals(newsArticle.nid)){
            viewHolder.iv_type.setImageResource(R.drawable.icon_list_pause);
            viewHolder.tv_title.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
        }else {
            if (newsArticle.lclassify==3) {
                viewHolder.iv_type.setImageResource(R.drawable.news_video);
            }else if (newsArticle.lclassify==2) {
                viewHolder.iv_type.setImageResource(R.drawable.news_audio);
            } else {
                viewHolder.iv_type.setImageResource(R.drawable.news_text);
            }
            viewHolder.tv_title.setTextColor(ContextCompat.getColor(jzContext, R.color.text_deep));
        }
        viewHolder.tv_title.setText(newsArticle.title);
        viewHolder.tv_time_author.setText(newsArticle.createTime + " " + newsArticle.author);

        // The article image always opens the detail screen, whatever the article's lclassify,
        // unlike the row tap below.
        viewHolder.iv_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(jzContext, ArticleDetailActivity.class);
                intent.putExtra("articleId",newsArticle.nid);
                intent.putExtra("articleTitle",newsArticle.title);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
        viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsMoreInterface.newsMoreClick(newsArticle);
            }
        });
        viewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same three-way split on lclassify as the icon choice in fillData, so
                // the icon a row shows matches what its tap does.
                if (newsArticle.lclassify==3) {
                    Intent intent = new Intent(jzContext, NewsVideoActivity.class);
                    intent.putExtra("nid",newsArticle.nid);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }else if (newsArticle.lclassify==2){
                    // The tapped row switches to the playing look at once, without waiting for a
                    // rebind. Other rows keep their current icons until they are bound again.
                    viewHolder.iv_type.setImageResource(R.drawable.icon_list_pause);
                    viewHolder.tv_title.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
                    // The playlist is built from the adapter's whole list, keeping only non-null
                    // audio items in list order.
                    List<NewsArticle> playList = new ArrayList<>();
                    for (NewsArticle model : list) {
                        if (model != null && model.lclassify==2) {
                            playList.add(model);
                        }
                    }
                    // playPos stays 0 if no nid matches. For example, with list [text, audio A,
                    // video, audio B], tapping B gives playList [A, B] and playPos 1. Because the
                    // loop does not break, the last entry with an equal nid wins.
                    int playPos = 0;
                    for (int i = 0; i < playList.size(); i++) {
                        NewsArticle model = playList.get(i);
                        if (model != null && TextUtils.equals(model.nid, newsArticle.nid)) {
                            playPos = i;
                        }
                    }
                    newsMoreInterface.playNewsVideoListener(playList,playPos);
                }else {
                    Intent intent = new Intent(jzContext, ArticleDetailActivity.class);
                    intent.putExtra("articleId",newsArticle.nid);
                    intent.putExtra("articleTitle",newsArticle.title);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        View view_top=$(R.id.view_top);
        RelativeLayout rl_content=$(R.id.rl_content);
        ImageView iv_type=$(R.id.iv_type);
        TextView tv_title=$(R.id.tv_title);
        TextView tv_time_author=$(R.id.tv_time_author);
        ImageView iv_article=$(R.id.iv_article);
        ImageView iv_more=$(R.id.iv_more);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

   /**
    * The screen that hosts this adapter implements this interface to handle the more menu and to
    * start audio playback of a list from a given index.
    */
   public interface NewsMoreInterface{
        public void newsMoreClick(NewsArticle newsArticle);
        void playNewsVideoListener(List<NewsArticle> playList, int playPos);
    }

}
