/*
 * Picks one viewer fragment for a web content item, trying a fixed priority: website link, then
 * long HTML description, then background image, then an empty result for items under a hidden
 * page. In each case the fragment is given to the sink before its content is set. handle returns
 * false only when none of these apply, so dispatch reports the item as unhandled.
 */
package app.item.action;

import android.content.Context;

import app.info.base.BaseItem;
import app.info.base.WebContentItem;
import app.info.chapters.base.PageBase;
import app.media.cache.Downloader;
import app.viewer.HtmlFragment;
import app.viewer.ImageFragment;
import app.viewer.ZoomableWebFragment;

import java.util.Collections;
import java.util.List;

public class MediaAction extends ItemAction<WebContentItem> {

    public MediaAction(List<? extends WebContentItem> items) {
        // The list is wrapped read-only, which also lets the constructor accept a list of any
        // WebContentItem subtype.
        super(Collections.unmodifiableList(items));
    }

    @Override
    protected boolean handle(Context context, WebContentItem item, FragmentSink sink) {
        if (item.hasWebsite()) {
            ZoomableWebFragment fragment = new ZoomableWebFragment();
            fragment.setSourceId(item.getId());
            sink.accept(fragment);
            fragment.loadLink(item.getCurrentWebsite());
            return true;
        } else if (item.hasDescriptionLong()) {
            HtmlFragment fragment = new HtmlFragment();
            fragment.setSourceId(item.getId());
            sink.accept(fragment);
            fragment.setHtml(item.getDescriptionLong());
            return true;
        } else if (item.hasBackground()) {
            ImageFragment fragment = new ImageFragment();
            fragment.setSourceId(item.getId());
            sink.accept(fragment);
            // A changed background is used directly as the image path. Otherwise it is downloaded
            // first, and the path is set in the callback only on success, after the sink already
            // holds the fragment.
            if (item.isBackgroundChanged()) {
                fragment.setImagePath(item.getBackground());
            } else {
                new Downloader(new Downloader.DownloadListener() {
                    @Override
                    public void onDownloaded(boolean success, String fullPath) {
                        if (!success) {
                            return;
                        }
                        fragment.setImagePath(fullPath);
                    }
                }).download(context, item, item.getBackground());
            }
            return true;
        } else if (isHiddenPage(item)) {
            sink.accept(null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the item's parent is a PageBase marked hidden; a null item or any
     * other parent gives false.
     */
    protected boolean isHiddenPage(BaseItem item) {
        if (item == null) {
            return false;
        }
        BaseItem parent = item.getParent();
        if (parent instanceof PageBase) {
            return ((PageBase)parent).isHidden();
        } else {
            return false;
        }
    }
}
