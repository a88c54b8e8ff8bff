/*
 * Base for config nodes: attach is an empty hook for subclasses, bindValue runs a BindTask when
 * the archive has a URL, and OwnerRef hands the owning PlistConfig to child nodes.
 */
package app.config;

import app.media.cache.CacheEntry;
import app.media.cache.RenderContext;

public abstract class ConfigNode extends DictHelper {

	protected ConfigNode() {
	}
	
	public void attach(RenderContext context) {
		
	}

	protected final void bindValue(final RenderContext context, 			
			final CacheEntry target, final CacheEntry archive, final String suffix) {
		String url = archive.getUrl();
		if(url != null && url.length() != 0) {
			// run() is called directly, so the task executes on the calling thread rather than a
			// new one.
			new BindTask(this, url, context, suffix, target, archive).run();
		}
	}

	public static class OwnerRef {
		private PlistConfig owner;
		
		OwnerRef(PlistConfig owner) {
			this.owner = owner;
		}

		public PlistConfig getOwner() {
			return owner;
		}
	}

}
