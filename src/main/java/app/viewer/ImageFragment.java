/*
 * Shows an image either from a drawable resource id or from a file path. Files are decoded on a
 * background AsyncTask, and the bitmap is posted to the UI thread. The scale type comes from
 * isCenterCrop, which subclasses override.
 */
package app.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.content.viewer.R;
import app.access.Logger;
import app.media.pager.SourceFragment;

public class ImageFragment extends SourceFragment {

    private ImageView imageView;
    private String imagePath;
    private int imageRes;


    /**
     * If the fragment has no activity after decoding, the bitmap is dropped.
     * BitmapFactory.decodeFile returns null for an unreadable file, which then clears the image.
     */
    private void loadImage(final String path) {
        new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... params) {
                try {
                    final Bitmap bitmap = BitmapFactory.decodeFile(path);
                    final Activity activity = getActivity();
                    if (activity == null) return null;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (imageView != null) imageView.setImageBitmap(bitmap);
                        }
                    });
                }
                catch (OutOfMemoryError e) {
                    Logger.logStackTrace(e);
                }
                return null;
            }

        }.execute();
    }

    protected boolean isCenterCrop() {
        // default: fill the whole view, cropping if necessary
        return true;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A path takes precedence over a resource id when saving.
        if (imagePath != null) {
            outState.putString("path", imagePath);
        } else if (imageRes > 0) {
            outState.putInt("imageRes", imageRes);
        }
    }

    /**
     * Before the view exists, the path is only stored, and onCreateView loads it later.
     */
    public void setImagePath(String path) {
        imagePath = path;

        if (imageView != null) {
            loadImage(imagePath);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (savedInstanceState == null) savedInstanceState = args;
        if (savedInstanceState == null) return;

        imagePath = savedInstanceState.getString("path");
        // getInt gives 0 when the key is missing, which the "> 0" checks treat as no resource.
        imageRes = savedInstanceState.getInt("imageRes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = (ImageView) inflater.inflate(R.layout.image_view, null);
        imageView.setScaleType(isCenterCrop() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);

        // A resource id takes precedence over a path when the view is built.
        if (imageRes > 0) {
            imageView.setImageResource(imageRes);
        } else if (imagePath != null) {
            loadImage(imagePath);
        }
        return imageView;
    }

}
