/*
 * Renders a splash ad into a host container and manages its lifetime. showAd checks the ad and its
 * cached image, then on the main thread inflates a template chosen from the host activity, fills
 * the image and text views, binds click, skip and info-link handlers, and starts a per-second
 * countdown label. showSplash fades the container in and arms a guard that dismisses the ad after
 * guardDelay. Every exit (click, skip, guard) goes through notifyAdViewDismiss, which fades out,
 * cancels the guard and tells the listener. release tears down the reporter, the views and the
 * guard.
 */
package ad.splash.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import ads.sdk.internal.shared.impl.feedback.AdFeedbackReporter;
import app.effect.ClickMaskView;
import ads.sdk.internal.shared.impl.store.AdFeedbackStore;
import ads.sdk.internal.shared.impl.support.ActivityStack;
import app.track.AdClickTracker;
import ads.sdk.internal.shared.impl.support.CountDownHelper;
import app.util.ActivityUtils;
import app.util.AppContext;
import app.util.Logger;
import app.util.MainThreadExecutor;
import app.util.ResourceUtils;
import sdk.ad.internal.core.impl.utils.TimeUtils;
import app.util.ViewUtils;
import ads.sdk.internal.shared.impl.util.stats.AdEventLogger;
import ads.sdk.internal.shared.impl.util.task.GuardedTask;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.ad.splash.SplashAdTemplateType;
import com.miui.zeus.mimo.sdk.ad.splash.view.SplashSkipCountDownView;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

public class SplashAdUiController {

	private static final String TAG = "SplashAdUIController";
	/**
	 * Fade-in and fade-out each last a quarter of TimeUtils.BASE_INTERVAL, and the guard waits
	 * five times that unit, so a fade is always much shorter than the automatic dismiss.
	 */
	public static final int fadeDuration = TimeUtils.BASE_INTERVAL / 4;
	public static final int guardDelay = TimeUtils.BASE_INTERVAL * 5;

	public BaseAdInfo adInfo;
	public ViewGroup container;

	public EventRecordRelativeLayout eventLayout;

	public SplashAdTemplateType templateType;
	public ClickMaskView clickMask;
	public SplashAd.SplashAdListener listener;

	/**
	 * Seconds shown on the skip view. The first tick runs one second after inflation and shows the
	 * value before decrementing it, so the label reads 5, 5, 4, 3, 2, 1, 0 and then stays at 0,
	 * because a negative value is reset to 0 before it is shown.
	 */
	public int countdown = 5;

	/**
	 * Set when rendering starts and passed to AdEventLogger as the start time of both the success
	 * and the failure load events.
	 */
	public long startTime;

	public CountDownHelper countDownHelper;

	public AdFeedbackStore<BaseAdInfo> feedbackStore;
	public AdFeedbackReporter<BaseAdInfo> feedbackReporter;

	public SplashAdUiController() {
		countDownHelper = new CountDownHelper();

		Context context = AppContext.getContext();
		// This store name is the same string later sent as the config extra to WebViewActivity in
		// showWebActivity.
		feedbackStore = new AdFeedbackStore<>(context, "mimosdk_adfeedback");
		feedbackReporter = new AdFeedbackReporter<>(context, feedbackStore);
	}

	/**
	 * Destroys the reporter, empties the container, stops the countdown and removes the pending
	 * guard so it cannot dismiss the ad afterwards; it neither animates nor calls the listener.
	 */
	public void release() {
		if (feedbackReporter != null) {
			feedbackReporter.destroy();
		}
		if (container != null) {
			container.removeAllViews();
		}
		countDownHelper.cancel();
		cancelTimeout();
	}

	/**
	 * Reuses one ClickMaskView across calls: a mask still running on an earlier view is stopped,
	 * then attached to the new view and restarted. A null view leaves the mask untouched.
	 */
	public final void attachClickMask(View attachView) {
		if (attachView != null) {
			if (clickMask != null && clickMask.isRunning()) {
				clickMask.stop();
			}

			if (clickMask == null) {
				clickMask = new ClickMaskView(false);
			}
			clickMask.attach(attachView);
			clickMask.start();
		}
	}

