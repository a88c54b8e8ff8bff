/*
 * Extends the base item with web content. That is either a website with a zip archive, or, when
 * there is no website, a long description and a background image. The constructor reads these from
 * the same dictionary, or from its index, after the superclass has read the common fields. Each
 * field pair (website and currentWebsite, zip and currentZip, originalBackground and background)
 * keeps the source value and the local path that the cache callbacks write. attach registers the
 * background and, when there is a website, binds the website and zip entries together with the zip
 * HTML index. createPager builds a MediaAction over the parent's WebContentItem children.
 */
package app.info.base;

import app.access.Logger;
import app.config.ConfigNode.OwnerRef;
import app.config.DictHelper;
import app.item.action.ItemAction;
import app.item.action.MediaAction;
import app.media.cache.ArchiveFormat;
import app.media.cache.CacheEntry;
import app.media.cache.RenderContext;
import app.media.cache.SyncMode;
import app.plist.PListDict;

import java.util.Collections;
import java.util.List;

public abstract class WebContentItem extends BaseItem {

	protected WebContentItem(PListDict dictionary, OwnerRef owner, BaseItem parent, String defaultTitle,
			boolean iconByResolution, boolean useIndex) {
		super(dictionary, owner, parent, defaultTitle, iconByResolution, useIndex);
		if (dictionary == null) {
			return;
		}

		// When isSupported is false, every web field stays null, so hasContent and isExtra both
		// return false.
		if (!isSupported()) {
			return;
		}

		// The superclass's reassignment of its own parameter does not carry over here, so the
		// index is looked up again.
		if (useIndex) {
			dictionary = DictHelper.getDictionaryOrFail(dictionary, "index", "No index for " + defaultTitle);
		}

		this.website = DictHelper.getLocalizedText(dictionary, "website", null, Logger.getMediaLanguage());
		this.currentWebsite = this.website;

		// A website rules out the long description and the background, and always makes isExtra
		// true.
		if (hasWebsite()) {
			this.zip = DictHelper.getLocalizedText(dictionary, "zip", null, Logger.getMediaLanguage());
			this.currentZip = this.zip;
			this.zipHtmlIndex = DictHelper.getLocalizedText(dictionary, "zip_html_index", null, Logger.getMediaLanguage());
			this.hasExtra = true;
		} else {
			this.hasExtra = false;
			this.descriptionLong = DictHelper.getLocalizedText(dictionary, "description_long", null, Logger.getMediaLanguage());
			this.hasExtra |= hasDescriptionLong();

			// The localized background is tried first, then the plain one. A blank value such as "
			// " is then set to null, so hasBackground is false.
			this.background = DictHelper.getLocalizedStringWithResolution(dictionary, "background_localized", null, "high_res",
				Logger.getMediaLanguage(), true);
			if (this.background == null) {
				this.background = DictHelper.getResolutionString(dictionary, "background", null, "high_res");
			}

			if (this.background != null && this.background.trim().length() == 0) {
				this.background = null;
			}

			// originalBackground keeps the source value, while background is later replaced by the
			// local path. isBackgroundChanged compares the two.
			this.originalBackground = this.background;
			this.hasExtra |= this.originalBackground != null;
		}
	}

	@Override
	public ItemAction<?> createPager() {
		// With no parent, the pager holds only this item. Otherwise it holds the parent's
		// WebContentItem children, in the parent's order.
		List<WebContentItem> list = getParent() == null ? Collections.<WebContentItem> singletonList(this)
			: getParent().getChildrenOfType(WebContentItem.class);
		return new MediaAction(list);
	}

	@Override
	public void attach(RenderContext ctx) {
		super.attach(ctx);
		ctx.registerEntry(new CacheEntry() {
			@Override
			public String getName() {
				return WebContentItem.this.background;
			}

			@Override
			public String getUrl() {
				return WebContentItem.this.originalBackground;
			}

			@Override
			public void setLocalPath(String localPath) {
				WebContentItem.this.background = localPath;
			}
		}, SyncMode.SYNC_REQUIRED, ArchiveFormat.DEFAULT);
		// The check runs at attach time, so it tests currentWebsite as it stands then.
		if (hasWebsite()) {
			bindValue(ctx, new CacheEntry() {
				@Override
				public String getName() {
					return WebContentItem.this.currentWebsite;
				}

				@Override
				public String getUrl() {
					return WebContentItem.this.website;
				}

				@Override
				public void setLocalPath(String localPath) {
					WebContentItem.this.currentWebsite = localPath;
				}
			}, new CacheEntry() {
				@Override
				public String getName() {
					return WebContentItem.this.currentZip;
				}

				@Override
				public String getUrl() {
					return WebContentItem.this.zip;
				}

				@Override
				public void setLocalPath(String localPath) {
					WebContentItem.this.currentZip = localPath;
				}
			}, zipHtmlIndex);
		}
	}

	public boolean hasContent() {
		return hasWebsite() || hasBackground() || hasDescriptionLong();
	}

	public String getBackground() {
		return background;
	}

	public String getDescriptionLong() {
		return descriptionLong;
	}

	public String getCurrentWebsite() {
		return currentWebsite;
	}

	public boolean hasBackground() {
		return background != null;
	}

	public boolean isExtra() {
		return hasExtra;
	}

	public boolean hasDescriptionLong() {
		return descriptionLong != null && descriptionLong.length() > 0;
	}

	public boolean hasWebsite() {
		// Reads currentWebsite, so after caching it tests the local path, not the source value.
		return currentWebsite != null && currentWebsite.length() > 0;
	}

	public boolean isBackgroundChanged() {
		// With no background configured, this returns false. Otherwise it returns true once
		// setLocalPath has put a different path in background.
		if (originalBackground == null) {
			return false;
		}
		return !originalBackground.equals(background);
	}

	public boolean isSupported() {
		return true;
	}

	private String website;
	private String currentWebsite;

	private String zip;
	private String currentZip;

	private String zipHtmlIndex;

	private boolean hasExtra;
	private String descriptionLong;
	private String background;
	private String originalBackground;

}
