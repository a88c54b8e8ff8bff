/*
 * Plays a playlist of movies held as data store ids, lists their titles, and moves through them
 * with previous/next controls and when a video completes. The ids come from setSourceIds arguments
 * or saved state, and currentIndex also survives recreation. playSourceAt is the single path for a
 * selection: it looks up the movie, highlights the row, broadcasts the change and starts playback.
 * Calls made before the fragment is resumed only record the index, and onResume replays it.
 * Sidebar animation receivers are registered in onCreate and unregistered in onDestroy.
 */
package app.movie.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotro.libbaf.application.ApplicationBase;
import com.jalvotro.libbaf.application.BBApplication;
import com.jalvotro.libbaf.ui.components.video.BBVideoView;
import com.jalvotro.libbaf.ui.components.video.VideoMediaController;

import app.content.viewer.R;

import app.access.AppEvent;
import app.access.Logger;
import app.info.base.TitledItem;
import app.media.items.Movie;
import app.media.pager.SourceDetailFragment;
import app.media.pager.SourceSelectable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Video player with a playlist of movie sources. */
public class PlayerFragment extends SourceDetailFragment implements SourceSelectable
{
	private BBVideoView videoView;
	private ViewGroup controlsLayout;
	private ListView listView;
	private ViewGroup overlayLayout;
	private TextView titleView;
	private BroadcastReceiver willAnimateReceiver;
	private BroadcastReceiver didAnimateReceiver;
	private SourceListAdapter adapter;

	/**
	 * Data store ids of the playlist entries in play order. This is null when neither arguments
	 * nor saved state supplied them.
	 */
	private ArrayList<String> sourceIds;
	/**
	 * Position in sourceIds of the movie that is playing or pending; -1 means none. It is saved
	 * and restored under currentItemIndex.
	 */
	private int currentIndex = -1;

	private VideoMediaController mediaController;

	/**
	 * Built in onCreateView and handed to the media controller by startPlayback, which drops them
	 * at the ends of the playlist.
	 */
	private View.OnClickListener nextListener;
	private View.OnClickListener prevListener;

	/**
	 * There is no bound check here. On the last of 5 entries (index 4), index 5 fails the size
	 * check in playSourceAt and playback stops.
	 */
	private void playNext()
	{
		playSourceAt(currentIndex + 1);
	}
	private void playPrevious()
	{
		playSourceAt(currentIndex - 1);
	}

	/**
	 * Movie last chosen by playSourceAt, compared by identity to skip re-selecting the same movie.
	 * It stays null until the first selection after creation.
	 */
	private Movie currentSource;

	private void startPlayback()
	{
		// Needs both a selected movie and a created view; otherwise nothing happens.
		if (currentSource == null || videoView == null)
			return;

		var onNext = nextListener;
		var onPrev = prevListener;

		// The first entry gets no previous listener and the last gets no next listener. With a
		// single entry both are null.
		if (currentIndex == 0)
			onPrev = null;

		if (currentIndex == sourceIds.size() - 1)
			onNext = null;

		mediaController.setPrevNextListeners(onNext, onPrev);

		// Stopping first keeps the old stream from continuing when the new movie turns out to have
		// no stream.
		videoView.stopPlayback();

		titleView.setText(currentSource.getTitle());

		var path = currentSource.getActiveStream();

		// With no active stream the title is already updated, but only a toast appears and nothing
		// plays.
		if (path == null)
		{
			Toast.makeText(getActivity(), R.string.video_unavailable, Toast.LENGTH_SHORT).show();
			return;
		}

		Logger.logDebug("try video playback: " + path);
		var uri = Uri.parse(path);
		// Playback itself starts in the prepared listener set in onCreateView.
		videoView.setVideoURI(uri);
	}
	private void toggleControls()
	{
		if (controlsLayout == null)
			return;

		// Toggles between visible and gone. The controls start gone, as set in onCreateView.
		boolean show = controlsLayout.getVisibility() != View.VISIBLE;
		controlsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	private void setOverlayVisible(boolean visible)
	{
		if (overlayLayout == null)
			return;

		// INVISIBLE rather than GONE keeps the overlay's space in the layout.
		overlayLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	private void setupPlaylist(ListView view)
	{
		// Labels are numbered, such as "1. Title", with "???" for ids the store can't resolve. One
		// label per id keeps list positions equal to sourceIds indices.
		var labels = new ArrayList<String>();

		if (sourceIds != null)
		{

			var i = 1;

			for (var sid : sourceIds)
			{
				TitledItem titled = BBApplication.get(getActivity()).getDataStore().getBlock(sid);
				String label;

				if (titled == null)
					label = "???";
				else
				{
					var item = (Movie)titled.asItem();
					label = item.getTitle();
				}

				label = i + ". " + label;
				labels.add(label);
				i++;
			}
		}

		adapter = new SourceListAdapter(getActivity());
		adapter.addAll(labels);

		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position is used directly as a sourceIds index, which holds because each id
				// adds exactly one label.
				playSourceAt(position);
			}
		});

