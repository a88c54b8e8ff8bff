/*
 * Names app-wide events that travel as broadcasts whose action is the constant's name.
 * registerReceiver subscribes a receiver to one event on the application context and returns it,
 * so callers can keep it for unregisterReceiver.
 */
package app.access;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.jalvotro.libbaf.application.ApplicationBase;

public enum AppEvent {

	SEARCH_DB_INIT_COMPLETE, SEARCH_DB_UPDATE_PROGRESS,
	SIDEBAR_WILL_ANIMATE, SIDEBAR_DID_ANIMATE,

	LOGIN_STATE_CHANGED;

	public static void unregisterReceiver(final BroadcastReceiver receiver) {
		// Give only receivers registered through registerReceiver, since both use the application
		// context.
		ApplicationBase.getContext().unregisterReceiver(receiver);
	}

	public BroadcastReceiver registerReceiver(final BroadcastReceiver receiver) {
		final Context ctx = ApplicationBase.getContext();
		final IntentFilter filter = new IntentFilter(name());
		ctx.registerReceiver(receiver, filter);
		return receiver;
	}

} //enum
