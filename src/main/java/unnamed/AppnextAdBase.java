package unnamed;

import com.appnext.core.AppnextError;

abstract class AppnextAdBase<T, Z> extends CallbackDispatcher {

	final AppnextError timeoutError = new AppnextError("Custom Ad request timed out.");
	final AppnextError emptyPlacementError = new AppnextError("Placement ID cannot be empty");

	@Override
	public void reset() {
		// Flushes pending callbacks before close handling, in the same order as AdLoaderBase.
		flush();
		onClosed();
	}
}