		view.setSelector(new ColorDrawable(Color.parseColor("#CCCCCCCC")));
	}

	private void showError()
	{
		if (titleView != null)
		{
			// The result reads as the error text followed by " (Title)" when a movie is selected,
			// and the overlay is forced visible so it can be seen.
			String text = ApplicationBase.getStringResource(R.string.video_error);

			if (currentSource != null)
				text = text + " (" + currentSource.getTitle() + ")";

			titleView.setText(text);
		}
		setOverlayVisible(true);
	}

	/** @inheritDoc */
	@Override
	public void onResume()
	{
		super.onResume();
		// Replays a selection that playSourceAt deferred, or an index restored in onCreate. A null
		// currentSource means nothing has played yet in this instance.
		if (currentIndex >= 0 && currentSource == null)
			playSourceAt(currentIndex);
	}
	/** @inheritDoc */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Same keys that onCreate reads back.
		outState.putStringArrayList("sourceIdKeys", sourceIds);
		outState.putInt("currentItemIndex", currentIndex);
	}

	public void playSourceAt(int index)
	{
		// Before resume only the index is stored; onResume calls back here with it.
		if (!isResumed()) // defer until resume, skips playback / event notification
		{ currentIndex = index; return; }

		// Indices past the end are ignored.
		if (sourceIds == null || sourceIds.size() <= index)
			return;

		var sid = sourceIds.get(index);
		TitledItem titledItem = BBApplication.get(getActivity()).getDataStore().getBlock(sid);

		// Ids that resolve to nothing or to a non-Movie are logged and skipped, and the current
		// movie keeps playing.
		if (!(titledItem instanceof Movie))
		{
			Logger.logDebug("invalid movie source: " + titledItem + " (" + sid + ")");
			return;
		}

		var movie = (Movie)titledItem;

		// Selecting the movie that is already current does nothing, so repeated selectSource calls
		// don't restart it.
		if (currentSource == movie)
			return;

		currentSource = movie;
		currentIndex = index;

		if (listView != null)
		{
			adapter.setSelectedIndex(index);
			// Scrolling and the refresh are posted, so they run on a later pass of the UI thread.
			// currentIndex is read when the runnable runs, not now.
			listView.post(new Runnable()
			{
				@Override
				public void run()
				{
					listView.setSelection(currentIndex);
					adapter.notifyDataSetChanged();
				}
			});
		}

		setSource(currentSource);

		// Announces the new selection with its id under sourceIdKey so other components can follow
		// it.
		Intent intent = new Intent();
		intent.setAction("BB_MEDIA_SOURCE_CHANGED_BROADCAST");
		intent.putExtra("sourceIdKey", sid);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		getActivity().sendBroadcast(intent);

		// need to start when resumed
		if (isResumed())
			startPlayback();
	}

	/**
	 * Stores only the movies' ids as arguments; titles are read back from the data store when the
	 * list is built. A second call replaces the arguments.
	 */
	public void setSourceIds(List<Movie> movies)
	{
		var args = new Bundle();
		var keys = new ArrayList<String>();

		for (var movie : movies)
			keys.add(movie.getId());

		args.putStringArrayList("sourceIdKeys", keys);
		setArguments(args);
	}

	/** @inheritDoc */
	@Override
	public boolean selectSource(String sourceId, boolean animated)
	{
		// Returns false when there is no playlist or the id is not in it. Otherwise the selection
		// goes through playSourceAt, which may only defer it.
		if (sourceIds == null)
			return false;

		var index = sourceIds.indexOf(sourceId);

		if (index < 0)
			return false;

		playSourceAt(index);
		return true;
	}

	/** @inheritDoc */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Saved state wins over arguments because it also carries currentItemIndex. Arguments from
		// setSourceIds hold only ids, so currentIndex stays -1 in that case.
		var args = getArguments();

		if (savedInstanceState != null)
			args = savedInstanceState;

		if (args != null)
		{
			sourceIds = args.getStringArrayList("sourceIdKeys");
			currentIndex = args.getInt("currentItemIndex", currentIndex);
		}

		// The video view gets a black background while the sidebar animates and goes back to
		// transparent when the animation finishes.
		willAnimateReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (videoView != null)
				{ videoView.setBackgroundColor(Color.BLACK); }
			}
		};

		AppEvent.SIDEBAR_WILL_ANIMATE.registerReceiver(willAnimateReceiver);

		didAnimateReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (videoView != null)
				{ videoView.setBackgroundColor(Color.TRANSPARENT); }
			}
		};

		AppEvent.SIDEBAR_DID_ANIMATE.registerReceiver(didAnimateReceiver);

		super.onCreate(savedInstanceState);
	}
	/** @inheritDoc */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		var view = (ViewGroup)inflater.inflate(R.layout.fragment_player, null);
		videoView = view.findViewById(R.id.video_view);
		controlsLayout = view.findViewById(R.id.controls_layout);
		controlsLayout.setVisibility(View.GONE);

		listView = view.findViewById(R.id.playlist);
		// The list is filled from sourceIds here, so onCreate must already have read the ids.
		setupPlaylist(listView);

		overlayLayout = view.findViewById(R.id.overlay_layout);
		titleView = view.findViewById(R.id.title_text);

		var button = (ImageButton)view.findViewById(R.id.controls_button);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{ toggleControls(); }
		});

		mediaController = new VideoMediaController(getActivity(), false);
		videoView.setMediaController(mediaController);

		mediaController.setOnAppearanceChangedListener(new VideoMediaController.AppearanceListener()
		{
			@Override
			public void onHidden()
			{ setOverlayVisible(false); }
			@Override
			public void onShown()
			{ setOverlayVisible(true); }
		});

		nextListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Logger.logDebug("video next");
				playNext();
			}
		};
		prevListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Logger.logDebug("video prev");
				playPrevious();
			}
		};
		// Starts the video as soon as the uri set by startPlayback is prepared.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				Logger.logDebug("video prepared");
				videoView.start();
			}
		});
		// Advances to the next entry on its own. After the last entry playSourceAt ignores the
		// index and playback ends.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				Logger.logDebug("video complete");
				playNext();
			}
		});
		videoView.setOnPlaybackStateChangedListener(new BBVideoView.PlaybackListener()
		{
			@Override
			public void onPlaybackStarted()
			{ Logger.logDebug("video start"); }
			@Override
			public void onPlaybackStopped()
			{ Logger.logDebug("video stop"); }
			@Override
			public void onPlaybackPaused()
			{ Logger.logDebug("video pause"); }
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				String info;

				if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
					info = "video error (unknown)";
				else
					info = "video error (" + what + "/" + extra + ")";

				Logger.logDebug(info);
				showError();
				// Returning false reports the error to the video view as unhandled.
				return false;
			}
		});

		return view;
	}
	/** @inheritDoc */
	@Override
	public void onDestroy()
	{
		// Removes the two receivers that onCreate registered.
		AppEvent.unregisterReceiver(didAnimateReceiver);
		AppEvent.unregisterReceiver(willAnimateReceiver);
		super.onDestroy();
	}

	/**
	 * Playlist adapter that inflates playlist_item rows and paints only the row at selectedIndex
	 * with the theme's highlightColor, falling back to light gray.
	 */
	private static class SourceListAdapter extends ArrayAdapter<String>
	{
		private final int highlightColor;
		/**
		 * -1 highlights no row until playSourceAt sets an index.
		 */
		private int selectedIndex = -1;

		public SourceListAdapter(Context context)
		{
			super(context, 0);

			int[] attrs = new int[]{ R.attr.highlightColor };
			var array = getContext().obtainStyledAttributes(attrs);
			highlightColor = array.getColor(0, Color.LTGRAY);
			array.recycle();
		}

		public void setSelectedIndex(int index)
		{ selectedIndex = index; }

		@Override
		public void addAll(Collection<? extends String> list)
		{
			// A null list is ignored rather than passed on to ArrayAdapter.
			if (list == null)
				return;

			super.addAll(list);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			if (view == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(R.layout.playlist_item, null);
			}

			String caption = getItem(position);

			TextView titleView = view.findViewById(R.id.item_title);
			titleView.setText(caption);

			// The background is set on every call, so a recycled row doesn't keep a stale
			// highlight.
			view.setBackgroundColor(selectedIndex == position ? highlightColor : Color.TRANSPARENT);

			return view;
		}
	}
}
