/*
 * Builds an item with a title and an id from a property-list dictionary, and registers its icon
 * for local caching when the item is attached to a render context. The constructor reads the
 * title, description, icon and id, from a nested "index" dictionary when asked to. When no id is
 * given, it makes one from the hash code. attach registers a cache entry. Its setLocalPath
 * replaces currentIcon, while icon keeps the source value. The tree methods (getChildrenOfType,
 * createPager, collectIds) have leaf defaults that container subclasses override.
 */
package app.info.base;

import app.access.Logger;
import app.config.BaseTab;
import app.config.ConfigNode.OwnerRef;
import app.config.DictHelper;
import app.config.PlistConfig;
import app.item.action.ItemAction;
import app.media.cache.ArchiveFormat;
import app.media.cache.CacheEntry;
import app.media.cache.RenderContext;
import app.media.cache.SyncMode;
import app.plist.PListDict;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseItem extends BaseTab implements TitledItem {

	@Override
	public BaseItem asItem() {
		return this;
	}

	protected BaseItem(PListDict dictionary, OwnerRef owner, BaseItem parent, String defaultTitle,
			boolean iconByResolution, boolean useIndex) {
		super();
		this.owner = owner;
		this.parent = parent;
		// With a null dictionary the item keeps only its owner and parent. Title, description,
		// icon and id stay null, so collectIds adds nothing.
		if (dictionary == null) {
			return;
		}

		// With useIndex, every later key is read from the nested "index" dictionary. A message
		// naming defaultTitle is passed for the case where that dictionary is missing.
		if (useIndex) {
			dictionary = DictHelper.getDictionaryOrFail(dictionary, "index", "No index for " + defaultTitle);
		}

		this.customTitle = DictHelper.hasNonEmptyString(dictionary, "title", Logger.getMediaLanguage());
		this.title = DictHelper.getLocalizedText(dictionary, "title", defaultTitle, Logger.getMediaLanguage());
		this.description = DictHelper.getLocalizedText(dictionary, "description", null, Logger.getMediaLanguage());
		String nonIcon = Logger.getNone();
		// With iconByResolution, the icon is chosen for the configured image quality. Both branches
		// default to Logger.getNone().
		this.icon = iconByResolution
			? DictHelper.getResolutionString(dictionary, "icon", nonIcon, Logger.getImageQuality())
			: DictHelper.getStringValue(dictionary, "icon", nonIcon);
		// currentIcon starts as the source icon and becomes the local path once the cache entry's
		// setLocalPath is called.
		this.currentIcon = this.icon;
		this.id = DictHelper.getStringValue(dictionary, "id", null);
		if (this.id == null) {
			// A generated id is "AUTO." followed by the hash code, for example "AUTO.12345", so it
			// is distinct only as far as hash codes differ.
			this.id = "AUTO." + hashCode();
		}
	}

	@Override
	public void attach(RenderContext ctx) {
		super.attach(ctx);
		// The entry reads the fields each time it is asked, so getName returns the local path once
		// one has been set.
		ctx.registerEntry(new CacheEntry() {
			@Override
			public String getName() {
				return currentIcon;
			}

			@Override
			public String getUrl() {
				return icon;
			}

			@Override
			public void setLocalPath(String localPath) {
				currentIcon = localPath;
			}
		}, SyncMode.SYNC_REQUIRED, ArchiveFormat.DEFAULT);
	}

	protected PlistConfig getDocumentContext() {
		return owner.getOwner();
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean hasContent() {
		return true;
	}

	public BaseItem getParent() {
		return parent;
	}

	public final String getId() {
		return id;
	}

	public String toString() {
		return super.toString() + "(id=" + id + "): '" + title + "'";
	}

	public ItemAction<?> createPager() {
		return null;
	}

	public <E extends BaseItem> List<E> getChildrenOfType(Class<E> cls) {
		return Collections.emptyList();
	}

	protected String localize(String key, String defaultTitle) {
		PlistConfig document = getDocumentContext();
		if (document == null) {
			// With no document context, the default text comes back marked with "*", so "Info"
			// becomes "Info*".
			return defaultTitle + "*";
		}
		return document.getBlockText(key, defaultTitle);
	}

	public void collectIds(Map<String, TitledItem> map) {
		// An item with a duplicate id replaces the earlier entry in the map.
		if (id != null) {
			map.put(id, this);
		}
	}

	public void setParent(BaseItem parent) {
		this.parent = parent;
	}

	public boolean isCustomTitle() {
		return customTitle;
	}

	public boolean isSameAs(TitledItem item) {
		// Compares identity, so two items built from equal dictionaries are still different.
		return this == item;
	}

	private boolean customTitle;
	private BaseItem parent;
	private final OwnerRef owner;
	protected String title;
	private String description;
	private String icon;
	private String currentIcon;
	private String id;
}
