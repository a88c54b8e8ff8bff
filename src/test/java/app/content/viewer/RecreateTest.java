package app.content.viewer;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen recreated (rotation, a "recreate" intent after the data is reloaded) shows the same tree. */
public class RecreateTest extends AppRun
{
	private static final List<String> ROOT=Arrays.asList("Products", "Service", "About");

	@Test
	public void recreatedMainScreenKeepsItsPageAndShowsTheSameTree()
	{
		ActivityController<ViewerMainActivity> c=Robolectric.buildActivity(ViewerMainActivity.class,
				shadowOf(launch().get()).getNextStartedActivity()).setup();
		openDrawer(c.get());
		for(String row: new String[]{"Products", "Overview", "Introduction"}){tap(c.get(), row);}
		String page=((TextView)details(c.get()).getView()).getText().toString();
		c.recreate(); // a rotation: the tree's tab comes back from its saved path
		c.recreate(); // and is saved again
		idle();
		assertEquals("each tab once", 3, c.get().getSupportFragmentManager().findFragmentByTag("sidebar").getChildFragmentManager().getFragments().size());
		assertEquals("the page stays", page, ((TextView)details(c.get()).getView()).getText().toString());
		assertEquals("the tree starts again at its root", ROOT, rows(c.get()));
		tap(c.get(), "Products");
		assertEquals(Arrays.asList("Overview", "Videos", "Images", "Documents"), rows(c.get()));

		c.newIntent(shadowOf(launch().get()).getNextStartedActivity()); // the launch screen reloads the data, sends "recreate"
		idle();
		assertEquals(ROOT, rows(c.get()));

		// a web page keeps the page the user went on to when the screen resumes
		for(String row: new String[]{"Service", "Links", "Links"}){tap(c.get(), row);}
		WebView web=ContentJobsTest.pages(tap(c.get(), "Link 1")).get(0).getView().findViewById(R.id.web_view);
		web.loadUrl(SERVER+"/media/link2.html");
		c.pause().resume();
		idle();
		assertEquals(SERVER+"/media/link2.html", web.getUrl());
	}
}
