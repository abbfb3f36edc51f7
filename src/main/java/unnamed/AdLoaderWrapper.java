/*
 * Builds a Google Mobile Ads AdLoader for native ad formats and reports its results through the
 * dispatcher that Builder inherits. As each client listener is set, Builder registers one of its
 * own callbacks on the AdLoader.Builder. Each native-ad callback posts the loaded ad as a success,
 * while loaderListener ignores the generic onAdLoaded and holds back failures during loading. The
 * AdLoader is built on the first load and reused until reset, so listeners belong before loading.
 * The outer wrapper only forwards state queries and load calls to its Builder.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoaderWrapper {

	private final Builder builder;

	/**
	 * Only Builder.build calls this, passing the Builder itself.
	 */
	private AdLoaderWrapper(Builder builder) {
		this.builder = builder;
	}

	/**
	 * False when there is no builder, otherwise the builder's own answer; the two queries below
	 * work the same way.
	 */
	public boolean isLoading() {
		return builder != null && builder.isLoading();
	}

	public boolean isCompleted() {
		return builder != null && builder.isCompleted();
	}

	public boolean isLoaded() {
		return builder != null && builder.isLoaded();
	}

	public void loadAd(AdRequest adRequest) {
		if (null != builder) {
			builder.loadAd(adRequest);
		} else {
			AdLog.error("AdRequest, AdLoader.Builder must not be null");
		}
	}

	public void loadAds(AdRequest adRequest, int size) {
		if (null != builder) {
			builder.loadAds(adRequest, size);
		} else {
			AdLog.error("AdRequest, AdLoader.Builder must not be null: " + size);
		}
	}

	public void loadAd(PublisherAdRequest adRequest) {

		if (null != builder) {
			builder.loadAd(adRequest);
		} else {
			AdLog.error("PublisherAdRequest, AdLoader.Builder must not be null");
		}
	}

	/**
	 * Serves both as the configuration builder and as the controller that loads, times out and
	 * resets the AdLoader.
	 */
	public static class Builder extends AdLoaderBase<AdLoader.Builder> {

		private final AdLoader.Builder adLoaderBuilder;
		private final String adUnitId;

		/**
		 * Built AdLoader and whether a build was attempted. built stays true even when build()
		 * gave null, so buildLoader does not retry until reset clears both.
		 */
		private AdLoader loader;
		private boolean built;

		/**
		 * Client callbacks, read when a posted callback dispatches rather than when it is posted.
		 */
		private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdListener;
		private NativeContentAd.OnContentAdLoadedListener contentAdListener;
		private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdListener;

		public Builder(Context context, String adUnitId) {
			this.adUnitId = adUnitId;
			adLoaderBuilder = new AdLoader.Builder(context, adUnitId);
		}

		@Deprecated
		public AdLoader.Builder getBuilder() {
			return adLoaderBuilder;
		}

		@Deprecated
		public String getAdUnitId() {
			return adUnitId;
		}

		@Deprecated
		@Override
		protected void onTimeout() {
			super.onTimeout();
		}

		@Override
		@Deprecated
		public boolean isLoaded() {
			return super.isLoaded();
		}

		@Override
		@Deprecated
		public boolean isLoading() {
			// Once an AdLoader exists, its own loading state wins; before the first build, the
			// inherited state is used.
			return null != loader ? loader.isLoading() : super.isLoading();
		}

		@Deprecated
		@Override
		public void reset() {
			super.reset();

			// Clearing both lets the next load build a fresh AdLoader from the same
			// AdLoader.Builder, which keeps the callbacks already registered on it.
			loader = null;
			built = false;
		}

		@Override
		@Deprecated
		protected final void setAdListenerInternal(AdListener adListener) {
			super.setAdListenerInternal(adListener);
		}

		public Builder setTimeout(long timeout) {
			// startTimer is called here, when the timeout is set, not at load time.
			startTimer(timeout);
			return this;
		}

		public Builder setAdListener(AdListener savedListener) {
			super.setAdListenerInternal(savedListener);
			// The client goes into the base class and the AdLoader.Builder gets loaderListener, so
			// every event passes through the base forwarding and loaderListener's filters.
			getBuilder().withAdListener(loaderListener);
			return this;
		}

		public Builder setUnifiedNativeAdListener(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdListener) {
			this.unifiedNativeAdListener = unifiedNativeAdListener;

			// Registers the internal callback, not the client's, so a loaded ad goes through
			// postSuccess and can be dropped as canceled; the two setters below work the same way.
			getBuilder().forUnifiedNativeAd(unifiedNativeAdCallback);
			return this;
		}

		@Deprecated
		public Builder setContentAdListener(NativeContentAd.OnContentAdLoadedListener contentAdListener) {
			this.contentAdListener = contentAdListener;

			getBuilder().forContentAd(contentAdCallback);
			return this;
		}

		@Deprecated
		public Builder setAppInstallAdListener(NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdListener) {
			this.appInstallAdListener = appInstallAdListener;

			getBuilder().forAppInstallAd(appInstallAdCallback);
			return this;
		}

		private AdLoader buildLoader() {
			if (!built) {
				built = true;
				loader = getBuilder().build();
			}
			return loader;
		}

		public AdLoaderWrapper build() {
			return new AdLoaderWrapper(this);
		}

		public void loadAd(AdRequest adRequest) {
			// TextUtils.isEmpty is true for null or zero length, so a missing id never reaches
			// buildLoader.
			if (TextUtils.isEmpty(getAdUnitId())) {
				// cancel runs before the failure is reported, and that failure still passes
				// loaderListener's isLoading check.
				cancel();
				// custom error code for a missing ad unit id
				loaderListener.onAdFailedToLoad(9002);
				return;
			}

			loader = buildLoader();
			if (null != loader) {
				loader.loadAd(adRequest);
				onRequested();
			} else {
				// A null AdLoader is reported with the SDK's internal error code.
				loaderListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			}
		}

		public void loadAds(AdRequest adRequest, int size) {
			if (TextUtils.isEmpty(getAdUnitId())) {
				cancel();
				// custom error code for a missing ad unit id
				loaderListener.onAdFailedToLoad(9002);
				return;
			}

			loader = buildLoader();
			if (null != loader) {
				// Sizes 1 to 5 request that many ads and any other size a single one: size 3 calls
				// loadAds(adRequest, 3), while 0 or 6 calls loadAd(adRequest).
				if (size <= 0 || size >= 6) {
					loader.loadAd(adRequest);
				} else {
					loader.loadAds(adRequest, size);
				}

				onRequested();
			} else {
				loaderListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			}
		}

		public void loadAd(PublisherAdRequest adRequest) {
			if (TextUtils.isEmpty(getAdUnitId())) {
				cancel();
				// custom error code for a missing ad unit id
				loaderListener.onAdFailedToLoad(9002);
				return;
			}

			loader = buildLoader();
			if (null != loader) {
				loader.loadAd(adRequest);
				onRequested();
			} else {
				loaderListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			}
		}

		/**
		 * onAdLoaded does nothing here, so a success is posted only by the format callbacks below,
		 * each carrying the loaded ad.
		 */
		final AdListener loaderListener = new Listener() {

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// failures are not reported while the loader is still loading
				if (!isLoading()) {
					super.onAdFailedToLoad(errorCode);
				}
			}
		};

		private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdCallback = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
				postSuccess(new Callback<UnifiedNativeAd>(unifiedNativeAd) {
					@Override
					protected void dispatch(boolean canceled) {
						if (null != unifiedNativeAdListener && !canceled) {
							unifiedNativeAdListener.onUnifiedNativeAdLoaded(value);
						}
					}
				});
			}
		};

		private final NativeContentAd.OnContentAdLoadedListener contentAdCallback = new NativeContentAd.OnContentAdLoadedListener() {

			@Override
			public void onContentAdLoaded(NativeContentAd nativeContentAd) {
				postSuccess(new Callback<NativeContentAd>(nativeContentAd) {
					@Override
					protected void dispatch(boolean canceled) {
						if (null != contentAdListener && !canceled) {
							contentAdListener.onContentAdLoaded(value);
						}
					}
				});
			}
		};

		private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdCallback = new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
				postSuccess(new Callback<NativeAppInstallAd>(nativeAppInstallAd) {
					@Override
					protected void dispatch(boolean canceled) {
						if (null != appInstallAdListener && !canceled) {
							appInstallAdListener.onAppInstallAdLoaded(value);
						}
					}
				});
			}
		};
	}
}