	public final void bindClickListener(View view, final View.OnClickListener listener) {
		if (view == null)
			return;
		view.setOnClickListener(listener);
	}

	public void showAd(final BaseAdInfo adInfo, final ViewGroup container,
					   final SplashAd.SplashAdListener listener) {
		Logger.debug(TAG, "showAd");
		this.listener = listener;
		// Validation runs on the calling thread and only the view work is posted to the main
		// thread. A failure here therefore reaches the listener synchronously, while render errors
		// arrive later from the posted task.
		if (adInfo != null && container != null) {
			final String imagePath = adInfo.getImgLocalPath();
			// An ad without a locally cached image fails with ERROR_3000 before the other fields
			// are stored, so notifyLoadFailed sees whatever adInfo an earlier call left, if any.
			if (TextUtils.isEmpty(imagePath)) {
				notifyLoadFailed(MimoAdError.ERROR_3000);
				return;
			}
			startTime = System.currentTimeMillis();

			// The template, and with it the layout inflated below, is chosen from the activity
			// that hosts the container.
			templateType = SplashAdTemplateType.typeOf(ActivityUtils.getActivity(container));
			this.container = container;
			this.adInfo = adInfo;
			adInfo.setLaunchActivity(ActivityStack.getInstance().getTopActivity());
			MainThreadExecutor.runOnUiThread(new Runnable() {
				public void run() {
					try {
						eventLayout = (EventRecordRelativeLayout) ViewUtils
								.inflate(SplashAdUiController.this.container.getContext(), templateType.getLayoutId());
						SplashAdUiController.this.container.addView(eventLayout);

						// Each lookup tags its view with a ClickAreaType, which
						// createClickListener reads back on a tap so the reporter can decide
						// whether and how to handle it. Any of these views may be missing from a
						// template, hence the null checks below.
						final ImageView background = (ImageView) ViewUtils
								.findView(eventLayout, ResourceUtils.getViewId("mimo_splash_background"),
										ClickAreaType.TYPE_PICTURE);
						TextView dsp = (TextView) ViewUtils
								.findView(eventLayout, ResourceUtils.getViewId("mimo_splash_dsp"),
										ClickAreaType.TYPE_ADMARK);
						TextView brand = (TextView) ViewUtils
								.findView(eventLayout, ResourceUtils.getViewId("mimo_splash_brand"),
										ClickAreaType.TYPE_BRAND);
						TextView summary = (TextView) ViewUtils
								.findView(eventLayout, ResourceUtils.getViewId("mimo_splash_summary"),
										ClickAreaType.TYPE_SUMMARY);
						final ViewGroup banner = (ViewGroup) ViewUtils
								.findView(eventLayout, ResourceUtils.getViewId("mimo_splash_banner_layout"),
										ClickAreaType.TYPE_OTHER);
						TextView download = (TextView) ViewUtils
								.findView(eventLayout, ResourceUtils.getViewId("mimo_splash_download_btn"),
										ClickAreaType.TYPE_BUTTON);
						MimoTemplateFiveElementsView fiveElements = (MimoTemplateFiveElementsView) ViewUtils
								.findView(eventLayout, ResourceUtils.getViewId("mimo_splash_five_elements"));

						final SplashSkipCountDownView skipView = (SplashSkipCountDownView) ViewUtils
								.findView(eventLayout, ResourceUtils.getViewId("mimo_splash_skip_count_down"),
										ClickAreaType.TYPE_COUNTDOWN);
						if (background != null) {
							Glide.with(SplashAdUiController.this.container.getContext())
									.load(imagePath)
									.into(background);
						}

						if (dsp != null) {
							dsp.setText(SplashAdUiController.this.adInfo.getAdMarkSpannable());
						}

						if (brand != null) {
							brand.setText(SplashAdUiController.this.adInfo.getTemplateAppName());
						}

						if (summary != null) {
							summary.setText(SplashAdUiController.this.adInfo.getSummary());
						}

						if (download != null) {
							download.setText(SplashAdUiController.this.adInfo.getButtonName());

							// Only the download button gets the click mask.
							attachClickMask(download);
						}
						if (skipView != null) {
							skipView.setCountDown(String.valueOf(countdown));
						}

						if (fiveElements != null) {
							BaseAdInfo info = SplashAdUiController.this.adInfo;
							fiveElements.setTextColor(Color.parseColor("#4DFFFFFF"));
							fiveElements.setData(null, info.getAppDeveloper(), info.getAppVersion(),
									info.getAppPrivacy(), info.getAppPermission(), true, true);
							// Shown only when the ad asks for app elements; both callbacks below
							// send their link to showWebActivity.
							fiveElements.setVisibility(info.isUseAppElements() ? View.VISIBLE : View.GONE);
							fiveElements.setOnItemClickListener(new MimoTemplateFiveElementsView.OnItemClickListener() {
								@Override
								public void onPrivacyClick(View view, String url) {
									showWebActivity(url);
								}

								@Override
								public void onPermissionClick(View view, String url) {
									showWebActivity(url);
								}
							});
						}

						bindClickListener(background, createClickListener());
						bindClickListener(dsp, createClickListener());
						bindClickListener(brand, createClickListener());
						bindClickListener(summary, createClickListener());
						bindClickListener(banner, createClickListener());
						bindClickListener(download, createClickListener());

						// Skipping records CLOSE rather than CLICK and never calls onAdClick.
						bindClickListener(skipView, new View.OnClickListener() {
							public void onClick(View v) {
								trackAdEvent(AdEvent.CLOSE);
								notifyAdViewDismiss();
							}
						});


						// The countdown only updates the label; ending the splash is left to the
						// guard armed in showSplash.
						countDownHelper.schedule(TimeUtils.BASE_INTERVAL, TimeUtils.BASE_INTERVAL, new Runnable() {
							@Override
							public void run() {
								if (countdown <= 0) {
									countdown = 0;
								}

								if (skipView != null) {
									skipView.setCountDown(String.valueOf(countdown));
								}

								countdown--;
							}
						});

						// Fading in also arms the guard. VIEW and onAdShow are reported only after
						// every view is bound; an exception anywhere above skips them and reports
						// ERROR_3001 and onAdRenderFailed instead.
						showSplash(SplashAdUiController.this.container);
						trackAdEvent(AdEvent.VIEW);
						notifyCreateViewSuccess();
					} catch (Exception e) {
						Logger.error(TAG, "showAd Exception:", e);
						notifyLoadFailed(MimoAdError.ERROR_3001);
						if (SplashAdUiController.this.listener != null) {
							SplashAdUiController.this.listener.onAdRenderFailed();
						}
					}
				}
			});
		} else {
			Logger
					.error(TAG, "adinfo is null = " + (adInfo == null) + ", container is null = " + (container == null));
			notifyLoadFailed(MimoAdError.ERROR_3001);
		}
	}

