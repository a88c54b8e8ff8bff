/*
 * Syncs an archive URL through a RenderContext. When the sync reports a local path, target gets a
 * file URL inside that path and archive gets the path itself.
 */
package app.config;

import app.media.cache.ArchiveFormat;
import app.media.cache.CacheEntry;
import app.media.cache.RenderContext;
import app.media.cache.SyncMode;

class BindTask implements Runnable {
	final String url;
	final RenderContext context;
	final String suffix;
	final CacheEntry target;
	final CacheEntry archive;
	String current;
	
	BindTask(final ConfigNode owner, 
		final String url, final RenderContext context, 
		final String suffix, final CacheEntry target, 
		final CacheEntry archive) {
		this.url = url;   		
		this.context = context;
		this.suffix = suffix;
		this.target = target;
		this.archive = archive;
		current = url;
	}

	@Override
	public void run() {
		// The wrapper's setLocalPath captures the local path in current; if sync never calls it,
		// current still equals url and nothing is updated.
		context.sync(new CacheEntry() {							
			@Override
			public String getUrl() {
				return url;
			}
			@Override
			public String getName() {
				return current;
			}
			@Override
			public void setLocalPath(String localPath) {
				current = localPath;
			}
		}, SyncMode.SYNC_OPTIONAL, ArchiveFormat.ZIP);
		if(!url.equals(current)) {
			String absurl = "file://" + current 
					+ "/" + suffix;
			target.setLocalPath(absurl);
			archive.setLocalPath(current);
		}
	}	
	
}
