/*
 * Builds a banner ad from one of several inflated layouts and fills it from a BaseAdInfo.
 * setAdInfo is the entry point: it picks a layout id from the ad's template type, inflates it into
 * this view, and has bindViews look up children and wire clicks. It then decodes the local image
 * file on a background executor and fills the views on the UI thread. The layout id in templateId
 * decides each branch: the bata layout shows a single image, while the others show a two-page
 * ViewFlipper plus template-specific download button handling. Results reach the host only through
 * ViewListener, and every click carries the TouchInfo that onInterceptTouchEvent recorded for the
 * current gesture.
 */
package app.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.click.TouchInfo;
import app.util.AppContext;
import app.util.ExecutorHolder;
import app.util.Logger;
import app.util.MainThreadExecutor;
import app.util.ResourceUtils;
import app.util.TemplateLayoutResolver;
import app.util.ViewUtils;
import app.util.display.DensityUtils;
import app.util.bitmap.BitmapOptions;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/**
 * Banner ad view for the bannerA to bannerE templates.
 */
public final class BannerAdView extends FrameLayout {

    private static final String TAG = "BannerAdView";

    /**
     * Outermost container of the inflated template, exposed through getBannerRoot and clickable as
     * a whole.
     */
    public ViewGroup bannerRoot;

    /**
     * Root returned by inflating the template into this view; every lookup in bindViews and
     * updateDownloadButton searches under it, so it must be set before those run.
     */
    public ViewGroup layout;
    public TextView summary;
    /**
     * Looked up only for non-bata layouts; for the bata layout it stays null and image is used
     * instead.
     */
    public ViewFlipper flipper;
    public TextView downloadView;
    /**
     * Looked up only for the bata layout.
     */
    public ImageView image;
    public TextView adMark;

    public ImageView closeView;
    public ImageView nextView;

    /**
     * Set by setAdInfo; most methods dereference it without a null check, so they must run after
     * that.
     */
    public BaseAdInfo adInfo;
    public Context context;

    /**
     * May be null; every callback is guarded, so events that arrive before setViewListener are
     * dropped.
     */
    public ViewListener viewListener;

    /**
     * -1 marks it as not yet read; it is filled lazily from ViewConfiguration on the first
     * intercepted touch.
     */
    public int touchSlop = -1;
    /**
     * Wall-clock time of the last down event, compared against the tap timeout on up.
     */
    public long downTime;
    /**
     * Replaced on each down event, so a click listener reads the gesture that caused the click.
     */
    public TouchInfo touchInfo = new TouchInfo();

    public ImageView borderView;

    /**
     * Layout resource id chosen in setAdInfo; 0 until then.
     */
    public int templateId = 0;

