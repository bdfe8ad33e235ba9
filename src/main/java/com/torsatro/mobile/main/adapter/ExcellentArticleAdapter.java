/*
 * Binds NewsArticle items into list rows and sends a tap on a row to one of three outcomes chosen
 * by lclassify: 3 opens the video screen, 2 hands an audio playlist to the host, and any other
 * value opens the article detail screen. Every bind also asks the shared AudioPlayer which music
 * is playing, so the row whose nid matches is drawn with the pause icon and the theme color. The
 * host registers with setNewsMoreListener, and taps on the more button and on audio rows reach the
 * host only through that callback.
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

public class ExcellentArticleAdapter extends MultiRecyclerAdapter<NewsArticle, ExcellentArticleAdapter.ViewHolder> {
    /**
     * Receives the more-button tap and the audio playlist built when an audio row is tapped; it
     * stays null until setNewsMoreListener is called.
     */
    private NewsMoreInterface newsMoreInterface;

    public void setNewsMoreListener(NewsMoreInterface newsMoreInterface) {
        this.newsMoreInterface = newsMoreInterface;
    }

    public ExcellentArticleAdapter(Context ctx, List<NewsArticle> lst) {
        super(ctx, lst);
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_excellent_article_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        // Hides the divider only on the last row: with 5 items, position 4 gets GONE and positions
        // 0 to 3 get VISIBLE. Both values are set on every bind because holders are reused.
        viewHolder.view_line.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
        final NewsArticle newsArticle = list.get(position);

        //判断是否有音乐正在播放,并判断播放的音乐是否是当前音乐
        if (AudioPlayer.get().getPlayMusic() != null && AudioPlayer.get().getPlayMusic().nid.equals(newsArticle.nid)) {
            // A nid match overrides the type icon, so the playing row shows the pause icon
            // whatever its lclassify is.
            viewHolder.iv_type.setImageResource(R.drawable.icon_list_pause);
            viewHolder.tv_title.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
        } else {
            // Not playing: the icon follows lclassify (3 video, 2 audio, anything else text), and
            // the title color goes back to text_deep so a recycled holder does not keep the theme
            // color.
            if (newsArticle.lclassify == 3)
                viewHolder.iv_type.setImageResource(R.drawable.news_video);
            else if (newsArticle.lclassify == 2)
                viewHolder.iv_type.setImageResource(R.drawable.news_audio);
            else
                viewHolder.iv_type.setImageResource(R.drawable.news_text);
            viewHolder.tv_title.setTextColor(ContextCompat.getColor(jzContext, R.color.text_deep));
        }
        viewHolder.tv_title.setText(newsArticle.title);
        // createTime and author are joined by one space, and Java string concatenation prints a
        // null field as the text null.
        viewHolder.tv_time_author.setText(newsArticle.createTime + " " + newsArticle.author);
        // The article image opens the detail screen for every type, video and audio rows included,
        // unlike a tap on the row body.
        viewHolder.iv_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(jzContext, ArticleDetailActivity.class);
                intent.putExtra("articleId", newsArticle.nid);
                intent.putExtra("articleTitle", newsArticle.title);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
        // Hands the whole item to the host, which decides what the more action does.
        viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsMoreInterface.newsMoreClick(newsArticle);
            }
        });
        // The row-tap dispatch uses lclassify, and each listener captures this bind's newsArticle,
        // so rebinding the holder replaces it.
        viewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newsArticle.lclassify == 3) {
                    //视频，跳转播放视频界面
                    Intent intent = new Intent(jzContext, NewsVideoActivity.class);
                    intent.putExtra("nid", newsArticle.nid);
                    AnimUtils.toLeftAnim(jzContext, intent);

                } else if (newsArticle.lclassify == 2) {
                    //音频播放
                    viewHolder.iv_type.setImageResource(R.drawable.icon_list_pause);
                    // The pause icon and theme color are applied at once on the tap, so the row
                    // looks active before any rebind.
                    viewHolder.tv_title.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
                    //处理音频播放集合数据
                    List<NewsArticle> playList = new ArrayList<>();
                    // The playlist holds only audio items (lclassify 2), in list order, and skips
                    // nulls, so text and video rows are left out.
                    for (NewsArticle model :
                            list) {
                        if (model != null && model.lclassify == 2)
                            playList.add(model);
                    }
                    // This is the tapped item's index within playList, not within list. Example:
                    // list types [1,2,3,2] and a tap on position 3 give a playList of positions 1
                    // and 3, so playPos is 1. It stays 0 if no nid matches, and with duplicate
                    // nids the last match wins.
                    int playPos = 0;
                    for (int i = 0; i < playList.size(); i++) {
                        NewsArticle model = playList.get(i);
                        if (model != null) {
                            if (TextUtils.equals(model.nid, newsArticle.nid)) {
                                playPos = i;
                            }
                        }
                    }
                    // The host gets the filtered list and the start index and handles playback
                    // itself.
                    newsMoreInterface.playNewsVideoListener(playList, playPos);
                } else {
                    // Any lclassify other than 2 or 3 opens the article detail with the same
                    // extras as the image tap.
                    Intent intent = new Intent(jzContext, ArticleDetailActivity.class);
                    intent.putExtra("articleId", newsArticle.nid);
                    intent.putExtra("articleTitle", newsArticle.title);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
            }
        });
    }

    /**
     * Callbacks from a row to the host: the more button and the start of audio playback.
     */
    public interface NewsMoreInterface {
        void newsMoreClick(NewsArticle newsArticle);

        void playNewsVideoListener(List<NewsArticle> newsList, int playPos);
    }

    public class ViewHolder extends BaseViewHoder {
        /**
         * Divider under each row, hidden only on the last one by fillData.
         */
        View view_line = $(R.id.view_line);
        RelativeLayout rl_content = $(R.id.rl_content);
        ImageView iv_type = $(R.id.iv_type);//类型
        TextView tv_title = $(R.id.tv_title);//标题
        TextView tv_time_author = $(R.id.tv_time_author);//时间和作者
        ImageView iv_article = $(R.id.iv_article);//内容
        ImageView iv_more = $(R.id.iv_more);//更多

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
