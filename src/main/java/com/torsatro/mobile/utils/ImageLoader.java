package com.torsatro.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 图片缓存工具类
 * 
 */
public class ImageLoader {

    /**
     * Created lazily on the first getInstance call; the class keeps no state besides this
     * instance.
     */
    private static ImageLoader imageLoader;

    public static ImageLoader getInstance() {
        if (imageLoader == null)
            imageLoader = new ImageLoader();
        return imageLoader;
    }

    /**
     * Activity是否已经销毁
     * 
     * @param context
     * @return
     */
    private boolean isContextDead(Context context) {
        // Returns true only for an Activity that is finishing or already destroyed. Any other
        // Context, such as an application context, always counts as alive. Glide.with throws for a
        // destroyed Activity, which is why every loader checks this first.
        boolean isMainDe = false;
        if (context instanceof FragmentActivity) {
            // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
            if (Build.VERSION.SDK_INT >= 17) {
                if (((FragmentActivity) context).isDestroyed() || ((FragmentActivity) context).isFinishing()) {
                    isMainDe = true;
                }
            } else {
                isMainDe = ((FragmentActivity) context).isFinishing();
            }
        } else if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= 17) {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                    isMainDe = true;
                }
            } else {
                isMainDe = ((Activity) context).isFinishing();
            }
        }
        return isMainDe;
    }

    /**
     * <pre>
     * no animate  no place holder
     * <pre>
     * 
     * @param context
     * @param imageView
     * @param url
     */
    public void loadImageDontAnimate(Context context, ImageView imageView, String url) {
        // A null context, a null view or a dead Activity makes the call a silent no-op. Every
        // loader below uses this same guard except loadRoundImage.
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                // When context is an Activity, Glide.with ties the request to its lifecycle, so
                // the load is paused and cleared along with it.
                Glide.with(context).load(url).dontAnimate().into(imageView);
            }
        }
    }

    /**
     * <pre>
     * animate  no place holder
     * <pre>
     * 
     * @param context
     * @param imageView
     * @param url
     */
    public void loadImage(Context context, ImageView imageView, String url) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load(url).into(imageView);
            }
        }
    }

    /**
     * <pre>
     * no animate  place holder
     * <pre>
     * 
     * @param context
     * @param imageView
     * @param url
     */
    public void loadDontAnimateImageWithDefault(Context context, ImageView imageView, String url, int defRes) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                // The placeholder shows while loading. Because of dontAnimate, the final image
                // replaces it without a fade.
                Glide.with(context).load(url).dontAnimate().placeholder(defRes).into(imageView);
            }
        }
    }

    /**
     * <pre>
     * no animate
     * <pre>
     * 
     * @param context
     * @param imageView
     * @param url
     */
    public void loadDontAnimateImage(Context context, ImageView imageView, String url) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load(url).dontAnimate().into(imageView);
            }
        }
    }

    /**
     * transform image
     * 
     * @param context
     * @param imageView
     * @param file
     */
    public void loadFileDontAnimateImageWithTransformDef(Context context, ImageView imageView, File file, int defRes,
            BitmapTransformation... transfors) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                // Transformations are applied in the order they are passed. This overload reads a
                // local File instead of a url string.
                Glide.with(context).load(file).dontAnimate().placeholder(defRes).transform(transfors).into(imageView);
            }
        }
    }

    /**
     * transform image
     * 
     * @param context
     * @param imageView
     * @param url
     */
    public void loadDontAnimateImageWithTransformDef(Context context, ImageView imageView, String url, int defRes,
            BitmapTransformation... transfors) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load(url).dontAnimate().placeholder(defRes).transform(transfors).into(imageView);
            }
        }
    }

    /**
     * transform image
     * 
     * @param context
     * @param imageView
     * @param url
     */
    public void loadImageWithTransformDef(Context context, ImageView imageView, String url, int defRes,
            BitmapTransformation... transfors) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load(url).placeholder(defRes).transform(transfors).into(imageView);
            }
        }
    }

    /**
     * transform image
     * 
     * @param context
     * @param imageView
     * @param url
     */
    public void loadImageWithTransform(Context context, ImageView imageView, String url,
            BitmapTransformation... transfors) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load(url).transform(transfors).into(imageView);
            }
        }
    }

    /**
     * cache image
     * 
     * @param context
     * @param url
     */
    public void loadImageDiskCacheStrategy(Context context, String url, DiskCacheStrategy strategy) {
        if (context != null) {
            if (!isContextDead(context)) {
                // 先下载再显示
                Glide.with(context).load(url).diskCacheStrategy(strategy).preload();
            }
        }
    }

    /**
     * <pre>
     * load the error image if the load fail
     * <pre>
     * 
     * @param context
     * @param imageView
     * @param url
     */
    public void loadImageWithError(Context context, ImageView imageView, String url, int errRes) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                // errRes is shown in the view when the load fails.
                Glide.with(context).load(url).error(errRes).into(imageView);
            }
        }
    }

    /**
     * <pre>
     * custom the tag view
     * 
     * <pre>
     * 
     * @param context
     * @param url
     * @param customViewTarget
     */
    public void loadImageCustomTagView(Context context, Target customViewTarget, String url) {
        if (context != null && customViewTarget != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load(url).into(customViewTarget);
            }
        }
    }

    /**
     * clear disk cache
     * 
     * @param context
     */
    public void clearDiskCache(Context context) {
        if (context != null) {
            if (!isContextDead(context)) {
                // Glide only clears the disk cache off the main thread and throws otherwise, so
                // callers must run this on a worker thread.
                Glide.get(context).clearDiskCache();
            }
        }
    }

    /**
     * <pre>
     * load image as bitmap
     * <pre>
     * 
     * @param context
     * @param url
     * @param customViewTarget
     */
    public void loadImageAsBitmap(Context context, Target customViewTarget, String url) {
        if (context != null && customViewTarget != null) {
            if (!isContextDead(context)) {
                // asBitmap decodes even an animated source into one static Bitmap, which is handed
                // to the target.
                Glide.with(context).load(url).asBitmap().into(customViewTarget);
            }
        }
    }

    /**
     * <pre>
     * load image as bitmap
     * <pre>
     * 
     * @param context
     * @param url
     * @param customViewTarget
     */
    public void loadImageAsBitmapWithErrorDef(Context context, Target customViewTarget, String url, int errRes,
            int defRes) {
        if (context != null && customViewTarget != null) {
            if (!isContextDead(context)) {
                // The placeholder appears at the start, and the error resource replaces it if the
                // load fails.
                Glide.with(context).load(url).asBitmap().dontAnimate().placeholder(defRes).error(errRes)
                        .into(customViewTarget);
            }
        }
    }

    /**
     * cross fade
     * 
     * @param context
     * @param imageView
     * @param url
     */
    public void loadImageCrossFade(Context context, ImageView imageView, String url) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load(url).crossFade().into(imageView);
            }
        }
    }

    /**
     * cross fade default image
     * 
     * @param context
     * @param imageView
     * @param url
     */
    public void loadImageWithDefaultCrossFade(Context context, ImageView imageView, String url,
            int placeholderResId) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load(url).crossFade().placeholder(placeholderResId).into(imageView);
            }
        }
    }

    /**
     * <pre>
     * cross fade default image and error image
     * animate
     * </pre>
     * 
     * @param context
     * @param imageView
     * @param url
     */
    public void loadImageWithDefAndError(Context context, ImageView imageView, String url, int placeholderResId,
            int errorResId) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load(url).crossFade().placeholder(placeholderResId).error(errorResId)
                        .into(imageView);
            }
        }
    }

    /**
     * loadLocalImage
     * 
     * @param context
     * @param imageView
     * @param resourceId
     */
    public void loadLocalImage(Context context, ImageView imageView, int resourceId) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                // The resource id goes through Glide, so it is decoded and cached the same way as
                // remote images.
                Glide.with(context).load(resourceId).dontAnimate().into(imageView);
            }
        }
    }

    /**
     * loadSDCardImage
     * 
     * @param context
     * @param imageView
     * @param imgPath
     */
    public void loadSDCardImage(Context context, ImageView imageView, String imgPath) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load("file://" + imgPath).dontAnimate().into(imageView);
            }
        }
    }

    public void loadGifImage(Context context, ImageView imageView, String imgPath) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                // With asGif, the load fails instead of showing a still image when the source is
                // not a GIF.
                Glide.with(context).load(imgPath).asGif().into(imageView);
            }
        }
    }

    public void loadGifImage(Context context, ImageView imageView, int resourceId) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load(resourceId).asGif().into(imageView);
            }
        }
    }

    /**
     * load image with animate
     * 
     * @param context
     * @param imageView
     * @param url
     * @param animateId:
     *            From Animation to Animation
     */
    public void loadImageAnim(Context context, ImageView imageView, String url, int animateId) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                // animateId is an animation resource played when the image is set, in place of the
                // default cross fade.
                Glide.with(context).load(url).animate(animateId).into(imageView);
            }
        }
    }

    /**
     * load image with animate and default res
     * 
     * @param context
     * @param imageView
     * @param url
     * @param placeholderResId:
     *            default image res
     * @param animateId:
     *            From Animation to Animation
     */
    public void loadImageAnim(Context context, ImageView imageView, String url, int placeholderResId, int animateId) {
        if (context != null && imageView != null) {
            if (!isContextDead(context)) {
                Glide.with(context).load(url).placeholder(placeholderResId).animate(animateId).into(imageView);
            }
        }
    }

    /**
     * 加载圆角（rounded）图片
     * 
     * @param context
     * @param imageView
     * @param url
     * @param placeholderResId:
     *            default image res
     * @param radius:Rounded
     *            radius 圆角半径
     */
    public void loadRoundImage(Context context, ImageView imageView, String url, int placeholderResId, int radius) {
        // This runs without the null and liveness guard, so context and imageView must be non-null
        // and the Activity alive. bitmapTransform replaces the scale-type crop, and the trailing 0
        // is the margin.
        Glide.with(context).load(url).crossFade().placeholder(placeholderResId)
                .bitmapTransform(new RoundedCornersTransformation(context, radius, 0)).into(imageView);

    }

}
