package app.media.items;

import app.access.Logger;
import app.config.ConfigNode.OwnerRef;
import app.info.base.BaseItem;
import app.media.cache.ArchiveFormat;
import app.media.cache.CacheEntry;
import app.media.cache.RenderContext;
import app.media.cache.SyncMode;
import app.plist.PListDict;

/**
 * An entry of a chapter's media. Each type reads its localized file or URL from the key it names,
 * and a file of a cached format is registered with the render context, which may replace it with a
 * local path.
 */
public abstract class MediaItem extends BaseItem {

	private final ArchiveFormat format;
	private String file;
	private String currentFile;

	protected MediaItem(PListDict dictionary, OwnerRef owner, BaseItem parent, String defaultTitle, String fileKey,
			ArchiveFormat format) {
		super(dictionary, owner, parent, defaultTitle, false, false);
		this.format = format;
		// Groups are built without a dictionary and have no file.
		if (dictionary == null) {
			return;
		}

		this.file = getLocalizedText(dictionary, fileKey, null, Logger.getMediaLanguage());
		this.currentFile = this.file;
	}

	@Override
	public void attach(RenderContext ctx) {
		super.attach(ctx);
		// Types without a format (web pages) are not cached.
		if (format == null) {
			return;
		}
		// file keeps the source, currentFile takes the local path.
		ctx.registerEntry(new CacheEntry() {
			@Override
			public String getName() {
				return MediaItem.this.currentFile;
			}

			@Override
			public String getUrl() {
				return MediaItem.this.file;
			}

			@Override
			public void setLocalPath(String localPath) {
				MediaItem.this.currentFile = localPath;
			}
		}, SyncMode.SYNC_OPTIONAL, format);
	}

	/**
	 * The local path once the file is cached, else its URL; null when the item names none.
	 */
	protected String getFile() {
		return currentFile;
	}

	protected boolean isFileChanged() {
		return file != null && !file.equals(currentFile);
	}

	/**
	 * The key of the group this type is listed under in a chapter's media, e.g. "videos".
	 */
	protected abstract String getGroupName();
}
