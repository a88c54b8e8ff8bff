/*
 * Tests MediaDownloader against local HTTP servers. Result records the outcome of onFileDone or
 * onCancel, and fetch starts one download and waits through AppRun.waitFor until Result.done is
 * set. dropping starts a raw socket server that closes its first connections without a reply. The
 * tests check retries after dropped connections, failure once every connection is dropped, a
 * followed redirect and a missing file.
 */
package app.media.download;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import app.content.viewer.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MediaDownloaderTest extends AppRun
{
	/** What onFileDone reported. */
	static class Result implements MediaDownloader.DownloadListener
	{
		/**
		 * These fields are volatile because callbacks arrive on the download thread while the test
		 * thread polls them.
		 */
		volatile boolean done, error;
		volatile String path;

		@Override public void onStart(MediaDownloader loader){}
		@Override public void onProgress(MediaDownloader loader, float fraction, long bytes){}
		/**
		 * A cancel counts as done with an error, so fetch stops waiting.
		 */
		@Override public void onCancel(MediaDownloader loader){done=true; error=true;}
		@Override public void onFileDone(MediaDownloader loader, String url, String localPath, boolean error)
		{
			this.error=error;
			// done is written last, so a thread that reads done as true also sees the error and
			// path written before it.
			path=localPath;
			done=true;
		}
	}

	static Result fetch(String url, File to)
	{
		Result r=new Result();
		new MediaDownloader(r).start(url, to.getPath());
		waitFor(url, ()->r.done);
		return r;
	}

	/** Drops the first connections unanswered, then answers "abc". */
	static ServerSocket dropping(final int drops, final AtomicInteger connections) throws Exception
	{
		// Port 0 lets the system pick a free port; the backlog is 50, and the socket is bound to
		// loopback only.
		final ServerSocket server=new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t=new Thread(()->{
			while(!server.isClosed())
			{
				try(Socket s=server.accept())
				{
					InputStream in=s.getInputStream();
					// Reads the request byte by byte, shifting each byte into last so that it
					// holds the last four bytes, until they equal the constant or the stream ends.
					// A reply is therefore written only after the request has been read.
					for(int c, last=0; (c=in.read())!=-1 && (last=(last<<8|c))!=0x0d0a0d0a; ){}
					// Each request is counted. With drops 3, the fourth connection gets a 200
					// reply with the 3-byte body "abc", while the earlier ones are closed with
					// nothing written.
					if(connections.incrementAndGet()>drops)
					{
						s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 3\r\n\r\nabc".getBytes(StandardCharsets.US_ASCII));
					}
				}
				catch(Exception e){/* closed */}
			}
		});
		// The thread is a daemon, so the accept loop cannot keep the JVM alive. Closing the server
		// makes accept throw, which the catch swallows before the loop condition ends the loop.
		t.setDaemon(true);
		t.start();
		return server;
	}

	@Test
	public void transferFailuresAreRetriedUpToEightTimes() throws Exception
	{
		File dir=RuntimeEnvironment.getApplication().getFilesDir();
		AtomicInteger connections=new AtomicInteger();
		// Three drops and then a reply: this passes only if the downloader tries at least four
		// times.
		try(ServerSocket server=dropping(3, connections))
		{
			Result r=fetch("http://127.0.0.1:"+server.getLocalPort()+"/a.txt", new File(dir, "a.txt"));
			assertFalse(r.error);
			assertEquals("abc", new String(Files.readAllBytes(new File(r.path).toPath()), StandardCharsets.US_ASCII));
		}
		connections.set(0);
		// With Integer.MAX_VALUE drops every connection fails, and the download must end with an
		// error and a null path after at least 8 attempts.
		try(ServerSocket server=dropping(Integer.MAX_VALUE, connections))
		{
			Result r=fetch("http://127.0.0.1:"+server.getLocalPort()+"/b.txt", new File(dir, "b.txt"));
			assertTrue(r.error);
			assertNull(r.path);
			assertTrue("tried "+connections.get(), connections.get()>=8);
		}
	}

	@Test
	public void redirectIsFollowedAndMissingFileFails() throws Exception
	{
		File dir=RuntimeEnvironment.getApplication().getFilesDir();
		// a folder without its trailing slash answers 301; the folder's index.html follows
		Result r=fetch(SERVER+"/media/site", new File(dir, "site.html"));
		assertFalse(r.error);
		assertArrayEquals(Files.readAllBytes(new File("stubs/content-server/media/site/index.html").toPath()),
				Files.readAllBytes(new File(dir, "site.html").toPath()));
		// A missing file reports an error with no local path.
		r=fetch(SERVER+"/media/missing.pdf", new File(dir, "missing.pdf"));
		assertTrue(r.error);
		assertNull(r.path);
	}
}
