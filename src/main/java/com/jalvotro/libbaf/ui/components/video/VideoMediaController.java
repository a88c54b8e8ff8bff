/*
 * MediaController that reports to one optional AppearanceListener when show(int) or hide is called
 * on it. Each callback runs after the superclass call, and a null listener turns the callbacks
 * off.
 */
package com.jalvotro.libbaf.ui.components.video;

import android.content.Context;
import android.widget.MediaController;

public class VideoMediaController extends MediaController
{
    public VideoMediaController(Context context, boolean useFastForward)
	{
	    super(context, useFastForward);
    }

    private AppearanceListener appearanceListener;

	@Override
	public void hide()
	{
		super.hide();

		if(appearanceListener==null){return;}

		appearanceListener.onHidden();
	}

	public void setOnAppearanceChangedListener(AppearanceListener listener)
	{
		appearanceListener=listener;
	}

	@Override
	public void show(int timeout)
	{
		super.show(timeout);

		if(appearanceListener==null){return;}

		appearanceListener.onShown();
	}

	public interface AppearanceListener
	{
		void onHidden();

		void onShown();
	}
}