	public final void trackAdEvent(AdEvent event) {
		Logger.debug(TAG, "trackAdEvent ", event.name(), ",", event.value());
		if (event == AdEvent.CLICK) {
			// Click events carry the touch details recorded by eventLayout, so this path needs the
			// template to be inflated. That holds for clicks coming from its child views.
			feedbackStore.trackEvent(event, adInfo, eventLayout.getViewEventInfo());
		} else {
			feedbackStore.trackEvent(event, adInfo);
		}
	}

	public final void notifyLoadFailed(MimoAdError error) {
		Logger.error(TAG, "notifyLoadFailed error.code=" + error.ERROR_CODE + ",error.msg=" + error.ERROR_MSG);
		// No ad info is known yet when the request itself was invalid
		if (adInfo != null) {
			AdEventLogger.logEvent(adInfo.getUpId(), adInfo, "LOAD",
					"create_view_fail", startTime, "createViewFailed");
		}
		if (listener != null) {
			listener.onAdLoadFailed(error.ERROR_CODE, error.ERROR_MSG);
		}
	}

	public final void showWebActivity(String loadUrl) {
		try {
			if (!TextUtils.isEmpty(loadUrl)) {
				Activity activity;
				// Opens the page only for a non-empty URL and a container whose activity is still
				// running. Otherwise it returns silently, and any exception is logged rather than
				// thrown.
				if (container != null && (activity = ActivityUtils.getActivity(container)) != null
						&& !ActivityUtils.isFinishing(activity)) {
					// The ad is registered under its id, the same id sent as the extra, before the
					// activity starts.
					AdClickTracker.putAdInfo(adInfo.getId(), adInfo);
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", adInfo.getId());
					intent.putExtra("load_url", loadUrl);
					intent.putExtra("config", "mimosdk_adfeedback");
					activity.startActivity(intent);
					Logger.info(TAG, "startWebActivity");
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "showWebActivity", e);
		}
	}

	public final void dismissSplash() {
		Logger.debug(TAG, "dismissSplash");
		// Cancelling the guard first keeps it from firing a second dismiss while the fade-out
		// runs.
		cancelTimeout();
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(fadeDuration);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Views are cleared and the countdown timer stopped only after the fade ends, so
				// the ad stays visible while it fades.
				container.removeAllViews();
				container.setVisibility(View.GONE);
				countDownHelper.cancel();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		container.startAnimation(animation);
	}

	public final void showSplash(View view) {
		Logger.debug(TAG, "showSplash");
		scheduleTimeout();
		container.setVisibility(View.VISIBLE);
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(fadeDuration);
		view.startAnimation(animation);
	}

	public final View.OnClickListener createClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				ClickAreaType areaType = ViewUtils.getClickAreaType(v);
				// The reporter may reject a tap for its area type. A rejected tap is neither
				// tracked nor reported, and the ad stays on screen.
				if (!feedbackReporter.canHandleClick(adInfo, areaType)) {
					return;
				}
				Logger.debug(TAG, "onClick");
				trackAdEvent(AdEvent.CLICK);
				feedbackReporter.handleClick(adInfo, areaType);
				notifyAdClicked();
			}
		};
	}

	/**
	 * A click both reports onAdClick and closes the splash, so the listener sees onAdClick
	 * followed by onAdDismissed.
	 */
	public final void notifyAdClicked() {
		Logger.debug(TAG, "notifyAdClicked");
		if (listener != null) {
			listener.onAdClick();
		}
		notifyAdViewDismiss();
	}

	public final void notifyAdViewDismiss() {
		Logger.debug(TAG, "notifyAdViewDismiss");
		// This call only starts the fade-out, so onAdDismissed runs before the container is
		// actually hidden.
		dismissSplash();
		if (listener != null) {
			listener.onAdDismissed();
		}
	}

	public final void notifyCreateViewSuccess() {
		Logger.debug(TAG, "notifyCreateViewSuccess");
		AdEventLogger.logEvent(adInfo.getUpId(), adInfo, "LOAD",
				"load_success", startTime, "");

		if (listener != null) {
			listener.onAdShow();
		}
	}

	/**
	 * Posts to the shared main handler with timeoutRunnable as the token, so cancelTimeout
	 * removes exactly this post.
	 */
	public final void scheduleTimeout() {
		AppContext.getMainHandler().postDelayed(timeoutRunnable, guardDelay);
	}

	public final void cancelTimeout() {
		AppContext.getMainHandler().removeCallbacks(timeoutRunnable);
	}

	// Dismisses the splash on its own once the guard delay has passed.
	public Runnable timeoutRunnable = new GuardedTask(TAG, "Splash time guard exception:") {
		@Override
		public void execute() throws Exception {
			// Takes the same path as skip and click, so the listener gets onAdDismissed, but no
			// CLOSE event is tracked.
			notifyAdViewDismiss();
		}
	};
}
