/*
 * Controls the rewarded video ad from MobileAds.getRewardedVideoAdInstance and passes its events
 * to one client RewardedVideoAdListener. setListener stores the client and installs
 * internalListener on the ad. Load success and failure from the ad are posted through the
 * inherited dispatcher with a canceled flag, while open, start, reward, completion, close and
 * leave events are forwarded directly. Loaded state comes from the ad itself, and destroy resets
 * the dispatcher before destroying the ad.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class AdRewardedController extends AdLoaderBase<RewardedVideoAd> {

	private final Context context;
	private final String adUnitId;

	private final RewardedVideoAd rewardedVideoAd;

	/**
	 * Client listener, separate from the base class's AdListener; set by setListener and cleared
	 * after a timeout.
	 */
	private RewardedVideoAdListener listener;

	public AdRewardedController(Context context, String adUnitId) {
		this.context = context;
		this.adUnitId = adUnitId;

		// Fetched once per controller and reached by every method through getRewardedVideoAd.
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
	}

	public RewardedVideoAd getRewardedVideoAd() {
		return rewardedVideoAd;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	@Override
	@Deprecated
	protected void setAdListenerInternal(AdListener listener) {
		// Fails on every call; the listener is set with setListener instead.
		throw new IllegalStateException("This method is @Deprecated. It is replaced by method withAdListener(...)");
	}

	/**
	 * Delegates to the ad, so onTimeout checks the ad's own loaded state.
	 */
	@Override
	public boolean isLoaded() {
		return getRewardedVideoAd().isLoaded();
	}

	@Deprecated
	public void pause() {
		pause(context);
	}

	public void pause(Context context) {
		getRewardedVideoAd().pause(context);
	}

	@Deprecated
	public void resume() {
		resume(context);
	}

	public void resume(Context context) {
		getRewardedVideoAd().resume(context);
	}
	
	/**
	 * Ends in destroy with the constructor's context, so a reset also destroys the ad.
	 */
	@Deprecated
	@Override
	public void reset() {
		destroy(context);
	}

	public void destroy(Context context) {
		// Pending callbacks are flushed and close handling runs before the ad itself is destroyed.
		super.reset();
		getRewardedVideoAd().destroy(context);
	}

	public void show() {
		getRewardedVideoAd().show();
	}

	/**
	 * Until this runs, the ad has no listener from this controller, so none of its events are
	 * forwarded.
	 */
	public void setListener(RewardedVideoAdListener adListener) {
		listener = adListener;

		getRewardedVideoAd().setRewardedVideoAdListener(internalListener);
	}

	public void loadAd(AdRequest request) {
		// A null or zero-length ad unit id skips the ad: the request is canceled and failure 9002
		// is posted through the inherited adListener.
		if (TextUtils.isEmpty(getAdUnitId())) {
			cancel();
			// custom error code for a missing ad unit id
			adListener.onAdFailedToLoad(9002);
			return;
		}

		getRewardedVideoAd().loadAd(getAdUnitId(), request);
		onRequested();
	}

	public void loadAd(PublisherAdRequest request) {
		getRewardedVideoAd().loadAd(getAdUnitId(), request);
		onRequested();
	}

	@Override
	protected void onTimeout() {
		super.onTimeout();

		// Only an unloaded request times out. The listener is then dropped, so a late load or any
		// later event is not forwarded until setListener is called again.
		if (null != listener && !isLoaded()) {
			// custom error code for a timed out request
			listener.onRewardedVideoAdFailedToLoad(9001);
			listener = null;
		}
	}

	/**
	 * Reads the listener field at each event, so clearing it in onTimeout silences every later
	 * event.
	 */
	private final RewardedVideoAdListener internalListener = new RewardedVideoAdListener() {

		@Override
		public void onRewardedVideoAdLoaded() {
			postSuccess(new Callback<Object>() {
	
				@Override
				protected void dispatch(boolean canceled) {
					if (null != listener && !canceled) {
						listener.onRewardedVideoAdLoaded();
					}
				}
			});
		}

		@Override
		public void onRewardedVideoAdOpened() {
			if (null != listener) {
				listener.onRewardedVideoAdOpened();
			}
		}

		@Override
		public void onRewardedVideoStarted() {
			if (null != listener) {
				listener.onRewardedVideoStarted();
			}
		}

		@Override
		public void onRewardedVideoAdClosed() {
			// Close handling runs before the client is told, as in AdLoaderBase.
			onClosed();

			if (null != listener) {
				listener.onRewardedVideoAdClosed();
			}
		}

		@Override
		public void onRewarded(RewardItem reward) {
			if (null != listener) {
				listener.onRewarded(reward);
			}
		}

		@Override
		public void onRewardedVideoAdLeftApplication() {
			if (null != listener) {
				listener.onRewardedVideoAdLeftApplication();
			}
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(final int errorCode) {
			// Failure codes are posted like successes, and dispatch drops them when canceled or
			// when no client is set.
			postFailure(new Callback<Integer>(errorCode) {
	
				@Override
				protected void dispatch(boolean canceled) {
					if (null != listener && !canceled) {
						listener.onRewardedVideoAdFailedToLoad(value);
					}
				}
			});
		}

		@Override
		public void onRewardedVideoCompleted() {
			if (null != listener) {
				listener.onRewardedVideoCompleted();
			}
		}
	};
}
