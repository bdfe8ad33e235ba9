/*
 * Binds comments to list rows: avatar, name, text and time, plus a nested block listing the
 * comment's replies. Each reply is inflated as a separate view and added to the row's container,
 * and the reply button hands the parent comment to the interface given at construction.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.main.model.Comment;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.view.CircleImageView;

import java.util.List;

/**
 * <p>Title: ArticleCommentAdapter
 * <p>Description: ArticleCommentAdapter
 */

public class ArticleCommentAdapter extends MultiRecyclerAdapter<Comment, ArticleCommentAdapter.ViewHolder> {

	private ReplyCommentInterface replyCommentInterface;

	public ArticleCommentAdapter(Context context, List<Comment> list, ReplyCommentInterface replyCommentInterface) {
		super(context, list);
		this.replyCommentInterface = replyCommentInterface;
	}

	@Override
	public ViewHolder getHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(R.layout.act_comment_item, parent, false));
	}


	@Override
	public void fillData(ViewHolder viewHolder, int position) {
		final Comment comment = list.get(position);
		ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, viewHolder.iv_user_icon, comment.userImageUrl, R.drawable.user_face_default);
		viewHolder.tv_user_name.setText(comment.name);
		viewHolder.tv_content.setText(comment.content);
		viewHolder.tv_time.setText(comment.createTime);
		// Rows are recycled, so the previous comment's reply views are cleared before new ones are
		// added; without this they would pile up.
		viewHolder.ll_comment.removeAllViews();
		// sonList must be non-null; an empty list hides the reply block.
		if (comment.sonList.size() > 0) {
			viewHolder.ll_comment.setVisibility(View.VISIBLE);
			for (int i = 0; i < comment.sonList.size(); i++) {
				Comment son = comment.sonList.get(i);
				View view = View.inflate(jzContext, R.layout.act_comment_son_item, null);
				TextView tv_son = view.findViewById(R.id.tv_son);
				View comment_line = view.findViewById(R.id.comment_line);
				String content = son.name + "：" + son.content;
				SpannableString spannableString = new SpannableString(content);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2a2a2a"));
				// The span runs from the first full-width colon to the end, so only the name keeps
				// the default colour. For name "A" and content "hi", the text "A：hi" is coloured
				// from index 1 to 4. A colon inside the name makes the colour start earlier.
				spannableString.setSpan(colorSpan, content.indexOf("："), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv_son.setText(spannableString);
				viewHolder.ll_comment.addView(view);
				// The divider is hidden under the last reply only.
				if (i == comment.sonList.size() - 1) {
					comment_line.setVisibility(View.GONE);
				} else {
					comment_line.setVisibility(View.VISIBLE);
				}
			}
		} else {
			viewHolder.ll_comment.setVisibility(View.GONE);
		}
		viewHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the parent comment, not any of its replies.
				replyCommentInterface.replyComment(comment);
			}
		});
	}

	public interface ReplyCommentInterface {
		void replyComment(Comment comment);
	}

	public class ViewHolder extends BaseViewHoder {

		CircleImageView iv_user_icon = $(R.id.iv_user_icon);
		TextView tv_user_name = $(R.id.tv_user_name);
		TextView tv_comment = $(R.id.tv_comment);
		TextView tv_content = $(R.id.tv_content);
		TextView tv_time = $(R.id.tv_time);
		LinearLayout ll_comment = $(R.id.ll_comment);

		public ViewHolder(View itemView) {
			super(itemView);

		}
	}
}
