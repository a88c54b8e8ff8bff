/*
 * Builds the storage settings list and acts on it: a sync switch, file count and size readouts, a
 * clear-storage action, and one toggle per file type stored in AppSettings. The readouts come from
 * a CacheSizeCounter attached to the app's data store when the list is built. Switching sync on
 * runs startSync in an AsyncTask. It checks free space, attaches a MediaSync to the data store,
 * and if anything is pending starts MediaSyncService and moves to the configured download
 * activity. Clearing storage asks first, then clears and resets the cache in the background and
 * offers a relaunch of the main screen.
 */
package app.maintenance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.jalvotro.libbaf.application.AppConfig;
import com.jalvotro.libbaf.application.ApplicationBase;
import com.jalvotro.libbaf.application.BBApplication;

import app.content.viewer.R;
import app.content.viewer.ui.common.fragment.ItemListFragment;
import app.ui.settings.SettingsAdapter.ActionItem;
import app.ui.settings.SettingsAdapter.HeaderItem;
import app.ui.settings.SettingsAdapter.ItemClickListener;
import app.ui.settings.SettingsAdapter.ListItem;
import app.ui.settings.SettingsAdapter.ToggleItem;
import app.ui.settings.SettingsAdapter.ValueListener;
import app.access.AppSettings;
import app.access.StorageInfo;
import app.config.PlistConfig;
import app.media.cache.ArchiveFormat;
import app.media.cache.CacheManager;
import app.media.cache.CacheSizeCounter;
import app.media.cache.MediaSync;
import app.media.sync.MediaSyncService;
import app.ui.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class StorageListFragment extends ItemListFragment {

    /**
     * Uses one string as both prompt title and message. Only a yes answer shows the progress
     * dialog and starts the background clearing.
     */
    private void clearStorage() {
        int confTitle = R.string.clear_storage;
        DialogHelper.showPrompt(confTitle, confTitle, getActivity(), new DialogHelper.ConfirmListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onAnswer(boolean accepted) {
                if (!accepted) { return; }
                final ProgressDialog dialog = new ProgressDialog(getContext());
                dialog.setIndeterminate(true);
                // Not cancelable, so the user cannot dismiss it while files are being removed.
                dialog.setCancelable(false);
                dialog.setTitle(R.string.clear_storage);
                dialog.setMessage(ApplicationBase.getStringResource(R.string.clear_storage_progress));
                dialog.show();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        CacheManager mgr = new CacheManager(getContext());
                        boolean cleared = mgr.clearFiles();
                        // The cache manager is reset whether or not clearFiles succeeded.
                        mgr.reset(getContext());
                        dialog.dismiss();
                        // On failure the progress dialog is simply dismissed and no message
                        // follows; the relaunch offer appears only when clearFiles returned true.
                        if (cleared) {
                            DialogHelper.showConfirm(R.string.clear_storage, R.string.clear_storage_done, getActivity(), new DialogHelper.ActionCallback() {
                                @Override
                                public void onResult(boolean positive) {
                                    // Read again when the answer arrives because the fragment may
                                    // have been detached meanwhile; relaunchMain is skipped then.
                                    FragmentActivity activity = getActivity();
                                    if (activity != null) {
                                        BBApplication.get(activity).relaunchMain(getActivity());
                                    }
                                }
                            });
                        }
                        return null;
                    }
                }.execute();
            }
        });
    }

    // Collects the file types whose sync is switched off.
    private EnumSet<ArchiveFormat> getSelectedFileTypes() {
        // For example, with only videos and images switched off the result is {VIDEO, IMAGE}; with
        // every type switched on it is empty.
        final EnumSet<ArchiveFormat> ignored = EnumSet.noneOf(ArchiveFormat.class);
        if (!AppSettings.isSyncVideos()) { ignored.add(ArchiveFormat.VIDEO); }
        if (!AppSettings.isSyncDocuments()) { ignored.add(ArchiveFormat.DOCUMENT); }
        if (!AppSettings.isSyncOffice()) { ignored.add(ArchiveFormat.OFFICE); }
        if (!AppSettings.isSyncImages()) { ignored.add(ArchiveFormat.IMAGE); }
        // The applications setting maps to ZIP, the same setting the sync_zip toggle writes.
        if (!AppSettings.isSyncApplications()) { ignored.add(ArchiveFormat.ZIP); }
        return ignored;
    }

    /**
     * Passing false does nothing. Only true starts a sync that excludes the types whose sync is
     * off.
     */
    private void onSyncToggled(boolean checked) {
        if (!checked) { return; }
        startSync(getSelectedFileTypes());
    }

    /**
     * Starts the sync service with the excluded types, then opens the configured download activity
     * and finishes this one. Does nothing once detached.
     */
    private void saveAndRestart(EnumSet<ArchiveFormat> ignored) {
        final Activity activity = getActivity();
        if (activity == null) { return; }
        // The service gets the same excluded set that startSync used for its pending check.
        MediaSyncService.start(activity, ignored);
        final AppConfig config = BBApplication.get(activity).getConfig();
        final Intent intent = new Intent(activity, config.getDownloadActivity());
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the download activity in the task
        // to the top and removes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Free space is checked first. The pending check then decides between saveAndRestart and a
     * nothing-to-sync alert, and both alerts use the sync error title.
     */
    @SuppressLint("StaticFieldLeak")
    private void startSync(final EnumSet<ArchiveFormat> ignored) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (!StorageInfo.hasEnoughSpace()) {
                    DialogHelper.showAlert(R.string.sync_error_title, R.string.not_enough_space, getActivity());
                    return null;
                }
                final Context context = getContext();
                // getContext returns null once the fragment is detached; the task then ends
                // silently.
                if (context == null) { return null; }
                final CacheManager mgr = new CacheManager(context);
                final MediaSync sync = new MediaSync(mgr, ignored);
                final PlistConfig plist = BBApplication.get(context).getDataStore();
                // hasPending is asked only after the sync has been attached to the data store.
                plist.attach(sync);
                if (sync.hasPending()) {
                    saveAndRestart(ignored);
                } else {
                    DialogHelper.showAlert(R.string.sync_error_title, R.string.nothing_to_sync, getActivity());
                }
                return null;
            }
        }.execute();
    }

    /**
     * Runs after every file-type toggle. The set is empty when every type syncs, and then it calls
     * onSyncToggled(false), which returns without any effect.
     */
    private void resetIfNoneSelected() {
        if (getSelectedFileTypes().isEmpty()) {
            onSyncToggled(false);
        }
    }

    /**
     * Returns null rather than an empty list when the application has no data store.
     */
    @Override
    protected List<ListItem> buildItems(Context context) {
        final PlistConfig plist = BBApplication.get(context).getDataStore();
        if (plist == null) { return null; }
        final List<ListItem> out = new ArrayList<>();
        out.add(new HeaderItem(ApplicationBase.getStringResource(R.string.storage_header)));
        // Always starts off; switching it on calls onSyncToggled(true).
        out.add(new ToggleItem(ApplicationBase.getStringResource(R.string.sync_files), false,
                new ValueListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean checked) { onSyncToggled(checked); }
        }));
        // The counter is attached to the data store before size and count are read. Both are
        // turned into fixed strings, so they stay as read until the list is built again.
        final CacheManager manager = new CacheManager(context);
        final CacheSizeCounter size = new CacheSizeCounter(manager);
        plist.attach(size);
        final int megaBytes = size.getSizeMb();
        final int fileCount = size.getFileCount();
        out.add(new ActionItem(ApplicationBase.getStringResource(R.string.file_count), "" + fileCount));
        out.add(new ActionItem(ApplicationBase.getStringResource(R.string.storage_size), "" + megaBytes));
        out.add(new ActionItem(ApplicationBase.getStringResource(R.string.clear_storage),
                new ItemClickListener() {
            @Override
            public void onClick() { clearStorage(); }
        }));
        // Each file-type toggle is inverted: it shows checked when that type's sync is off and
        // writes !checked back. Checking the videos toggle therefore stores isSyncVideos as false
        // and adds VIDEO to the excluded set.
        out.add(new HeaderItem(ApplicationBase.getStringResource(R.string.file_types_header)));
        out.add(new ToggleItem(ApplicationBase.getStringResource(R.string.sync_videos), !AppSettings.isSyncVideos(), new ValueListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean checked) { AppSettings.setSyncVideos(!checked); resetIfNoneSelected(); }
        }));
        out.add(new ToggleItem(ApplicationBase.getStringResource(R.string.sync_documents), !AppSettings.isSyncDocuments(), new ValueListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean checked) { AppSettings.setSyncDocuments(!checked); resetIfNoneSelected(); }
        }));
        out.add(new ToggleItem(ApplicationBase.getStringResource(R.string.sync_office), !AppSettings.isSyncOffice(), new ValueListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean checked) { AppSettings.setSyncOffice(!checked); resetIfNoneSelected(); }
        }));
        out.add(new ToggleItem(ApplicationBase.getStringResource(R.string.sync_images), !AppSettings.isSyncImages(), new ValueListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean checked) { AppSettings.setSyncImages(!checked); resetIfNoneSelected(); }
        }));
        out.add(new ToggleItem(ApplicationBase.getStringResource(R.string.sync_zip), !AppSettings.isSyncApplications(), new ValueListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean checked) { AppSettings.setSyncApplications(!checked); resetIfNoneSelected(); }
        }));
        return out;
    }

}
