/*
 * VideoView that tells an optional PlaybackListener when start, pause or stopPlayback is called on
 * it. Each callback runs after the VideoView call has returned. Only one listener is held: setting
 * a new one replaces the old, and null turns callbacks off.
 */
package com.jalvotro.libbaf.ui.components.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class BBVideoView extends VideoView
{
    private PlaybackListener playbackListener;

    public BBVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void pause()
    {
        // The superclass call runs first, so the listener fires only once pausing has been
        // requested.
        super.pause();

        if (playbackListener == null)
        {
            return;
        }

        playbackListener.onPlaybackPaused();
    }

    public void setOnPlaybackStateChangedListener(PlaybackListener listener)
    {
        playbackListener = listener;
    }

    @Override
    public void start()
    {
        super.start();

        if (playbackListener == null)
        {
            return;
        }

        playbackListener.onPlaybackStarted();
    }

    @Override
    public void stopPlayback()
    {
        super.stopPlayback();

        if (playbackListener == null)
        {
            return;
        }

        playbackListener.onPlaybackStopped();
    }

    /**
     * Observe the start and stop actions of the internal {@link android.media.MediaPlayer}, not the state of the controller.
     */
    public interface PlaybackListener
    {
        void onPlaybackStarted();

        void onPlaybackStopped();

        void onPlaybackPaused();
    }
}
