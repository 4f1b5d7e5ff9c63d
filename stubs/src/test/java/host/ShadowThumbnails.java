package host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * Host stand-in for the media store's image thumbnails (no thumbnailer on the host): the stored
 * image, read back and scaled down as a phone does, by a whole factor to fit the kind's size
 * (mini 512x384, micro 96x96). Null when the image can't be read.
 */
@Implements(MediaStore.Images.Thumbnails.class)
public class ShadowThumbnails {
    @Implementation
    protected static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
        try (InputStream in = cr.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, origId))) {
            Bitmap image = BitmapFactory.decodeStream(in, null, options);
            boolean micro = kind == MediaStore.Images.Thumbnails.MICRO_KIND;
            int sample = Math.max(1, Math.max(image.getWidth() / (micro ? 96 : 512), image.getHeight() / (micro ? 96 : 384)));
            return Bitmap.createScaledBitmap(image, image.getWidth() / sample, image.getHeight() / sample, true);
        } catch (Exception e) {
            return null;
        }
    }
}
