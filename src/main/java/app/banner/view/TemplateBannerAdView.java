/*
 * Builds a banner ad from a BaseAdInfo using a layout chosen by BannerAdTemplateType, with an
 * optional app-info strip whose privacy and permission links open a web activity. bind is the
 * entry point: it stores the activity and ad, derives the template type and inflates its layout.
 * bindViews then looks up children, wires clicks and fills text, after which setImage loads the
 * picture with Glide on the UI thread. TEMPLATE_2 shows the picture in a two-page rounded
 * ViewFlipper and starts a ClickMaskView effect on the download button; other types load into a
 * single ImageView. Touch tracking and listener callbacks follow the same pattern as BannerAdView,
 * and destroy stops the flipper, animation and effect.
 */
package app.banner.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.effect.ClickMaskView;
import app.track.AdClickTracker;
import app.click.TouchInfo;
import app.util.ActivityUtils;
import app.util.ExecutorHolder;
import app.util.Logger;
import app.util.MainThreadExecutor;
import app.util.ResourceUtils;
import app.util.RoundCornerOutline;
import app.util.ViewUtils;
import app.util.display.DensityUtils;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.ad.banner.BannerAdTemplateType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

public final class TemplateBannerAdView extends FrameLayout {

    /**
     * Shares its log tag with BannerAdView, so log lines from both classes look alike.
     */
    private static final String TAG = "BannerAdView";

    public ViewGroup bannerRoot;

    public ViewGroup layout;
    public TextView summary;
    public ViewFlipper flipper;
    public TextView downloadView;
    public ImageView image;

    public TextView adMark;
    /**
     * Derived in bind from the ad. It picks the layout, the picture branch in setImage, and the
     * app-info strip's text colour and shadow.
     */
    public BannerAdTemplateType templateType;

    public ImageView closeView;
    public ImageView nextView;

    public BaseAdInfo adInfo;
    public Context context;

    public ViewListener viewListener;

    public int touchSlop = -1;
    public long downTime;
    public TouchInfo touchInfo = new TouchInfo();

    /**
     * Host activity from bind, used only to launch the web page after ActivityUtils.isInvalid
     * approves it.
     */
    public Activity activity;
    /**
     * App-info strip; null for layouts without it, in which case its setup in bindViews is
     * skipped.
     */
    public MimoTemplateFiveElementsView elementsView;

    /**
     * Created lazily by startClickMask and reused; destroy stops it and drops the reference.
     */
    public ClickMaskView clickMask;

    public TemplateBannerAdView(Context context) {
        this(context, null);
    }