    public BannerAdView(Context context) {
        this(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Each call builds a new listener. All of them read viewListener and touchInfo at click time,
     * not at creation time.
     */
    private OnClickListener getBannerViewClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                if (BannerAdView.this.viewListener != null) {
                    BannerAdView.this.viewListener.onItemClick(v, BannerAdView.this.touchInfo);
                }
            }
        };
    }

    /**
     * Decodes the file off the main thread, then posts every view change to the UI thread, because
     * views may only be touched there. Success is reported only after the views are filled, and
     * failure instead when the file does not decode.
     */
    private void setImage(final String path) {
        ExecutorHolder.backgroundExecutor.submit(new Runnable() {
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(path, BitmapOptions.create());
                MainThreadExecutor.runOnUiThread(new Runnable() {
                    public void run() {
                        // A file that cannot be decoded leaves no image to show.
                        if (bitmap == null) {
                            BannerAdView.this.notifyCreateViewFailed();
                            return;
                        }
                        if (!isBataLayout()) {
                            Logger.debug(TAG, "isBannerA");
                            // Clearing first keeps repeated calls from stacking extra pages.
                            BannerAdView.this.flipper.removeAllViews();
                            // Both pages carry the same bitmap, so the flipper alternates between
                            // identical images every 3000 ms.
                            for (int i = 0; i < 2; i++) {
                                ImageView view = (ImageView) ViewUtils.inflateClickable(BannerAdView.this.context, ResourceUtils.getLayoutId("mimo_banner_template_item_image"), ClickAreaType.TYPE_PICTURE);
                                view.setImageBitmap(bitmap);
                                view.setOnClickListener(BannerAdView.this.getBannerViewClickListener());
                                BannerAdView.this.flipper.addView(view);
                            }
                            BannerAdView.this.flipper.setFlipInterval(3000);
                            BannerAdView.this.flipper.startFlipping();

                            BannerAdView.this.adMark.setText(BannerAdView.this.adInfo.getAdMark());
                            // Uses the dark-mode colour resource when the device is in dark mode,
                            // otherwise the normal one.
                            BannerAdView.this.summary.setTextColor(BannerAdView.this.getResources().getColor(ResourceUtils.getColorId(DensityUtils.isDarkMode(BannerAdView.this.getContext()) ? "mimo_adBlack_dark_mode" : "mimo_adBlack")));
                            BannerAdView.this.summary.setText(BannerAdView.this.adInfo.getSummary());
                            // Each of these checks its own template and does nothing for the
                            // others, so all three can be called unconditionally.
                            BannerAdView.this.refreshTemplateC();
                            BannerAdView.this.refreshTemplateD();
                            BannerAdView.this.hideBorderAndAnimate();
                        } else {
                            Logger.debug(BannerAdView.TAG, "BannerB");
                            BannerAdView.this.image.setImageBitmap(bitmap);
                            BannerAdView.this.adMark.setText(BannerAdView.this.adInfo.getAdMark());
                        }
                        // Runs for both branches: it makes the view visible and hands it to the
                        // listener.
                        BannerAdView.this.notifyCreateViewSuccess();
                    }
                });
            }
        });
    }

    /**
     * Only the C layout gets its download button text and listener refreshed here.
     */
    public final void refreshTemplateC() {
        if (isCLayout()) {
            updateDownloadButton();
        }
    }

    /**
     * Ignores a null view, so bindViews can pass every lookup result without checking it first.
     */
    public final void bindClick(View view, OnClickListener clickListener) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * For the D layout, refreshes the button and then, 1000 ms later on the main handler, restyles
     * it as white text on the solid background. The posted runnable reads downloadView when it
     * runs.
     */
    public final void refreshTemplateD() {
        if (isDLayout()) {
            updateDownloadButton();
            AppContext.getMainHandler().postDelayed(new Runnable() {
                public void run() {
                    BannerAdView.this.downloadView.setTextColor(Color.WHITE);
                    BannerAdView.this.downloadView.setBackgroundResource(ResourceUtils.getDrawableId("mimo_banner_download_solid_bg"));
                }
            }, 1000);
        }
    }

    /**
     * Checks the ad's template type string rather than templateId. For bannerE it hides the border
     * and starts the scale animation on the download button, which destroy later clears.
     */
    public final void hideBorderAndAnimate() {
        if (isTemplateE()) {
            this.borderView.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceUtils.getAnimId("mimo_scale"));
            this.downloadView.startAnimation(animation);
        }
    }

    /**
     * Stops the flipper and the button animation so neither keeps running after the host discards
     * the view.
     */
    public void destroy() {
        Logger.debug(TAG, "destroy");
        if (this.flipper != null) {
            this.flipper.stopFlipping();
        }
        if (this.downloadView != null) {
            this.downloadView.clearAnimation();
        }
    }

    /**
     * Must run after layout is inflated and adInfo is set. Non-bata layouts get summary, flipper,
     * download button and border, with the border drawable loaded through Glide. The bata layout
     * gets only the image. Root, ad mark, close and next are then looked up for every layout.
     */
    public final void bindViews() {
        // Holds whichever view receives the item-click listener: the download button or the image.
        View itemClickView;
        if (!isBataLayout()) {
            this.summary = (TextView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_view_summary"), ClickAreaType.TYPE_SUMMARY);
            this.flipper = (ViewFlipper) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_view_flipper"));
            this.downloadView = (TextView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_download_tv"), ClickAreaType.TYPE_BUTTON);
            this.borderView = (ImageView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_border"));
            Glide.with(this.context).load(ResourceUtils.getDrawableId("mimo_banner_border")).into(this.borderView);
            bindClick(this.summary, getBannerViewClickListener());
            itemClickView = this.downloadView;
        } else {
            this.image = (ImageView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_view_image"), ClickAreaType.TYPE_PICTURE);
            itemClickView = this.image;
        }
        bindClick(itemClickView, getBannerViewClickListener());
        this.bannerRoot = (ViewGroup) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_root"), ClickAreaType.TYPE_OTHER);
        this.adMark = (TextView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_view_ad_mark"), ClickAreaType.TYPE_ADMARK);
         // Looked up with findView and no click area type, unlike the ad parts around it; its
         // listener below calls onClose instead of onItemClick.
         this.closeView = (ImageView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_view_close"));
        this.nextView = (ImageView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_ad_next"), ClickAreaType.TYPE_FORWARD);

        bindClick(this.bannerRoot, getBannerViewClickListener());
        bindClick(this.adMark, getBannerViewClickListener());
        bindClick( this.nextView, getBannerViewClickListener());

        bindClick(this.closeView, new OnClickListener() {
            public void onClick(View v) {
                if (BannerAdView.this.viewListener != null) {
                    BannerAdView.this.viewListener.onClose();
                }
            }
        });
    }

    /**
     * These checks compare templateId with resource ids looked up by name, so they only hold after
     * setAdInfo has set templateId.
     */
    public final boolean isBataLayout() {
        return this.templateId == ResourceUtils.getLayoutId("mimo_banner_view_layout_bata");
    }

    public final boolean isCLayout() {
        return this.templateId == ResourceUtils.getLayoutId("mimo_banner_c");
    }

    public ViewGroup getBannerRoot() {
        return this.bannerRoot;
    }

    public final boolean isDLayout() {
        return this.templateId == ResourceUtils.getLayoutId("mimo_banner_d");
    }

    /**
     * Unlike the layout checks, this reads adInfo, so calling it before setAdInfo throws a
     * NullPointerException.
     */
    public final boolean isTemplateE() {
        return this.adInfo.getTemplateType().equals("bannerE");
    }

    public void notifyCreateViewFailed() {
        Logger.error(TAG, "notifyCreateViewFailed");
        if (this.viewListener != null) {
            this.viewListener.onFailed();
        }
    }

    public void notifyCreateViewSuccess() {
        Logger.debug(TAG, "notifyCreateViewSuccess");
        setVisibility(View.VISIBLE);
        if (this.viewListener != null) {
            this.viewListener.onSuccess(this);
        }
    }

    /**
     * Looks the button up again under layout instead of using the downloadView field. It sets the
     * ad's banner text, binds the item-click listener and lets ViewUtils.decorateButton finish the
     * setup; if the layout has no button, nothing happens.
     */
    public final void updateDownloadButton() {
        TextView downloadView = (TextView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_download_tv"), ClickAreaType.TYPE_BUTTON);
        if (downloadView != null) {
            downloadView.setText(this.adInfo.getBannerText());
            downloadView.setOnClickListener(getBannerViewClickListener());
            ViewUtils.decorateButton(downloadView);
        }
    }

    /**
     * Records each gesture without consuming it: the super call keeps normal dispatch, so children
     * still get the events and their click listeners read the result. Example: with a slop of 16
     * px, a down at (100,50) and an up at (108,55) within the tap timeout is a tap, since 8 and 5
     * are both below 16.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.downTime = System.currentTimeMillis();
            // A new object per down, so a listener still holding the previous TouchInfo keeps its
            // values.
            this.touchInfo = new TouchInfo();
            this.touchInfo.downX = (int) event.getX();
            this.touchInfo.downY = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.touchInfo.upX = (int) event.getX();
            this.touchInfo.upY = (int) event.getY();
            // Size is recorded on every up, tap or not.
            this.touchInfo.width = getWidth();
            this.touchInfo.height = getHeight();
            // The view's screen position is only recorded for a tap.
            if (Math.abs(this.touchInfo.upX - this.touchInfo.downX) < this.touchSlop && Math.abs(this.touchInfo.upY - this.touchInfo.downY) < this.touchSlop && Math.abs(System.currentTimeMillis() - this.downTime) < ViewConfiguration.getTapTimeout()) {
                int[] viewLocation = new int[2];
                getLocationOnScreen(viewLocation);
                this.touchInfo.viewX = viewLocation[0];
                this.touchInfo.viewY = viewLocation[1];
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setAdInfo(BaseAdInfo baseAdInfo) {
        this.adInfo = baseAdInfo;
        // Must come first: inflation, bindViews and the layout checks all depend on templateId.
        this.templateId = TemplateLayoutResolver.getLayoutId(this.adInfo.getTemplateType());
        // Inflates the template with this view as parent.
        this.layout = (ViewGroup) ViewUtils.inflate(this.context, this.templateId, this);
        bindViews();
        String imgLocalPath = baseAdInfo.getImgLocalPath();
        // With no local image there is no banner: failure is reported synchronously and setImage
        // is skipped.
        if (TextUtils.isEmpty(imgLocalPath)) {
            notifyCreateViewFailed();
        } else {
            setImage(imgLocalPath);
        }
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * onFailed fires when the image path is empty or its file cannot be decoded, and onSuccess
     * once the views are filled.
     * onItemClick reports any ad-part click together with its gesture; onClose reports the close
     * button.
     */
    public interface ViewListener {
        void onFailed();

        void onItemClick(View view, TouchInfo touchInfo);

        void onSuccess(BannerAdView bannerAdView);

        void onClose();
    }

}
