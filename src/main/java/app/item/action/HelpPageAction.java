/*
 * Opens a MovieTitleFragment over all documents, under the documents tab title and with the
 * document MIME type, selects the dispatched document's page, and hands it to the sink.
 */
package app.item.action;

import android.content.Context;

import com.jalvotro.libbaf.application.ApplicationBase;

import app.content.viewer.R;
import app.media.items.Document;
import app.access.MimeTypes;
import app.movie.list.MovieTitleFragment;

import java.util.List;

public class HelpPageAction extends ItemAction<Document> {

    public HelpPageAction(List<Document> items) {
        super(items);
    }

    @Override
    protected boolean handle(Context context, Document item, FragmentSink sink) {
        // The tab title is read on every handle call, so it follows the current resources and
        // locale.
        String tab = ApplicationBase.getStringResource(R.string.documents_title);
        MovieTitleFragment fragment = new MovieTitleFragment();
        fragment.setItems(getItems(), tab, MimeTypes.getDocumentMimeType());
        // indexOf returns the first equal element, so if the list holds duplicates, the earliest
        // one is selected.
        fragment.selectPage(getItems().indexOf(item), false);
        sink.accept(fragment);
        return true;
    }
}
