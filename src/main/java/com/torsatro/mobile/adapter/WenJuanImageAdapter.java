/*
 * Shows the images attached to a questionnaire as a grid of tiles, loading each path from the
 * inherited list into a tile. The special entry "添加" is drawn as an "add image" tile and is never
 * loaded as a picture. Tapping that tile asks the host to upload a new image. Tapping a real image
 * opens it full screen in PicturesBrowserActivity, and its delete icon asks the host to remove it.
 * The listener must be set before any tap.
 */
package com.torsatro.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.doctor.PicturesBrowserActivity;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.ImageLoader;

import java.util.List;

/**
 * 问卷-图片adapter
 **/
public class WenJuanImageAdapter extends MultiRecyclerAdapter<String, WenJuanImageAdapter.ViewHolder> {
    /**
     * Receives upload and delete requests; it is called without a null check, so
     * setUploadImageListener must run before the user can tap a tile.
     */
    private UploadImageListener uploadImageListener;
    /**
     * When false, real images never show the delete icon, so the list can be viewed but not
     * edited.
     */
    private boolean isCommit;

    public WenJuanImageAdapter(Context context, List<String> list, boolean isCommit) {
        super(context, list);
        this.isCommit = isCommit;
    }

    public void setUploadImageListener(UploadImageListener uploadImageListener) {
        this.uploadImageListener = uploadImageListener;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_inspection_data_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        final String imagePath = list.get(position);
        // The literal "添加" marks the add tile; any other string is treated as an image path or
        // URL.
        if ("添加".equals(imagePath)) {
            viewHolder.iv_delete_image.setVisibility(View.GONE);
            viewHolder.tv_name.setText("添加图像");
            viewHolder.iv_image.setImageResource(R.drawable.upload_photos);
        } else {
            viewHolder.iv_delete_image.setVisibility(isCommit ? View.VISIBLE : View.GONE);
            viewHolder.tv_name.setText("");
            // The upload_photos drawable is the placeholder, so a path that fails to load still
            // shows the same picture as the add tile.
            ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, viewHolder.iv_image, imagePath, R.drawable.upload_photos);
        }
        // The listener is set again on each bind because recycled holders still carry the previous
        // row's listener; the captured imagePath ties each click to the row bound here.
        viewHolder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("添加".equals(imagePath)) {
                    uploadImageListener.uploadImage();
                } else {
                    Intent intent = new Intent(jzContext, PicturesBrowserActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
            }
        });
        // The delete icon is hidden on the add tile, so deleteImage only receives real paths.
        viewHolder.iv_delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImageListener.deleteImage(imagePath);
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        LinearLayout view_parent = $(R.id.view_parent);
        ImageView iv_image = $(R.id.iv_image);
        ImageView iv_delete_image = $(R.id.iv_delete_image);
        TextView tv_name = $(R.id.tv_name);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface UploadImageListener {
        void uploadImage();

        void deleteImage(String imagePath);
    }
}
