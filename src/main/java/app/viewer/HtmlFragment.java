/*
 * Renders an HTML snippet into a TextView through Html.fromHtml, after wrapping it in a styled
 * document. setHtml may be called before or after the view exists, and refreshText draws only when
 * both the view and the text are present.
 */
package app.viewer;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.content.viewer.R;
import app.media.pager.SourceFragment;

public class HtmlFragment extends SourceFragment {

    private TextView textView;
    private String html;


    private void refreshText() {
        if (textView == null || html == null) return;
        textView.setText(Html.fromHtml(html));
    }

    /**
     * The stored value is the wrapped document, not the snippet that was passed in.
     */
    public void setHtml(String html) {
        this.html =
                "<html><body style=\"background-color:white;padding:30px;margin:0;font-family:helvetica;font-size:16px;\"><div style=\"\">" +
                        html +
                        "</div></body></html>";
        refreshText();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (html != null) outState.putString("html", html);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The restored string is already wrapped, so it is assigned directly; passing it through
        // setHtml would wrap it a second time.
        if (savedInstanceState != null) html = savedInstanceState.getString("html");

        textView = (TextView) inflater.inflate(R.layout.html_text, null);
        refreshText();
        return textView;
    }

}
