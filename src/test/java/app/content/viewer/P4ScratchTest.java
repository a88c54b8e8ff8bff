package app.content.viewer;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import app.ui.main.MainActivity;

import static org.robolectric.Shadows.shadowOf;

public class P4ScratchTest extends AppRun
{
	static void dump(View v, String ind)
	{
		String s=ind+v.getClass().getSimpleName()+(v.getId()>0?" #"+v.getResources().getResourceEntryName(v.getId()):"")+(v.isShown()?"":" (hidden)");
		if(v instanceof TextView){s+=" '"+((TextView)v).getText()+"'";}
		print(s);
		if(v instanceof ViewGroup){for(int i=0;i<((ViewGroup)v).getChildCount();i++){dump(((ViewGroup)v).getChildAt(i), ind+"  ");}}
	}

	@Test
	public void scratch()
	{
		MainActivity main=follow(launch().get());
		main.findViewById(Ids.tab_settings_button).performClick();
		rows(main, "settings");
		main.findViewById(Ids.tab_info_button).performClick();
		rows(main, "info");
		ListView l=visibleList(main);
		l.performItemClick(l.getAdapter().getView(0,null,l),0,0);
		shadowOf(Looper.getMainLooper()).idle();
		print("header="+((TextView)main.findViewById(Ids.header_title)).getText()+" sel="+main.findViewById(Ids.select_node_button).isEnabled());
		dump(main.findViewById(Ids.tab_container), "");
		main.findViewById(Ids.select_node_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		print("header="+((TextView)main.findViewById(Ids.header_title)).getText()+" sel="+main.findViewById(Ids.select_node_button).isEnabled());
	}
	static void rows(MainActivity main, String what)
	{
		shadowOf(Looper.getMainLooper()).idle();
		ListView l=visibleList(main);
		print(what+" header="+((TextView)main.findViewById(Ids.header_title)).getText()+" sel="+main.findViewById(Ids.select_node_button).isEnabled());
		for(int i=0;i<l.getAdapter().getCount();i++){View v=l.getAdapter().getView(i,null,l); StringBuilder b=new StringBuilder(); collect(v,b); print("  row "+i+": "+b+" enabled="+l.getAdapter().isEnabled(i));}
	}
	static void collect(View v, StringBuilder b){ if(v instanceof TextView) b.append("[").append(((TextView)v).getText()).append("]"); if(v instanceof ViewGroup) for(int i=0;i<((ViewGroup)v).getChildCount();i++) collect(((ViewGroup)v).getChildAt(i), b);}

	static ListView visibleList(MainActivity main)
	{
		return find((ViewGroup)main.findViewById(Ids.tab_container));
	}
	static ListView find(ViewGroup g)
	{
		for(int i=0;i<g.getChildCount();i++){View c=g.getChildAt(i); if(c.getVisibility()!=View.VISIBLE) continue; if(c instanceof ListView) return (ListView)c; if(c instanceof ViewGroup){ListView l=find((ViewGroup)c); if(l!=null) return l;}}
		return null;
	}
}
