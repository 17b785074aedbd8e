// Stand-in for ShareSDK (cn.sharesdk.framework.Platform and Platform.ShareParams): a share target.
// share() hands the share to the stand-in's outbox, which is the log (tag "ShareSDK", one line per
// share with every field), and tells the listener, if one is set, on the main thread. Nothing
// leaves the device: the platforms' own services are not rebuilt.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    public static final int ACTION_SHARE = 9;

    private final Context context;
    private PlatformActionListener listener;

    public Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public Context getContext() {
        return context;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void share(final ShareParams sp) {
        final Handler main = new Handler(Looper.getMainLooper());
        final PlatformActionListener l = listener;
        String problem = check(sp);
        if (problem != null) {
            Log.w("ShareSDK", getName() + " share refused: " + problem);
            if (l != null) {
                final Throwable t = new IllegalArgumentException(problem);
                main.post(new Runnable() {
                    public void run() {
                        l.onError(Platform.this, ACTION_SHARE, t);
                    }
                });
            }
            return;
        }
        // onComplete is posted right after logging. ShareSDK calls it only once the target app or
        // service has taken the share, and calls onCancel when the user backs out, which never
        // happens here.
        Log.i("ShareSDK", "share to " + getName() + ": " + sp);
        if (l != null) {
            final HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("platform", getName());
            res.put("shareType", sp.getShareType());
            main.post(new Runnable() {
                public void run() {
                    l.onComplete(Platform.this, ACTION_SHARE, res);
                }
            });
        }
    }

    /** What the share lacks for its type, or null when it can be sent. */
    private static String check(ShareParams sp) {
        if (sp == null) {
            return "no share params";
        }
        switch (sp.getShareType()) {
            case SHARE_WEBPAGE:
                return TextUtils.isEmpty(sp.getUrl()) ? "a web page share needs a url" : null;
            case SHARE_IMAGE:
                return sp.getImageData() == null && TextUtils.isEmpty(sp.getImageUrl())
                        ? "an image share needs an image" : null;
            default:
                return TextUtils.isEmpty(sp.getText()) ? "a text share needs a text" : null;
        }
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String titleUrl;
        private String url;
        private String siteUrl;
        private String imageUrl;
        private Bitmap imageData;
        private int shareType = SHARE_TEXT;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public String toString() {
            return "title=" + title + ", text=" + text + ", titleUrl=" + titleUrl + ", url=" + url
                    + ", siteUrl=" + siteUrl + ", imageUrl=" + imageUrl + ", imageData="
                    + (imageData == null ? "none" : imageData.getWidth() + "x" + imageData.getHeight())
                    + ", shareType=" + shareType;
        }
    }
}
