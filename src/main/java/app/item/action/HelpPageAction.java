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
        // The tab title and the document language are read on every handle call, so they follow
        // the current resources and locale.
        String tab = ApplicationBase.getStringResource(R.string.documents_title);
        String language = MimeTypes.getDocumentMimeType();
        MovieTitleFragment fragment = new MovieTitleFragment();
        fragment.setItems(getItems(), tab, language);
        // The whole list is shown, opened at the first element equal to the item.
        fragment.selectPage(getItems().indexOf(item), false);
        sink.accept(fragment);
        return true;
    }
}
