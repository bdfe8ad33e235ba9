/*
 * Confirm dialog with an optional title, message or custom view and one or two buttons, built
 * through the nested Builder. Builder setters record settings and return the builder for chaining.
 * No views are touched until createDialog, which inflates a fresh layout, wires the buttons to the
 * CallBackInterface and applies the recorded flags. Each createDialog call builds a new dialog
 * from the current settings.
 */
package com.torsatro.mobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.interfaces.CallBackInterface;

/**
 * @Description:自定义dialog
 */
public class CustomDialog extends Dialog {
    /**
     * theme is the style resource applied to the dialog window; createDialog always passes its own
     * style.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private Context jzContext;
        /**
         * Cancelling, dismissing on confirm and cancelling on outside touch default to true; both
         * single-button flags default to false.
         */
        private boolean cancelAble = true, confirmClickDismiss = true, touchOutSideCancel = true, singleBtn, singleBlueBtn;
        private OnCancelListener onCancelListener;
        private CallBackInterface backInterface;
        private int gravity = Gravity.CENTER;
        private String negativeBtnText, positiveBtnText, mTitle;
        private CharSequence message;
        private View customView;


        /**
         * Button labels start from the app's confirm and cancel strings, so only labels that
         * differ need setting.
         */
        public Builder(Context context) {
            this.jzContext = context;
            positiveBtnText = context.getString(R.string.confirm_text);
            negativeBtnText = context.getString(R.string.cancel_text);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = jzContext.getText(message);
            return this;
        }

        /**
         * 消息内容gravity
         *
         * @param gravity
         */
        public Builder gravity(int gravity) {
            // Applied to the message text only, and only when a message is set.
            this.gravity = gravity;
            return this;
        }

        public Builder setSingleBtn(boolean singleBtn) {
            this.singleBtn = singleBtn;
            return this;
        }

        /**
         * Implies setSingleBtn(true); a later setSingleBtn(false) brings the cancel button back
         * and leaves the blue flag without effect.
         */
        public Builder setSingleBlueBtn() {
            this.singleBtn = true;
            this.singleBlueBtn = true;
            return this;
        }

        public Builder cancelAble(boolean cancel) {
            this.cancelAble = cancel;
            return this;
        }

        public Builder touchOutSideCancel(boolean cancel) {
            this.touchOutSideCancel = cancel;
            return this;
        }

        public Builder onCancelListener(OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setCancelText(int cancelStrResId) {
            negativeBtnText = (String) jzContext.getText(cancelStrResId);
            return this;
        }

        public Builder setCancelText(String cancelStr) {
            negativeBtnText = cancelStr;
            return this;
        }

        public Builder setConfirmText(int confirmTextResId) {
            positiveBtnText = (String) jzContext.getText(confirmTextResId);
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            positiveBtnText = confirmText;
            return this;
        }

        public Builder callBack(CallBackInterface backInterface) {
            this.backInterface = backInterface;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setConfirmClickDismiss(boolean confirmClickDismiss) {
            // When false, confirm still reports true to the callback but the dialog stays open, so
            // the caller must dismiss it.
            this.confirmClickDismiss = confirmClickDismiss;
            return this;
        }

        /**
         * 设置自定义视图
         *
         * @param customView 自定义view
         */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public CustomDialog createDialog() {
            // Every call inflates a new layout and creates a new CustomDialog, so the click
            // handlers close over that dialog only.
            LayoutInflater inflater = (LayoutInflater) jzContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(jzContext, R.style.custom_dialog);
            View layout = inflater.inflate(R.layout.dlg_normal_layout, null);
            final LinearLayout contentLayout = layout.findViewById(R.id.dialog_content_layout);

            final TextView tvTitle = layout.findViewById(R.id.tv_dialog_title);
            final TextView tvTitleLine = layout.findViewById(R.id.tv_title_line);
            final TextView tvMessage = layout.findViewById(R.id.message);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tv_confirm = layout.findViewById(R.id.tv_confirm);
            tv_confirm.setText(positiveBtnText);
            // Confirm reports true before any dismissal, so the callback runs while the dialog is
            // still showing.
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (backInterface != null) {
                        backInterface.callback(true);
                    }
                    if (confirmClickDismiss) dialog.dismiss();
                }
            });
            TextView tv_cancel = layout.findViewById(R.id.tv_cancel);
            tv_cancel.setText(negativeBtnText);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                // Cancel always reports false and dismisses; cancelling by the back key or an
                // outside touch skips this handler and reaches only onCancelListener.
                public void onClick(View v) {
                    if (backInterface != null) {
                        backInterface.callback(false);
                    }
                    dialog.dismiss();
                }
            });

            // In single-button mode, the cancel button and its divider are removed from the row,
            // and confirm gets a background for a lone button; blue mode also turns its text
            // white.
            if (singleBtn) {
                layout.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
                layout.findViewById(R.id.tv_vertical_line).setVisibility(View.GONE);
                if (singleBlueBtn) {
                    tv_confirm.setBackgroundResource(R.drawable.btn_bg_selector_bottom_blue);
                    tv_confirm.setTextColor(jzContext.getResources().getColor(R.color.white));
                } else {
                    tv_confirm.setBackgroundResource(R.drawable.btn_bg_selector_bottom);
                }
            } else {
                layout.findViewById(R.id.tv_vertical_line).setVisibility(View.VISIBLE);
            }

            if (onCancelListener != null) {
                dialog.setOnCancelListener(onCancelListener);
            }
            dialog.setCancelable(cancelAble);
            dialog.setCanceledOnTouchOutside(touchOutSideCancel);

            // The title and its separator line appear only for a non-empty title; otherwise they
            // keep their layout visibility.
            if (!TextUtils.isEmpty(mTitle)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(mTitle);
                tvTitleLine.setVisibility(View.VISIBLE);
            }

            // An empty message leaves the text view with the text and gravity its layout defines.
            if (!TextUtils.isEmpty(message)) {
                tvMessage.setText(message);
                tvMessage.setGravity(gravity);
            }

            // A custom view hides the message text and is appended to the content layout after its
            // existing children.
            if (customView != null) {
                tvMessage.setVisibility(View.GONE);
                contentLayout.addView(customView);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
