/*
 * Abstract page item built on WebContentItem: a page opens through a fallback media action holding
 * only itself, takes its title from the document context when none is set, and reports itself as
 * neither offline-capable nor hidden.
 */
package app.info.chapters.base;

import app.config.ConfigNode;
import app.info.base.BaseItem;
import app.info.base.WebContentItem;
import app.item.action.FallbackMediaAction;
import app.item.action.ItemAction;
import app.plist.PListDict;

import java.util.Collections;

public abstract class PageBase
extends WebContentItem
{

	protected PageBase ( final PListDict data,
	                     final ConfigNode.OwnerRef ref,
	                     final BaseItem parent,
	                     final String defaultTitle,
	                     final boolean useIndex )
	{
		super ( data,
		        ref,
		        parent,
		        defaultTitle,
		        false,
		        useIndex );
	}





	@Override
	public ItemAction<?> createPager ()
	{
		// The pager's list holds exactly one element, this page.
		return ( new FallbackMediaAction ( Collections.singletonList ( this ) ) );
	}





	@Override
	public String getTitle ()
	{
		final String title;

		title = super.getTitle ();

		// Only a null title falls back to the document context's name; an empty title is returned
		// as it is.
		return ( title == null ? getDocumentContext ().getName () : title );
	}





	public boolean isOfflineCapable ()
	{
		return ( false );
	}





	public boolean isHidden ()
	{
		return ( false );
	}


}
