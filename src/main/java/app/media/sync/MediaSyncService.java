/*
 * Runs a media sync on a background worker and reports on it through broadcasts named after the
 * package. start() passes the chosen archive formats to the app's sync service class. onStart
 * registers a cancel receiver and stores the progress action. onHandleIntent then runs on the
 * worker thread, where runSync builds a MediaSync, attaches it to the data store and runs it with
 * this service as its ProgressListener. Completion broadcasts the counts and a disk-full flag;
 * syncRunner is the state shared with the main-thread cancel receiver.
 */
package app.media.sync;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvotro.libbaf.application.ApplicationBase;
import com.jalvotro.libbaf.application.AppConfig;
import com.jalvotro.libbaf.application.BBApplication;

import app.content.viewer.R;
import app.access.Logger;
import app.media.cache.ArchiveFormat;
import app.media.cache.CacheManager;
import app.media.cache.MediaSync;
import app.media.cache.ProgressListener;

import java.util.EnumSet;

/**
 * The application supplies the concrete subclass through getSyncServiceClass, which start and
 * isServiceRunning both use.
 */
public abstract
class MediaSyncService
extends IntentService
implements ProgressListener
{
    /**
     * Holds the formats for the intent being handled; it is set just before runSync reads it.
     */
    private EnumSet<ArchiveFormat> syncTypes;
    private BroadcastReceiver      cancelReceiver;
    /**
     * Written on the worker thread and read by the cancel receiver on the main thread; it holds
     * the sync in progress, or null.
     */
    private volatile MediaSync     syncRunner;
    /**
     * Set in onStart, which runs before each intent is handled, so it is already set whenever
     * onSummary fires.
     */
    private String                 overallProgressAction;

    public MediaSyncService()
    {
        // IntentService uses this name for its worker thread.
        super("BB Media Sync Service");
    }

    private void sendCompletedBroadcast(boolean success, int errorCount, int doneCount, boolean diskFull)
    {
        // The notification is shown only when the app is not in the foreground, which includes the
        // case where no application object is found; the broadcast below is sent in every case.
        if (!isAppInForeground())
            showSyncNotification(this);

        Intent i = new Intent();
        i.setAction(getCompletedAction(this));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("success", success);
        i.putExtra("errorCount", errorCount);
        i.putExtra("successCount", doneCount);
        // The "diskFull" extra carries the value of isDiskFull(); receivers read it under that key.
        i.putExtra("diskFull", diskFull);
        sendBroadcast(i);
    }

    public static boolean sendCancelBroadcast(Context context)
    {
        // Returns true whether or not anything receives the broadcast; a sync reacts only if a
        // running service registered its receiver in onStart.
        Intent i = new Intent();
        i.setAction(getCancelAction(context));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        context.sendBroadcast(i);
        return true;
    }

    public static void cancelNotification(Context context)
    {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id, 99999, as showSyncNotification, so this removes the finished-sync
        // notification.
        nm.cancel(99999);
    }

    public static String getCancelAction(Context context)
    {
        BBApplication app = BBApplication.get(context);
        // Action names are prefixed with the package name; for example, package "a.b" gives
        // "a.b.BB_MEDIA_SYNC_CANCEL". Senders and filters must build them through these methods to
        // match.
        return app.getPackageName() + ".BB_MEDIA_SYNC_CANCEL";
    }

    public static String getCompletedAction(Context context)
    {
        BBApplication app = BBApplication.get(context);
        return app.getPackageName() + ".BB_MEDIA_SYNC_COMPLETED";
    }

    public static String getProgressAction(Context context)
    {
        BBApplication app = BBApplication.get(context);
        return app.getPackageName() + ".BB_MEDIA_SYNC_PROGRESS";
    }

    private boolean isAppInForeground()
    {
        BBApplication app = BBApplication.get(this);
        if (app == null)
            return false;

        return app.isInForeground();
    }

    /** Checks whether a service of the application's sync service class is
      * currently running. */
    public static boolean isServiceRunning(Context context)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // compare the running services by class name
        BBApplication app = BBApplication.get(context);
        // start() launches the service by getSyncServiceClass(), so that class name identifies it
        // among running services.
        String className = app.getSyncServiceClass().getName();

        // Integer.MAX_VALUE places no practical limit on how many running services are listed.
        for (ActivityManager.RunningServiceInfo info: am.getRunningServices(Integer.MAX_VALUE))
        {
            if (className.equals(info.service.getClassName()))
                return true;
        }
        return false;
    }

    private static void showSyncNotification(Context context)
    {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon( BBApplication.get(context).getSyncNotificationIcon() );
        builder.setContentTitle(ApplicationBase.getAppLabel());
        builder.setContentText(ApplicationBase.getStringResource(R.string.sync_finished_notification));
        builder.setDefaults(Notification.DEFAULT_SOUND);

        // build the activity to open when clicking on notification
        AppConfig config = BBApplication.get(context).getConfig();
        Intent i = new Intent(context, config.getLaunchActivity());
        // Tapping the notification opens the launch activity in a fresh task and clears any
        // existing task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent notifyIntent = PendingIntent.getActivity(context, 0, i, 0);
        builder.setContentIntent(notifyIntent);

        Notification notification = builder.getNotification();

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed, a later finished sync replaces the earlier notification instead
        // of adding a second one.
        nm.notify(99999, notification);
    }

    private void runSync()
    {
        CacheManager cacheMgr = new CacheManager(this);
        MediaSync sync = new MediaSync(cacheMgr, syncTypes);

        BBApplication app = BBApplication.get(this);
        app.getDataStore().attach(sync);

        syncRunner = sync;
        // With nothing pending, the method returns before running, so no completed broadcast or
        // notification is sent for this request.
        if (!sync.hasPending())
            return;

        // Blocks the worker thread while the sync runs; this service receives its progress
        // callbacks in the meantime.
        boolean success = sync.run(this);
        // Cleared once the run returns, so a cancel that arrives later finds no sync to finish.
        syncRunner = null;

        int errors = sync.getFailedCount();
        int done = sync.getDoneCount();
        boolean diskFull = sync.isDiskFull();

        // grab a list of failed paths for logging
        Logger.logDebug("ERROR URLS: " + sync.getErrors());

        sendCompletedBroadcast(success, errors, done, diskFull);
    }

    /**
     * Start service with the desired sync type.
     * @param context
     * @param types Types to sync
     */
    public static void start(Context context, EnumSet<ArchiveFormat> types)
    {
        BBApplication app = BBApplication.get(context);
        Intent intent = new Intent(context, app.getSyncServiceClass());
        // EnumSet is Serializable, so the set travels as a serializable extra that onHandleIntent
        // casts back.
        intent.putExtra("types", types);
        context.startService(intent);
    }

    /** @see app.media.cache.ProgressListener#onProgress(float, String, long) */
    @Override
    public void onProgress(float progress, String text, long bytes)
    {
        Intent i = new Intent();
        i.setAction(getProgressAction(this));
        // Item progress uses the "current" keys and onSummary uses the "overall" keys on the same
        // action, so a receiver tells the two apart by extra name.
        i.putExtra("currentProgress", progress);
        i.putExtra("currentLabel", text);
        i.putExtra("currentBytesReceived", bytes);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(i);
    }

    /** @see app.media.cache.ProgressListener#onSummary(float, String) */
    @Override
    public void onSummary(float progress, String text)
    {
        Intent i = new Intent();
        i.setAction(overallProgressAction);
        i.putExtra("overallProgress", progress);
        i.putExtra("overallLabel", text);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(i);
    }

    /** @see android.app.IntentService#onDestroy() */
    @Override
    public void onDestroy()
    {
        // Null only if onStart never ran; this unregisters the receiver that was registered on
        // this service.
        if (cancelReceiver != null)
            unregisterReceiver(cancelReceiver);

        super.onDestroy();
    }

    /** @see android.app.IntentService#onHandleIntent(Intent) */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // IntentService calls this on its single worker thread, one intent at a time, so requests
        // never overlap on syncTypes or runSync.
        @SuppressWarnings("unchecked")
        EnumSet<ArchiveFormat> types = (EnumSet<ArchiveFormat>)intent.getExtras().get("types");

        syncTypes = types;
        runSync();
    }

    /** @see android.app.Service#onStart */
    @Override
    public void onStart(Intent intent, int startId)
    {
        // super.onStart queues the intent for the worker thread; the code below runs on the main
        // thread for each start request, even while a sync is already running.
        super.onStart(intent, startId);

        overallProgressAction = getProgressAction(this);

        // Runs on the main thread while the sync runs on the worker thread; it only asks the
        // current sync to finish. A later start replaces the receiver of an earlier one.
        if (cancelReceiver != null)
            unregisterReceiver(cancelReceiver);
        cancelReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Null until runSync has created a sync, and again once it has run.
                MediaSync sync = syncRunner;
                if (sync != null)
                    sync.finish(context);
            }
        };

        IntentFilter filter = new IntentFilter(getCancelAction(this));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(cancelReceiver, filter);
    }
}
