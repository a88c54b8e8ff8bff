/*
 * Tests HistoryStack with bare SidebarNode objects: the first entry pushed is home, which pop
 * never removes, and only a bounded number of later entries are kept.
 */
package app.sidebar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HistoryStackTest
{
	@Test
	public void keepsHomeAndTheLatestThirtyEntries()
	{
		HistoryStack history=new HistoryStack();
		SidebarNode home=new SidebarNode(null);
		history.push(home);
		assertFalse(history.canGoBack());
		assertNull("home is never popped", history.pop());

		SidebarNode[] nodes=new SidebarNode[40];
		// 41 nodes are pushed: home plus 40.
		for(int i=0; i<nodes.length; i++){nodes[i]=new SidebarNode(null); history.push(nodes[i]);}
		assertSame(nodes[39], history.getCurrent().getNode());
		assertSame(nodes[38], history.getPrevious(history.getCurrent()).getNode());

		int pops=0;
		HistoryStack.Entry entry=null;
		// pop returns the entry that is current after the pop, so the last one returned is home.
		// Thirty pops back to home mean the 10 oldest entries after home were dropped.
		while(history.canGoBack()){entry=history.pop(); pops++;}
		assertEquals("the oldest entries after home were dropped", 30, pops);
		assertSame(home, entry.getNode());
		assertNull(history.getPrevious(entry));
		assertTrue(history.getCurrent()==entry);
		// clear removes home too, so pop on the empty stack gives null.
		history.clear();
		assertNull("an empty stack pops nothing", history.pop());
	}
}
