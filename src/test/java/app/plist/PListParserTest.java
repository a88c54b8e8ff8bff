/*
 * Tests PListParser.parse on short bodies wrapped in a <plist> element. The parse helper adds the
 * wrapper, and refused expects a PListException whose message contains the given text. The cases
 * show that dict, array, string and key elements are read, other value tags are refused, and the
 * top level must be a dict.
 */
package app.plist;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PListParserTest
{
	private static PListDict parse(String body) throws PListException
	{
		return PListParser.parse(new ByteArrayInputStream(("<plist>"+body+"</plist>").getBytes(StandardCharsets.UTF_8)));
	}

	private static void refused(String body, String reason)
	{
		try
		{
			parse(body);
			// fail throws AssertionError rather than PListException, so it escapes the catch below
			// and fails the test.
			fail("accepted: "+body);
		}
		catch(PListException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains(reason));
		}
	}

	@Test
	public void readsStringsDictsAndArraysOnly() throws Exception
	{
		// Key and string text are trimmed (" a " gives "a", "  x " gives "x"), and the array
		// counts both the string and the empty dict.
		PListDict root=parse("<dict><key> a </key><string>  x </string><key>list</key><array><string>1</string><dict/></array></dict>");
		assertEquals("x", ((PListString)root.get("a")).getValue());
		assertEquals(2, ((PListArray)root.get("list")).size());
		// An empty plist gives null rather than an exception.
		assertNull("no dict at the top", parse(""));

		refused("<dict><key>on</key><true/></dict>", "invalid tag: 'true'");
		refused("<dict><key>n</key><integer>1</integer></dict>", "invalid tag: 'integer'");
		// An empty key and a whitespace-only key fail with different messages.
		refused("<dict><key></key><string>x</string></dict>", "invalid key: empty");
		refused("<dict><key>  </key><string>x</string></dict>", "invalid key: invalid chars");
		refused("<dict><string>x</string></dict>", "missing key");
		// A key inside an array ends in a "sax error", as does a dict that is never closed.
		refused("<dict><key>a</key><array><key>b</key><string>x</string></array></dict>", "sax error");
		refused("<dict><key>a</key>", "sax error");
		refused("<array><string>x</string></array>", "top level is not a dict");
		refused("<string>x</string>", "top level is not a dict");
	}
}
