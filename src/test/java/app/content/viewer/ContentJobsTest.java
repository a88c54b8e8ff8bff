package app.content.viewer;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import app.content.viewer.ui.common.fragment.TitledFragment;
import app.sidebar.SidebarNode;
import app.ui.main.MainActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ContentJobsTest extends AppRun
{
	/** Taps the row of the node titled so in the tree's top list, as a user would. */
	static void tap(MainActivity main, String title)
	{
		Fragment host=main.getSupportFragmentManager().findFragmentByTag("sidebar");
		TitledFragment tree=(TitledFragment)host.getChildFragmentManager().findFragmentByTag("BB_NAV_ROOT");
		ListView list=tree.getTopFragment().getView().findViewById(android.R.id.list);
		for(int i=0; i<list.getCount(); i++)
		{
			if(title.equals(((SidebarNode)list.getItemAtPosition(i)).getSource().getTitle()))
			{
				Fragment before=details(main);
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				waitFor("the details of "+title, ()->details(main)!=before);
				return;
			}
		}
		fail("no row "+title);
	}

	static Fragment details(MainActivity main)
	{
		return main.getSupportFragmentManager().findFragmentByTag("details");
	}

	static void up(MainActivity main)
	{
		main.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void explore2()
	{
		MainActivity main=follow(launch().get());
		for(String t: new String[]{"Products", "Videos", "^", "Images", "Image 1", "^", "Documents", "Documents", "Manual", "^", "Office files", "Letter", "^", "^", "^", "Service", "Links", "Links", "Link 2", "^", "Data sheets", "Data sheet", "^", "^", "Animations"})
		{
			if(t.equals("^")){up(main); print("up -> "+details(main)); continue;}
			try{tap(main, t);}catch(AssertionError e){print(t+" !! "+e.getMessage());}
			print(t+" -> "+details(main));
			print("   list: "+rows(main));
		}
	}

	static String rows(MainActivity main)
	{
		Fragment host=main.getSupportFragmentManager().findFragmentByTag("sidebar");
		TitledFragment tree=(TitledFragment)host.getChildFragmentManager().findFragmentByTag("BB_NAV_ROOT");
		ListView list=tree.getTopFragment().getView().findViewById(android.R.id.list);
		String r="";
		for(int i=0; i<list.getCount(); i++) r+=((SidebarNode)list.getItemAtPosition(i)).getSource().getTitle()+", ";
		return r;
	}

	@Test
	public void explore()
	{
		MainActivity main=follow(launch().get());
		print("details: "+details(main));
		for(String t: new String[]{"Products", "Overview", "Introduction", "Details"})
		{
			tap(main, t);
			print(t+" -> "+details(main));
		}
	}
}
