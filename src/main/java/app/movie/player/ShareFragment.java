/*
 * Shows one resource of an item: the icons of installed apps that can view its MIME type, the item
 * title, and a button labelled with the given title. Pressing the button either opens a local
 * resource right away or, for an http address, first downloads it through Downloader while a
 * ProgressDialogFragment shows progress, then opens the local copy. The item, resource, type and
 * title come from the arguments set by showResource or from saved state, and onCreate reads them.
 * hasHandlers is set in onCreateView and read on click. The dialog's cancel button reaches
 * onCancelClicked, which stops the running download.
 */
package app.movie.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotro.libbaf.application.ApplicationBase;
import com.jalvotro.libbaf.application.BBApplication;

import app.content.viewer.R;
import app.access.Logger;
import app.access.StringUtils;
import app.info.base.BaseItem;
import app.info.base.TitledItem;
import app.media.cache.Downloader;
import app.media.items.MediaItem;
import app.media.pager.SourceDetailFragment;
import app.progress.ProgressDialogFragment;
import app.ui.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareFragment extends SourceDetailFragment implements ProgressDialogFragment.ProgressListener {

    /**
     * Looked up in the data store by the saved id; it stays null when the store has no block for
     * that id.
     */
    private BaseItem item;
    /**
     * Either an address starting with "http" or a local path; after a successful download it is
     * replaced by the downloaded file's path.
     */
    private String resource;
    private String type;
    private String title;
    /**
     * True when at least one installed activity answered the view query in loadAppIcons.
     */
    private boolean hasHandlers;

    /**
     * Kept so onCancelClicked can cancel the running download; it is null until the first download
     * starts.
     */
    private Downloader downloader;


    private void downloadResource() {
        final ProgressDialogFragment progress = new ProgressDialogFragment();
        // The main line reads as one file of one, for example "Files: 1 of 1" if those are the
        // string resources.
        String text = ApplicationBase.getStringResource(R.string.file_count_label) + ": 1 ";
        text += ApplicationBase.getStringResource(R.string.file_count_separator) + " 1";
        progress.setMainText(text);

        downloader = new Downloader(new Downloader.DownloadListener() {
            @Override
            public void onDownloaded(boolean success, String path) {
                // The dialog closes on both outcomes; on success the local path replaces the
                // remote address, so openResource uses the downloaded file. A fragment that has
                // left its screen meanwhile does nothing; the file stays cached.
                if (!isAdded()) return;
                progress.dismiss();
                if (!success) {
                    DialogHelper.showAlert(R.string.download_title, R.string.download_failed, getActivity());
                    return;
                }

                resource = path;
                openResource();
            }

            @Override
            public void onProgress(final float progr, long duration) {
                // Progress may arrive off the UI thread. progr is a fraction: 0.456 gives
                // Math.round(45.6) = 46, shown as "46 %" on both bars. Nothing is shown once the
                // fragment has left its screen.
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int p = Math.round(progr * 100f);
                        String text = ApplicationBase.getStringResource(R.string.progress_label) + ": ";
                        text += p + " %";
                        progress.setSubText(text);
                        progress.setSubProgress(p);
                        progress.setMainProgress(p);
                    }
                });
            }
        });
        // The dialog is shown before the download starts, so the dismiss in onDownloaded always
        // follows show.
        progress.show(getChildFragmentManager(), "download_progress");

        // Only the application/pdf type gets a ".pdf" suffix; any other type passes null.
        String suffix = null;
        if (type != null && type.equals("application/pdf")) suffix = ".pdf";
        downloader.start(getActivity(), item, resource, suffix);
    }

    /**
     * Queries for activities that handle ACTION_VIEW with only the file name as URI plus the MIME
     * type. The icons are returned in the alphabetical order of their app labels.
     */
    private List<Drawable> loadAppIcons() {
        String fileName = StringUtils.getFileName(resource);
        Uri uri = Uri.parse(fileName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);

        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        // Each icon is paired with its label so the icon can follow its label through the sort.
        List<Pair<String, Drawable>> infoPairList = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String appName = resolveInfo.loadLabel(pm).toString();
            Drawable icon = resolveInfo.loadIcon(pm);
            infoPairList.add(new Pair<>(appName, icon));
        }

        Collections.sort(infoPairList, new Comparator<Pair<String, Drawable>>() {
            @Override
            public int compare(Pair<String, Drawable> lhs, Pair<String, Drawable> rhs) {
                // String.compareTo is case-sensitive, so labels starting with upper-case letters
                // sort before those starting with lower-case letters.
                return lhs.first.compareTo(rhs.first);
            }
        });

        List<Drawable> drawables = new ArrayList<>();
        for (Pair<String, Drawable> pair : infoPairList) {
            drawables.add(pair.second);
        }

        return drawables;
    }

    private void onShareClicked() {
        // nothing to open without a resource
        if (resource == null) return;

        // With no handler the alert stops here, unless isGenericBrand holds; then opening is
        // attempted, and the toast fallback covers a failure.
        if (!hasHandlers && !Logger.isGenericBrand()) {
            DialogHelper.showAlert(R.string.no_app_title, R.string.no_app_message, getActivity());
            return;
        }

        // Both "http" and "https" addresses match and are downloaded first; anything else is
        // opened as a local file.
        if (resource.startsWith("http")) {
            downloadResource();
        } else {
            openResource();
        }
    }

    /**
     * Builds a content URI from the application's provider URI, the item id and the file name. For
     * item id "42" and file name "doc.pdf", the path is the provider URI followed by "42/doc.pdf".
     * It is then sent as an ACTION_VIEW intent with the stored MIME type.
     */
    private void openResource() {
        Activity activity = getActivity();
        String itemId = item.getId();
        String fileName = StringUtils.getFileName(resource);
        String path = BBApplication.get(activity).getProviderUri() + itemId + "/" + fileName;
        Uri resourceUri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(resourceUri, type);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logDebug(e.getMessage());
            // The toast is posted to the UI thread, so it works whichever thread calls
            // openResource.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.no_app_message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same four keys that showResource writes and onCreate reads; null values are
        // left out.
        if (item != null) outState.putString("sourceIdKey", item.getId());
        if (resource != null) outState.putString("resource", resource);
        if (type != null) outState.putString("type", type);
        if (title != null) outState.putString("title", title);
    }

    /**
     * Sets the source and stores the four values as arguments, which onCreate reads later, so this
     * call has to come before the fragment is created.
     */
    public void showResource(MediaItem source, String resource, String type, String title) {
        setSource(source);

        Bundle args = new Bundle();
        args.putString("sourceIdKey", source.getId());
        args.putString("resource", resource);
        args.putString("type", type);
        args.putString("title", title);
        setArguments(args);
    }

    @Override
    public void onCancelClicked() {
        if (downloader != null) downloader.cancel();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, since both carry the same keys.
        Bundle args = getArguments();
        if (savedInstanceState == null) savedInstanceState = args;

        String itemId = savedInstanceState.getString("sourceIdKey");
        TitledItem titledItem = BBApplication.get(getActivity()).getDataStore().getBlock(itemId);
        if (titledItem != null) item = titledItem.asItem();
        resource = savedInstanceState.getString("resource");
        type = savedInstanceState.getString("type");
        title = savedInstanceState.getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.share_fragment, null);

        List<Drawable> icons = loadAppIcons();
        // Decides here which icons are shown and whether a later click may go ahead without the
        // no-app alert.
        hasHandlers = icons.size() > 0;
        LinearLayout iconLayout = rootView.findViewById(R.id.app_icons);
        if (hasHandlers) {
            for (Drawable icon : icons) {
                ImageView appIcon = new ImageView(getActivity());
                appIcon.setImageDrawable(icon);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                iconLayout.addView(appIcon, lp);
            }
        } else {
            ImageView noAppIcon = new ImageView(getActivity());
            noAppIcon.setImageResource(R.drawable.no_app_icon);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            iconLayout.addView(noAppIcon, lp);
        }

        TextView titleText = rootView.findViewById(R.id.title_text);
        titleText.setText(item.getTitle());

        Button button = rootView.findViewById(R.id.share_button);
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });

        return rootView;
    }

}
