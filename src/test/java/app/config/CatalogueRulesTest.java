/*
 * Tests catalogue rules by parsing small XML property lists built from string helpers. It covers
 * the localized and resolution fallbacks of DictHelper, the root that PlistConfig builds either
 * from tabs or from a default root, the home tab, and looking up nodes by path. The helpers nest:
 * chapters go inside a tab, tabs inside a catalogue, and the catalogue adds the system dict with
 * the app name and an infos entry that every test catalogue carries.
 */
package app.config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.access.Logger;
import app.data.media.Chapter;
import app.info.chapters.ChapterTab;
import app.info.chapters.ChaptersRoot;
import app.info.chapters.ChaptersRootHome;
import app.info.chapters.base.PageBase;
import app.media.items.MediaItem;
import app.plist.PListDict;
import app.plist.PListParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The catalogue rules the content jobs rest on: value fallbacks, root layouts and home tab, node paths. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest
{
	@Before
	public void deviceLanguage()
	{
		Logger.detectLanguage(); // each test's new settings give the device language, en
	}

	/**
	 * Wraps text as a language dict with only an English entry, which is the shape localized
	 * values take here.
	 */
	private static String en(String text)
	{
		return "<dict><key>en</key><string>"+text+"</string></dict>";
	}

	/**
	 * A tab has an index dict holding its title, plus an array of chapters. Passing two empty
	 * strings gives an untitled tab with no chapters.
	 */
	private static String tab(String title, String chapters)
	{
		return "<dict><key>index</key><dict><key>title</key>"+en(title)+"</dict><key>chapters</key><array>"+chapters+"</array></dict>";
	}

	private static String chapter(String title)
	{
		return "<dict><key>index</key><dict><key>title</key>"+en(title)+"</dict></dict>";
	}

	/**
	 * disabled is written as the string true or false. content adds a long description, which
	 * decides whether the home tab appears at all.
	 */
	private static String home(boolean disabled, boolean content)
	{
		return "<key>home</key><dict><key>title</key>"+en("Home")+(content ? "<key>description_long</key>"+en("Welcome") : "")
				+"<key>disabled</key><string>"+disabled+"</string></dict>";
	}

	/**
	 * A null names leaves the app dict empty. system is spliced inside the system dict after the
	 * app entry, and rest goes at top level after the system dict.
	 */
	private static PlistConfig catalogue(String names, String system, String rest)
	{
		String xml="<plist><dict><key>system</key><dict><key>app</key><dict>"+(names==null ? "" : "<key>name</key>"+names)+"</dict>"+system+"</dict>"+rest
				+"<key>infos</key><dict><key>index</key><dict><key>title</key>"+en("Infos")+"</dict></dict></dict></plist>";
		return PlistConfig.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static PlistConfig tabs(String system, String tabs)
	{
		return catalogue(en("App"), system, "<key>tabs</key><array>"+tabs+"</array>");
	}

	/**
	 * The cast to ChapterTab means this works only on a root built from several tabs.
	 */
	private static List<String> titles(PageBase root)
	{
		List<String> out=new ArrayList<>();
		for(PageBase tab: ((ChapterTab)root).getTabs()){out.add(tab.getTitle());}
		return out;
	}

	private static PListDict dict(String body) throws Exception
	{
		return PListParser.parse(new ByteArrayInputStream(("<plist><dict>"+body+"</dict></plist>").getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void valuesFallBackToEnglishThenDefaultAndToLowResolution() throws Exception
	{
		// Here t has en and de, only has just fr, bad is a plain string, low has only low_res, and
		// bg has a high_res entry in en and a low_res entry in de.
		PListDict d=dict("<key>t</key><dict><key>en</key><string>E</string><key>de</key><string>D</string></dict>"
				+"<key>only</key><dict><key>fr</key><string>F</string></dict><key>bad</key><string>x</string>"
				+"<key>low</key><dict><key>low_res</key><string>l.png</string></dict>"
				+"<key>bg</key><dict><key>high_res</key><dict><key>en</key><string>h.png</string></dict>"
				+"<key>low_res</key><dict><key>de</key><string>l.png</string></dict></dict>");
		assertEquals("D", DictHelper.getLocalizedText(d, "t", "x", "de"));
		// The language it is absent, so the en text is used.
		assertEquals("E", DictHelper.getLocalizedText(d, "t", "x", "it"));
		// Neither de nor en is present, so the default is returned even though fr exists.
		assertEquals("x", DictHelper.getLocalizedText(d, "only", "x", "de"));
		assertEquals("x", DictHelper.getLocalizedText(d, "missing", "x", "de"));
		// high_res is asked for but is absent, so low_res is read. With getResolutionString the
		// resolution values are plain strings, not language dicts.
		assertEquals("l.png", DictHelper.getResolutionString(d, "low", "x", "high_res"));
		assertEquals("x", DictHelper.getResolutionString(d, "missing", "x", "high_res"));
		assertEquals("h.png", DictHelper.getLocalizedStringWithResolution(d, "bg", "x", "high_res", "en", true));
		assertEquals("no high_res text in de: low_res", "l.png", DictHelper.getLocalizedStringWithResolution(d, "bg", "x", "high_res", "de", true));
		assertEquals("low_res lacks it: en of low_res, then the default", "x", DictHelper.getLocalizedStringWithResolution(d, "bg", "x", "high_res", "it", true));
		try
		{
			// high_res holds an en text, yet this call does not fall back to it for de; with no
			// low_res it throws.
			DictHelper.getLocalizedString(dict("<key>hi</key><dict><key>high_res</key><dict><key>en</key><string>h.png</string></dict></dict>"), "hi", "x", "high_res", "de");
			fail("no text in de and no low_res");
		}
		catch(PlistException e)
		{
			assertEquals("No usable resolution found for key 'hi'.", e.getMessage());
		}
		try
		{
			DictHelper.getLocalizedText(d, "bad", "x", "en");
			fail("a string where a language dict belongs");
		}
		catch(PlistException e)
		{
			// The error can be located in d, the dict that holds the bad value.
			assertTrue(e.locate(d));
		}
	}

	@Test
	public void tabsOrDefaultRootAndTheHomeTab()
	{
		// The third tab has no title and no chapters.
		String two=tab("One", chapter("A"))+tab("Two", chapter("B"))+tab("", "");
		assertEquals("an empty untitled tab is dropped; home first", List.of("Home", "One", "Two"), titles(tabs(home(false, true), two).getRootTab()));
		// The home tab is a ChaptersRootHome placed before the catalogue's own tabs.
		assertTrue(((ChapterTab)tabs(home(false, true), two).getRootTab()).getTabs().get(0) instanceof ChaptersRootHome);
		// A disabled home is left out even though it has content.
		assertEquals(List.of("One", "Two"), titles(tabs(home(true, true), two).getRootTab()));
		assertEquals("a home without content is left out", List.of("One", "Two"), titles(tabs(home(false, false), two).getRootTab()));
		// With one tab the root is that tab itself, a ChaptersRoot rather than a ChapterTab, so
		// titles cannot be used on it.
		PageBase single=tabs("", tab("One", chapter("A")+chapter("C"))).getRootTab();
		assertEquals("one tab is the root itself", 2, ((ChaptersRoot)single).getChapters().size());

		// In place of a tabs array, a root dict with a default tab supplies the root directly.
		PlistConfig root=catalogue(en("App"), "", "<key>root</key><dict><key>default</key>"+tab("Solo", chapter("A"))+"</dict>");
		assertEquals("Solo", root.getRootTab().getTitle());
		assertEquals("A", ((ChaptersRoot)root.getRootTab()).getChapters().get(0).getTitle());

		try
		{
			// An empty tabs array with no root dict is rejected.
			tabs("", "");
			fail("no tabs");
		}
		catch(PlistException e)
		{
			assertEquals("No tabs found (zero).", e.getMessage());
		}
		assertEquals("the app's name is optional", "One", catalogue(null, "", "<key>tabs</key><array>"+tab("One", chapter("A"))+"</array>").getRootTab().getTitle());
		// a catalogue without the device language reads its first language
		catalogue("<dict><key>de</key><string>App</string></dict>", "", "<key>tabs</key><array>"
				+"<dict><key>index</key><dict><key>title</key><dict><key>de</key><string>Eins</string></dict></dict></dict></array>");
		// Parsing alone sets this shared language, and it stays at de after the test.
		assertEquals("de", Logger.getMediaLanguage());
	}

	@Test
	public void pathsResolveByIdentityAndPositionAcrossChildGroups()
	{
		// Chapter B holds two links under media; chapter A has no media.
		PlistConfig config=tabs("", tab("One", chapter("A")+"<dict><key>index</key><dict><key>title</key>"+en("B")
				+"</dict><key>media</key><dict><key>links</key><array><dict><key>url</key>"+en("http://a")+"</dict>"
				+"<dict><key>url</key>"+en("http://b")+"</dict></array></dict></dict>"));
		ChaptersRoot root=(ChaptersRoot)config.getRootTab();
		Chapter b=root.getChapters().get(1);
		MediaItem second=b.getMediaItems().get(1);
		// A path is a list of segments joined by slashes. Each segment is the node's hash in hex,
		// a hash sign, and the node's position; here the catalogue sits at position 0 and the root
		// tab at position 1.
		String head=Integer.toHexString(config.hashCode())+"#0/"+Integer.toHexString(root.hashCode())+"#1/";
		// B is the second chapter and takes position 2, so chapter positions count from 1.
		assertSame(b, config.findByPath(head+Integer.toHexString(b.hashCode())+"#2"));
		assertSame("no sub-chapters: position 2 is the second media item", second,
				config.findByPath(head+Integer.toHexString(b.hashCode())+"#2/"+Integer.toHexString(second.hashCode())+"#2"));
		// Position 1 belongs to A, so B's hash does not match there, and the lookup gives null
		// rather than an exception.
		assertNull("another node at that position", config.findByPath(head+Integer.toHexString(b.hashCode())+"#1"));
		assertNull("a path that does not name the catalogue", root.findByPath(Integer.toHexString(config.hashCode())+"#0"));
		// C holds one sub-chapter, X, and one link, so both child groups are present.
		PlistConfig nested=tabs("", tab("One", "<dict><key>index</key><dict><key>title</key>"+en("C")+"</dict><key>chapters</key><array>"
				+chapter("X")+"</array><key>media</key><dict><key>links</key><array><dict><key>url</key>"+en("http://a")+"</dict></array></dict></dict>"));
		Chapter c=((ChaptersRoot)nested.getRootTab()).getChapters().get(0);
		assertNull("position 1 of C is its sub-chapter, not its link", nested.findByPath(Integer.toHexString(nested.hashCode())+"#0/"
				+Integer.toHexString(nested.getRootTab().hashCode())+"#1/"+Integer.toHexString(c.hashCode())+"#1/"
				+Integer.toHexString(c.getMediaItems().get(0).hashCode())+"#1"));
		try
		{
			// The trailing segment 2 has no hash and position pair, so the lookup throws
			// PathException instead of returning null.
			config.findByPath("1f#1/2");
			fail("odd path");
		}
		catch(BaseTab.PathException e)
		{
			assertTrue(e.getMessage().startsWith("malformed path"));
		}
	}
}
