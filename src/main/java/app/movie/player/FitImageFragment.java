package app.movie.player;

import app.viewer.ImageFragment;

/**
 * Image variant that scales with FIT_CENTER instead of cropping.
 */
public class FitImageFragment extends ImageFragment {

    @Override
    protected boolean isCenterCrop() {
        // fit the whole image into the view while keeping the aspect ratio
        return false;
    }

}