    public TemplateBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private OnClickListener getBannerViewClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                if (TemplateBannerAdView.this.viewListener != null) {
                    TemplateBannerAdView.this.viewListener.onItemClick(v, TemplateBannerAdView.this.touchInfo);
                }
            }
        };
    }

    /**
     * The background task only posts to the UI thread; Glide loads the file asynchronously itself.
     * Both branches report success straight away, before the images finish loading.
     */
    private void setImage(final String path) {
        ExecutorHolder.backgroundExecutor.submit(new Runnable() {
            public void run() {
                MainThreadExecutor.runOnUiThread(new Runnable() {
                    public void run() {
                        if (TemplateBannerAdView.this.templateType == BannerAdTemplateType.TEMPLATE_2) {
                            // The listener goes on the flipper itself, since the ImageViews
                            // created below get none.
                            TemplateBannerAdView.this.flipper.setOnClickListener(TemplateBannerAdView.this.getBannerViewClickListener());
                            TemplateBannerAdView.this.flipper.removeAllViews();
                            for (int i = 0; i < 2; i++) {
                                ImageView view = new ImageView(TemplateBannerAdView.this.getContext());
                                // Both pages load the same path, center-cropped, with the default
                                // icon as placeholder and error image.
                                Glide.with(TemplateBannerAdView.this.getContext()).load(path).centerCrop().error(ResourceUtils.getDrawableId("mimo_icon_default")).placeholder(ResourceUtils.getDrawableId("mimo_icon_default")).into(view);
                                // Each page fills the flipper in both dimensions.
                                TemplateBannerAdView.this.flipper.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                            }
                            // Outline clipping exists only from API 21, so older devices keep
                            // square corners; the radius is 2.18 dp converted to pixels.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                TemplateBannerAdView.this.flipper.setOutlineProvider(new RoundCornerOutline(DensityUtils.dipToPx(TemplateBannerAdView.this.getContext(), 2.18f)));
                                TemplateBannerAdView.this.flipper.setClipToOutline(true);
                            }
                            TemplateBannerAdView.this.flipper.setFlipInterval(3000);
                            TemplateBannerAdView.this.flipper.startFlipping();
                            // Starts the button effect together with the flipping.
                            TemplateBannerAdView.this.startClickMask();
                        } else {
                            Glide.with(TemplateBannerAdView.this.getContext()).load(path).into(TemplateBannerAdView.this.image);
                            TemplateBannerAdView.this.image.setOnClickListener(TemplateBannerAdView.this.getBannerViewClickListener());
                        }
                        TemplateBannerAdView.this.notifyCreateViewSuccess();
                    }
                });
            }
        });
    }

    /**
     * Safe to call again: a running mask is stopped before being re-attached, and one is
     * created only the first time, so repeated calls reuse a single instance. Skipped entirely
     * when the layout has no download button.
     */
    public final void startClickMask() {
        if (this.downloadView != null) {
            if (this.clickMask != null && this.clickMask.isRunning()) {
                this.clickMask.stop();
            }
            if (this.clickMask == null) {
                this.clickMask = new ClickMaskView(false);
            }
            this.clickMask.attach(this.downloadView);
            this.clickMask.start();
        }
    }

    /**
     * The only place adInfo, activity and templateType are set, and bindViews reads all three.
     * isUseAppElements chooses between the layout variants of the same template type.
     */
    public void bind(Activity activity, BaseAdInfo baseAdInfo) {
        this.adInfo = baseAdInfo;
        this.activity = activity;
        this.templateType = BannerAdTemplateType.typeOf(baseAdInfo);
        this.layout = (ViewGroup) ViewUtils.inflate(this.context, this.templateType.getLayoutId(baseAdInfo.isUseAppElements()), this);
        bindViews();
        String imgLocalPath = baseAdInfo.getImgLocalPath();
        if (TextUtils.isEmpty(imgLocalPath)) {
            notifyCreateViewFailed();
        } else {
            setImage(imgLocalPath);
        }
    }

    /**
     * Ignores null views, since the lookups in bindViews are not checked first.
     */
    public final void bindClick(View view, OnClickListener clickListener) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Opens only when the URL is non-empty and ActivityUtils.isInvalid rejects the activity; the
     * click is recorded with AdClickTracker before launch. The extras carry the ad id, the page
     * URL and a fixed config name. Any exception, such as a failure to start the activity, is
     * logged and swallowed, so the banner keeps working.
     */
    public final void openWebActivity(String url) {
        try {
            if (!TextUtils.isEmpty(url) && !ActivityUtils.isInvalid(this.activity)) {
                AdClickTracker.putAdInfo(this.adInfo.getId(), this.adInfo);
                Intent intent = new Intent(this.activity, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", this.adInfo.getId());
                intent.putExtra("load_url", url);
                intent.putExtra("config", "mimosdk_adfeedback");
                this.activity.startActivity(intent);
                Logger.info(TAG, "startWebActivity");
            }
        } catch (Exception e) {
            Logger.error(TAG, "showWebActivity", e);
        }
    }

    /**
     * Unlike BannerAdView's destroy, this also stops and releases the click mask; a later
     * startClickMask builds a fresh one.
     */
    public void destroy() {
        Logger.debug(TAG, "destroy");
        if (this.flipper != null) {
            this.flipper.stopFlipping();
        }
        if (this.downloadView != null) {
            this.downloadView.clearAnimation();
        }
        if (this.clickMask != null) {
            this.clickMask.stop();
            this.clickMask = null;
        }
    }

    /**
     * Looks up every view any template may contain. Fields stay null for views a layout lacks, and
     * each use below is null-checked. Unlike BannerAdView, the flipper itself is tagged as a
     * picture click area, and text is filled here instead of after the image loads.
     */
    public final void bindViews() {
        this.summary = (TextView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_view_summary"), ClickAreaType.TYPE_SUMMARY);
        this.flipper = (ViewFlipper) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_view_flipper"), ClickAreaType.TYPE_PICTURE);
        this.downloadView = (TextView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_download_tv"), ClickAreaType.TYPE_BUTTON);
        this.image = (ImageView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_view_image"), ClickAreaType.TYPE_PICTURE);
        this.bannerRoot = (ViewGroup) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_root"), ClickAreaType.TYPE_OTHER);

        this.adMark = (TextView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_view_ad_mark"), ClickAreaType.TYPE_ADMARK);

        this.closeView = (ImageView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_view_close"));
        this.nextView = (ImageView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_banner_ad_next"), ClickAreaType.TYPE_FORWARD);
        this.elementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this.layout, ResourceUtils.getViewId("mimo_template_five_elements"), ClickAreaType.TYPE_OTHER);

        bindClick(this.summary, getBannerViewClickListener());
        bindClick(this.downloadView, getBannerViewClickListener());

        bindClick(this.bannerRoot, getBannerViewClickListener());

        bindClick(this.adMark, getBannerViewClickListener());
        bindClick(this.nextView, getBannerViewClickListener());
        // Close reports onClose rather than an item click.
        bindClick(this.closeView, new OnClickListener() {
            public void onClick(View v) {
                if (TemplateBannerAdView.this.viewListener != null) {
                    TemplateBannerAdView.this.viewListener.onClose();
                }
            }
        });

        // The button shows the ad's banner text.
        if (this.downloadView != null) {
            this.downloadView.setText(this.adInfo.getBannerText());
        }
        if (this.adMark != null) {
            // Uses the spannable form of the ad mark, not the plain text.
            this.adMark.setText(this.adInfo.getAdMarkSpannable());
        }
        if (this.summary != null) {
            this.summary.setText(this.adInfo.getSummary());
        }
        // Colour and shadow come from the template type, and the texts from the ad's app name,
        // developer, version, privacy and permission fields.
        if (this.elementsView != null) {
            this.elementsView.setTextColor(this.templateType.getFiveElementsTextColor());
            this.elementsView.setData(this.adInfo.getAppName(), this.adInfo.getAppDeveloper(), this.adInfo.getAppVersion(), this.adInfo.getAppPrivacy(), this.adInfo.getAppPermission(), true, this.templateType.isFiveElementsHasShadowLayer());
            // Both links pass their URL to openWebActivity, which ignores empty ones.
            this.elementsView.setOnItemClickListener(new MimoTemplateFiveElementsView.OnItemClickListener() {
                public void onPrivacyClick(View view, String url) {
                    TemplateBannerAdView.this.openWebActivity(url);
                }

                public void onPermissionClick(View view, String url) {
                    TemplateBannerAdView.this.openWebActivity(url);
                }
            });
        }
    }

    public ViewGroup getBannerRoot() {
        return this.bannerRoot;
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

    public TextView getDownLoadView() {
        return this.downloadView;
    }

    /**
     * Records gestures the same way as BannerAdView: a fresh TouchInfo on down, coordinates
     * and size on up, and the screen position only for a tap. Dispatch is
     * left to FrameLayout, so clicks still reach the children.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.downTime = System.currentTimeMillis();
            // Replaced on each down, so click listeners read the gesture that led to them.
            this.touchInfo = new TouchInfo();
            this.touchInfo.downX = (int) event.getX();
            this.touchInfo.downY = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.touchInfo.upX = (int) event.getX();
            this.touchInfo.upY = (int) event.getY();
            this.touchInfo.width = getWidth();
            // Size is recorded on every up, tap or not.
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

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * onFailed fires when the image path is empty, and onSuccess after setImage posts its work.
     * onItemClick carries the current gesture, and onClose reports the close button.
     */
    public interface ViewListener {
        void onFailed();

        void onItemClick(View view, TouchInfo touchInfo);

        void onSuccess(TemplateBannerAdView templateBannerAdView);

        void onClose();
    }

}
