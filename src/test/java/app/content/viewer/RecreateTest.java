package app.content.viewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static app.content.viewer.DrawerTabsTest.openDrawer;
import static app.content.viewer.DrawerTabsTest.rows;
import static app.content.viewer.DrawerTabsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen recreated (rotation, "recreate" intent, data or theme change) shows the same tree. */
public class RecreateTest extends AppRun
{
	@Test
	public void recreatedMainScreenShowsTheSameTree()
	{
		ActivityController<ViewerMainActivity> c=Robolectric.buildActivity(ViewerMainActivity.class,
				shadowOf(launch().get()).getNextStartedActivity()).setup();
		openDrawer(c.get());
		tap(c.get(), "Products");
		assertEquals(Arrays.asList("Overview", "Videos", "Images", "Documents"), rows(c.get()));
		tap(c.get(), "Overview");
		print("details before: "+DrawerTabsTest.details(c.get())+" title "+c.get().getTitle());
		c.recreate();
		print("details after: "+DrawerTabsTest.details(c.get())+" title "+c.get().getTitle());
		c.recreate();
		DrawerTabsTest.idle();
		print("after recreate: "+rows(c.get()));
		tap(c.get(), "Products");
		assertEquals(Arrays.asList("Overview", "Videos", "Images", "Documents"), rows(c.get()));
	}
}
