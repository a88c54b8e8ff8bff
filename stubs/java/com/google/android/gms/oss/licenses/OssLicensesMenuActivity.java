// Stand-in for OssLicensesMenuActivity of play-services-oss-licenses (not served here): a screen that shows the title set before it starts.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity
{
	private static String activityTitle;

	public static void setActivityTitle(String title)
	{
		activityTitle=title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView view=new TextView(this);
		if(activityTitle!=null)
		{
			setTitle(activityTitle);
			view.setText(activityTitle);
		}
		setContentView(view);
	}
}
