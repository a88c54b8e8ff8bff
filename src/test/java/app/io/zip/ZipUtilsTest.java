/*
 * Checks that ZipUtils.unzip writes an archive's entries under a target folder and returns false
 * when an entry's path would land outside it. The zip helper builds an in-memory archive, and the
 * single test feeds such archives to unzip against a temporary folder, then looks at which files
 * exist on disk.
 */
package app.io.zip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest
{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	/**
	 * Builds an archive in memory where each entry holds its own name as bytes, so every entry has
	 * non-empty content.
	 */
	static ByteArrayInputStream zip(String... names) throws Exception
	{
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		// The try-with-resources closes the ZipOutputStream before toByteArray runs, and closing
		// writes the end of the archive, so the returned stream holds a complete archive.
		try(ZipOutputStream out=new ZipOutputStream(bytes))
		{
			for(String name: names)
			{
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes());
				out.closeEntry();
			}
		}
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	@Test
	public void entriesOutsideTheTargetAreRefused() throws Exception
	{
		File target=new File(tmp.getRoot(), "out");
		assertTrue(ZipUtils.unzip(zip("dir/a.txt", "b.txt"), target));
		assertTrue(new File(target, "dir/a.txt").isFile());

		// The valid entry comes before the escaping one, and c.txt is still written, so entries
		// before a refused one are kept while the call as a whole reports false.
		assertFalse(ZipUtils.unzip(zip("c.txt", "../evil.txt"), target));
		assertTrue(new File(target, "c.txt").isFile());
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		// a sibling whose name starts with the target's
		assertFalse(ZipUtils.unzip(zip("../out2/x.txt"), target));
		assertFalse(new File(tmp.getRoot(), "out2/x.txt").exists());
	}
}
