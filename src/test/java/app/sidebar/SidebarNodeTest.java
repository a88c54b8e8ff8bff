/*
 * Builds the sidebar tree from the catalogue archive under stubs/content-server/en, parsed with
 * PlistConfig, and checks its shape by child titles. titles lists a node's child titles in order,
 * and child picks the first child with a given title. The tests cover the tab layout, findPath, a
 * hidden root that shows its wrapped chapter, and the default child of an autoplay chapter.
 */
package app.sidebar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.access.Logger;
import app.config.PlistConfig;
import app.data.media.Chapter;
import app.info.chapters.ChaptersRootHome;
import app.media.items.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sidebar tree over the stand-in catalogue (stubs/content-server/en). */
@RunWith(RobolectricTestRunner.class)
public class SidebarNodeTest
{
	private static SidebarNode tree() throws Exception
	{
		try(InputStream in=new FileInputStream("stubs/content-server/en/struktur.xml.zip"))
		{
			Logger.detectLanguage(); // as the app does before it parses the catalogue
			return new SidebarNode(PlistConfig.parse(in).getRootTab());
		}
	}

	private static List<String> titles(SidebarNode node)
	{
		List<String> out=new ArrayList<>();
		for(SidebarNode child: node.getChildren()){out.add(child.getTitle());}
		return out;
	}

	private static SidebarNode child(SidebarNode node, String title)
	{
		// indexOf gives -1 for a missing title, so get throws and the test fails at the lookup.
		return node.getChildren().get(titles(node).indexOf(title));
	}

	@Test
	public void tabsAreListedUnderTheHomeTab() throws Exception
	{
		SidebarNode root=tree();
		assertTrue(root.getSource() instanceof ChaptersRootHome);
		assertEquals(Arrays.asList("Products", "Service", "About"), titles(root));
		assertEquals(Arrays.asList("Overview", "Videos", "Images", "Documents"), titles(child(root, "Products")));
		SidebarNode documents=child(child(root, "Products"), "Documents");
		// Under Products › Documents, each of the two media groups becomes one node.
		assertEquals("two media groups give one node each", Arrays.asList("Documents", "Office files"), titles(documents));
		assertTrue(child(documents, "Office files").getSource() instanceof Media);
		SidebarNode video2=child(child(child(root, "Products"), "Videos"), "Video 2");
		// findPath returns the nodes from the root down to the node whose source matches, both
		// ends included.
		assertEquals(Arrays.asList(root, child(root, "Products"), child(child(root, "Products"), "Videos"), video2),
				root.findPath(video2.getSource()));
	}

	@Test
	public void hiddenRootShowsItsWrappedChapter() throws Exception
	{
		SidebarNode about=child(tree(), "About");
		// About's source is a hidden page. Its display source is the wrapped Chapter, which has
		// the title and content, while the node itself has no sub-items.
		assertTrue(((app.info.chapters.base.PageBase)about.getSource()).isHidden());
		assertTrue(about.getDisplaySource() instanceof Chapter);
		assertEquals("About", about.getDisplaySource().getTitle());
		assertTrue(about.getDisplaySource().hasContent());
		assertFalse("the wrapped chapter's children are the tab's: none here", about.hasSubItems());
	}

	@Test
	public void autoplayChapterOpensItsFirstMediaItem() throws Exception
	{
		SidebarNode products=child(tree(), "Products");
		SidebarNode videos=child(products, "Videos");
		// The default child of Videos is its first video. Overview has no default child, and Video
		// 1 is a leaf.
		assertEquals(child(videos, "Video 1"), videos.getDefaultChild());
		assertNull(child(products, "Overview").getDefaultChild());
		assertTrue(child(videos, "Video 1").isLeaf());
	}
}
