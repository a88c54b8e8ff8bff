/*
 * Opens an ItemTitleFragment over all office items, titled from the text_title string and typed by
 * the MIME type mapped from the dispatched item's file extension.
 */
package app.item.action;

import android.content.Context;

import com.jalvotro.libbaf.application.ApplicationBase;

import app.content.viewer.R;
import app.media.items.Office;
import app.access.MimeTypes;
import app.access.StringUtils;
import app.movie.list.ItemTitleFragment;

import java.util.List;

public class TextAction extends ItemAction<Office> {

    public TextAction(List<Office> items) {
        super(items);
    }

    @Override
    protected boolean handle(Context context, Office item, FragmentSink sink) {
        String path = item.getPath();
        // An item without a path is not handled, so dispatch returns false and no fragment reaches
        // the sink.
        if (path == null) {
            return false;
        }

        String extension = StringUtils.getFileExtension(path);
        // The MIME type is chosen by file extension. An extension with no mapping gets the default
        // type below.
        String mimeType = MimeTypes.getMimeTypes().get(extension);
        if (mimeType == null) {
            // fallback for files without known extension
            mimeType = MimeTypes.getDefaultMimeType();
        }
        String title = ApplicationBase.getStringResource(R.string.text_title);
        ItemTitleFragment fragment = new ItemTitleFragment();
        // The MIME type is taken from the dispatched item alone but is passed along with the whole
        // list.
        fragment.setItems(getItems(), title, mimeType);
        fragment.selectPage(getItems().indexOf(item), false);
        sink.accept(fragment);
        return true;
    }
}
