/*
 * Adapts a client AdListener to the dispatcher it extends. Load success and failure are wrapped as
 * Callback objects and handed to postSuccess or postFailure, whose dispatch skips the client when
 * the canceled flag is set. Impression, click, open, close and leave events go straight to the
 * client. Closing runs onClosed before the client hears of it, and reset flushes pending callbacks
 * before the same close handling.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;

abstract class AdLoaderBase<T> extends CallbackDispatcher {

	/**
	 * Client listener, null until setAdListenerInternal is called; every forward checks it for
	 * null.
	 */
	private AdListener listener;

	final AdListener adListener = new Listener();

	class Listener extends AdListener {

		@Override
		public void onAdLoaded() {
			postSuccess(new Callback<Object>() {

				@Override
				protected void dispatch(boolean canceled) {
					if (null != listener && !canceled) {
						listener.onAdLoaded();
					}
				}
			});
		}

		@Override
		public void onAdFailedToLoad(final int errorCode) {
			postFailure(new Callback<Integer>(errorCode) {

				@Override
				protected void dispatch(boolean canceled) {
					if (null != listener && !canceled) {
						listener.onAdFailedToLoad(value);
					}
				}
			});
		}

		@Override
		public void onAdImpression() {
			if (null != listener) {
				listener.onAdImpression();
			}
		}

		@Override
		public void onAdClicked() {
			if (null != listener) {
				listener.onAdClicked();
			}
		}

		@Override
		public void onAdClosed() {
			onClosed();

			if (null != listener) {
				listener.onAdClosed();
			}
		}

		@Override
		public void onAdLeftApplication() {
			if (null != listener) {
				listener.onAdLeftApplication();
			}
		}

		@Override
		public void onAdOpened() {
			if (null != listener) {
				listener.onAdOpened();
			}
		}
	}

	protected void setAdListenerInternal(AdListener adListener) {
		listener = adListener;
	}

	@Override
	public void reset() {
		flush();
		onClosed();
	}

	@Override
	protected void onTimeout() {
		// 9001 is sent only if nothing has loaded; unlike AdRewardedController, the listener stays
		// set afterwards.
		super.onTimeout();

		if (null != listener && !isLoaded()) {
			// custom error code for a timed out request
			listener.onAdFailedToLoad(9001);
		}
	}
}
