/*
 * Shrinks, rotates, crops and converts camera and gallery images. Both compressImage paths read
 * the image bounds first, fit the size inside 612×816 keeping the aspect ratio, decode with a
 * subsample factor from calculateInSampleSize, and redraw onto a bitmap of exactly that size. They
 * then rotate the result and round-trip it through JPEG at quality 80. compressToConstantSize and
 * compressToHQSize cap the total pixel count instead, and toCompressedByteArray maps the
 * compression setting from SettingsUtil onto a JPEG quality.
 */
package com.pelnenor.ncheckcloud.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

@SuppressWarnings("unused")
public class BitmapUtil {

	private static final String LOG_TAG = BitmapUtil.class.getSimpleName();

	/**
	 * Pixel-count bounds for the scaling methods: MIN_SIZE is 307200 and MAX_SIZE is 1920000.
	 */
	private static final int MIN_SIZE = 480 * 640;
	private static final int MAX_SIZE = 1280 * 1500;
	/**
	 * Range that toCompressedByteArray maps the stored quality setting onto.
	 */
	private static final int MAX_QUALITY = 80;
	private static final int MIN_QUALITY = 60;

	/**
	 * Picks the smaller of the rounded height and width ratios, then raises it until the
	 * subsampled pixel count is at most twice the requested count. Example: 2448×3264 against
	 * 612×816 gives ratios 4 and 4; 7990272 / 16 = 499392 is under the cap 998784, so the result
	 * is 4.
	 */
	private static int calculateInSampleSize(final BitmapFactory.Options options,
		final int reqWidth,
		final int reqHeight)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		final float totalPixels = width * height;
		final float totalReqPixelsCap = reqWidth * reqHeight * 2;

		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			++inSampleSize;
		}
		return inSampleSize;
	}

	/**
	 * rawImage holds encoded image bytes, and rotation is in degrees, applied clockwise after
	 * scaling.
	 */
	public static Bitmap compressImage(final byte[] rawImage, final int rotation) {
		Bitmap imageOut = null;
		Bitmap scaledBitmap = null;

		final BitmapFactory.Options op = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decode only fills outWidth and outHeight and returns no
		// pixels.
		op.inJustDecodeBounds = true;
		imageOut = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, op);

		int actualHeight = op.outHeight;
		int actualWidth = op.outWidth;
		final float imgRatio = (float) actualWidth / (float) actualHeight;
		final float maxHeight = 816.0f;
		final float maxWidth = 612.0f;

		// Example: 4000×3000 has ratio 1.33, above 612/816 = 0.75, so the width becomes 612 and
		// the height 612 / 4000 × 3000 = 459. A 3000×4000 image takes the first branch and becomes
		// 612×816 by height.
		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			if (imgRatio < maxWidth / maxHeight) {
				final float ratio = maxHeight / actualHeight;
				actualWidth = (int) (ratio * actualWidth);
				actualHeight = (int) maxHeight;
			} else if (imgRatio > maxWidth / maxHeight) {
				actualHeight = (int) (maxWidth / actualWidth * actualHeight);
				actualWidth = (int) maxWidth;
			} else {
				actualHeight = (int) maxHeight;
				actualWidth = (int) maxWidth;

			}
		}

		// The target size is passed as the requested size, so the decoded bitmap lands at or
		// somewhat above it before the exact redraw.
		op.inSampleSize = calculateInSampleSize(op, actualWidth, actualHeight);
		op.inJustDecodeBounds = false;
		op.inPurgeable = true;
		op.inInputShareable = true;
		op.inTempStorage = new byte[16 * 1024];

		try {
			// An OutOfMemoryError here returns null: the caller gets no image.
			imageOut = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, op);
		} catch (final OutOfMemoryError exception) {
			exception.printStackTrace();
			return null;
		}
		try {
			scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
		} catch (final OutOfMemoryError exception) {
			scaledBitmap = null;
			exception.printStackTrace();
			return null;
		}

		// After the full decode, outWidth and outHeight hold the subsampled size, so these ratios
		// stretch the decoded bitmap to exactly the target; for instance 1000 decoded pixels into
		// 612 gives 0.612.
		final float ratioX = actualWidth / (float) op.outWidth;
		final float ratioY = actualHeight / (float) op.outHeight;
		final float middleX = actualWidth / 2.0f;
		final float middleY = actualHeight / 2.0f;

		final Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		final Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		// Drawing the bitmap centred, with the scale about the centre, makes it fill the target
		// canvas.
		canvas.drawBitmap(imageOut,
			middleX - imageOut.getWidth() / 2,
			middleY - imageOut.getHeight() / 2,
			new Paint(Paint.FILTER_BITMAP_FLAG));

		final Matrix matrix = new Matrix();
		matrix.postRotate(rotation);

		// The rotated copy swaps width and height for 90 or 270 degrees.
		scaledBitmap = Bitmap.createBitmap(scaledBitmap,
			0,
			0,
			scaledBitmap.getWidth(),
			scaledBitmap.getHeight(),
			matrix,
			true);
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Encodes to JPEG at 80 and decodes back, so the returned bitmap carries that compression.
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		return toBitmap(stream.toByteArray());
	}

	/**
	 * Resolves the URI to a file path first, because both the decode and the EXIF read work on a
	 * file.
	 */
	public static Bitmap compressImage(final Uri uri, final Context ctx) {
		String filePath = getRealPathFromURI(uri, ctx);
		Bitmap scaledBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;
		float imgRatio = (float) actualWidth / (float) actualHeight;
		float maxHeight = 816.0f;
		float maxWidth = 612.0f;

		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			if (imgRatio < maxWidth / maxHeight) {
				float ratio = maxHeight / actualHeight;
				actualWidth = (int) (ratio * actualWidth);
				actualHeight = (int) maxHeight;
			} else if (imgRatio > maxWidth / maxHeight) {
				actualHeight = (int) (maxWidth / actualWidth * actualHeight);
				actualWidth = (int) maxWidth;
			} else {
				actualHeight = (int) maxHeight;
				actualWidth = (int) maxWidth;

			}
		}

		options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];

		try {
			bmp = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
			return null;
		}
		try {
			scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
			return null;
		}

		float ratioX = actualWidth / (float) options.outWidth;
		float ratioY = actualHeight / (float) options.outHeight;
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bmp,
			middleX - bmp.getWidth() / 2,
			middleY - bmp.getHeight() / 2,
			new Paint(Paint.FILTER_BITMAP_FLAG));

		// Orientation comes from the file's EXIF data; on an IOException the scaled bitmap is kept
		// unrotated.
		try {
			ExifInterface exif = new ExifInterface(filePath);

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_UNDEFINED);

			LoggerUtil.log(LOG_TAG, "Exif: " + orientation);
			Matrix matrix = new Matrix();
			// Mirrored orientations are left unrotated.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
				LoggerUtil.log(LOG_TAG, "Exif: " + orientation);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
				LoggerUtil.log(LOG_TAG, "Exif: " + orientation);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
				LoggerUtil.log(LOG_TAG, "Exif: " + orientation);
			}
			scaledBitmap = Bitmap.createBitmap(scaledBitmap,
				0,
				0,
				scaledBitmap.getWidth(),
				scaledBitmap.getHeight(),
				matrix,
				true);
		} catch (IOException e) {
			e.printStackTrace();
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			return toBitmap(stream.toByteArray());
	}

	/**
	 * w × h / MIN_SIZE is integer division, truncated before the square root: 1280×960 gives 4,
	 * scaling 2, so 640×480; 1000×1000 gives 3, scaling about 1.73.
	 */
	public static Bitmap compressToConstantSize(final Bitmap bitmap) {
		double scaling = Math.sqrt(bitmap.getWidth() * bitmap.getHeight()
			/ MIN_SIZE);
		if (scaling > 1) {
			return Bitmap.createScaledBitmap(bitmap,
				(int) (bitmap.getWidth() / scaling),
				(int) (bitmap.getHeight() / scaling),
				false);
		}
		return bitmap;
	}

	/**
	 * The target lies between MIN_SIZE and MAX_SIZE in proportion to the quality setting: 50 gives
	 * 307200 + 1612800 × 50 / 100 = 1113600 pixels. When it scales, the input bitmap is recycled,
	 * so the caller must use only the returned one.
	 */
	public static Bitmap compressToConstantSize(final Bitmap bitmap, final Context ctx) {
		int quality = SettingsUtil.getCompressQuality(ctx);
		int targetPixels = MIN_SIZE + (MAX_SIZE - MIN_SIZE) * quality / 100;
		double scaling = Math.sqrt(bitmap.getWidth() * bitmap.getHeight()
			/ targetPixels);
		LoggerUtil.log(LOG_TAG, "Scaling:" + scaling);
		if (scaling > 1) {
			Bitmap compressed = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() / scaling),
					(int) (bitmap.getHeight() / scaling),
					false);
			bitmap.recycle();
			return compressed;
		}
		return bitmap;
	}

	/**
	 * Caps at MAX_SIZE: 3840×2000 gives 7680000 / 1920000 = 4, scaling 2, so 1920×1000.
	 */
	public static Bitmap compressToHQSize(final Bitmap bitmap) {
		final double scaling = Math.sqrt(bitmap.getWidth() * bitmap.getHeight()
			/ MAX_SIZE);
		if (scaling > 1) {
			return Bitmap.createScaledBitmap(bitmap,
				(int) (bitmap.getWidth() / scaling),
				(int) (bitmap.getHeight() / scaling),
				false);
		}
		return bitmap;
	}

	/**
	 * Edges are percentages of the bitmap size, widened by 7 horizontally and 10 vertically and
	 * clamped to 0–100. Example on 1000×800 with left 30, right 70, top 20, bottom 60: x 230, y
	 * 80, width 540, height 480. If createBitmap throws, the uncropped bitmap is returned.
	 */
	public static Bitmap cropFace(final Bitmap bitmap,
		final float top,
		final float bottom,
		final float left,
		final float right)
	{
		final float xStep = bitmap.getWidth() / 100.0f;
		final float yStep = bitmap.getHeight() / 100.0f;

		final int padding = 7;
		final int xLeft = (int) Math.max(Math.min(right, left) - padding, 0.0f);
		final int yTop = (int) Math.max(Math.min(top, bottom) - padding - 3, 0.0f);
		final int xRight = (int) Math.min(Math.max(right, left) + padding, 100.0f);
		final int yBottom = (int) Math.min(Math.max(top, bottom) + padding + 3, 100.0f);
		int xI = (int) (xLeft * xStep);
		int yI = (int) (yTop * yStep);
		int wI = (int) ((xRight - xLeft) * xStep);
		int hI = (int) ((yBottom - yTop) * yStep);
		try {
			return Bitmap.createBitmap(bitmap, xI, yI, wI, hI);
		} catch (final Exception ex) {
			LoggerUtil.log(LOG_TAG, ex.toString());
		}
		return bitmap;
	}

	/**
	 * With no cursor, the URI's own path is used as the file path.
	 */
	private static String getRealPathFromURI(final Uri uri, Context ctx) {
		Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		} else {
			// Assumes the query returns at least one row with a DATA column; on an empty cursor
			// getString throws. The cursor is closed either way.
			try {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(ImageColumns.DATA);
				return cursor.getString(idx);
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Instance method: creates the folder under external storage when absent and names the file by
	 * the current time in milliseconds.
	 */
	public String getFilename() {
		File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

	}

	/**
	 * Any multiple of 360, including 0 and negative ones, returns the same bitmap object without
	 * copying.
	 */
	public static Bitmap rotate(final Bitmap bitmap, final int degrees) {
		if (degrees % 360 != 0) {
			final Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			return Bitmap.createBitmap(bitmap,
				0,
				0,
				bitmap.getWidth(),
				bitmap.getHeight(),
				matrix,
				true);
		}
		return bitmap;
	}

	/**
	 * Null input gives null, and bytes BitmapFactory cannot decode also give null.
	 */
	public static Bitmap toBitmap(final byte[] bytes) {
		return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect on the output.
	 */
	public static byte[] toByteArray(final Bitmap b) {
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Maps the 0–100 setting onto 60–80: 50 gives 60 + 20 × 50 / 100 = 70. Returns null when
	 * compress reports failure.
	 */
	public static byte[] toCompressedByteArray(final Bitmap b, final Context ctx) {
		int quality = SettingsUtil.getCompressQuality(ctx);
		quality = MIN_QUALITY + (MAX_QUALITY - MIN_QUALITY) * quality / 100;
		LoggerUtil.log(LOG_TAG, "Compression quality:" + quality);
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (b.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
			return stream.toByteArray();
		}
		return null;
	}
}
