package pl.droidsonroids.gif;

/**
 * This class contains the indices of the XML attributes of the GIF views.
 */
public final class R {

    public static final class styleable {

        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int[] GifTextureView = {
            2130772150, 2130772151
        };
        public static final int[] GifView = {
            2130772152
        };
    }
}
