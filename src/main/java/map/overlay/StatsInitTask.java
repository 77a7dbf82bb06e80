/*
 * Builds a stats upload config, fills in defaults only where the config left a value empty, and
 * submits it. Any Throwable is reported under fixed tags instead of escaping run, so a failure
 * here never reaches the executing thread.
 */
package map.overlay;

import android.content.Context;
import android.text.TextUtils;

public final class StatsInitTask implements Runnable {
	public final Context context;

	public StatsInitTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			StatsConfig statsConfig = util.core.SdkUtils.createConfig(null);
			util.core.SdkUtils.initConfig(context, statsConfig, "e", 1000, 300 * 1024, "2");

			// The upload rule is built as a chain of nested rules, used only when the config has
			// none.
			if (statsConfig.uploadRule == null) {
				statsConfig.uploadRule = new UploadRule(new ContextUploadRule(context, new ChainedUploadRule(new IntervalUploadRule(new DefaultUploadRule()))));
			}

			// This is set unconditionally, unlike the other fields: 3600000 ms is one hour.
			statsConfig.interval = 3600000;

			if (TextUtils.isEmpty(statsConfig.cacheKey)) {
				statsConfig.cacheKey = "cKey";
			}

			// This must come after the interval and cacheKey lines, because the writer is built
			// from both values. Its store is capped at 30 in a SizeLimitedStore wrapping a
			// FileStore.
			if (statsConfig.cacheWriter == null) {
				statsConfig.cacheWriter = new CacheWriter(context,
					statsConfig.interval,
					statsConfig.cacheKey,
					new SizeLimitedStore(30, statsConfig.storeName, new FileStore(context, false)));
			}

			util.core.SdkUtils.submit(statsConfig);
		} catch (Throwable e) {
			CrashReporter.report(e, "stm", "usd");
		}
	}
}
