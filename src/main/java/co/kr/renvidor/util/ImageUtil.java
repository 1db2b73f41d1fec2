/*
 * Reads a JPEG's EXIF orientation as degrees and turns bitmaps by that amount; getRotatedBitmap
 * feeds a file decode into rotate.
 */
package co.kr.renvidor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 사진 회전 유틸
 */
public class ImageUtil {

    /**
     * EXIF 회전 정보를 각도(0, 90, 180, 270)로 돌려준다. 정보가 없거나 읽지 못하면 0.
     */
    public static int getPhotoOrientationDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped; mirrored or transposed values fall through
            // to 0, like a missing tag.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return 0;
    }

    /**
     * 파일을 읽어 degree 만큼 돌린 비트맵을 만든다.
     */
    public static Bitmap getRotatedBitmap(String path, int degree) {
        // decodeFile gives null for an unreadable file, and rotate hands that null straight back.
        return rotate(BitmapFactory.decodeFile(path), degree);
    }

    /**
     * 비트맵을 degree 만큼 돌린다. 0 이면 그대로 돌려준다.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        // With filtering on, turning a 300×200 bitmap by 90 yields a 200×300 one.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled whenever a new bitmap came back, so callers must keep only the
        // returned bitmap.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
