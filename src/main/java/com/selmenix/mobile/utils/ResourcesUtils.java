/*
 * Loads files packaged under the "assets" or "res" folders through a ClassLoader and builds
 * Drawables from them. Public methods pass a kind and a type to getResourceInputStream, which
 * builds the path with getResourceBasePath and opens it with getResourceAsStream. For drawables
 * the path picks a density folder from the screen density and falls back across the other
 * densities. Images decode into a NinePatchDrawable when the bitmap carries a nine-patch chunk,
 * and into a BitmapDrawable otherwise.
 */
package com.selmenix.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class ResourcesUtils {
	
	public static int Resource_Kind_Res = 0;
	public static int Resource_Kind_Assets = 1;

	// 资源类型
	public static int Resource_Type_Misc = 0;
	public static int Resource_Type_Drawable = 1;
	public static int Resource_Type_Layout = 2;
	public static int Resource_Type_Values = 3;
	
	private static String getResourceBasePath(Context context, ClassLoader cl,
			String parentPath, int type, String name) {

		int ldpi = DisplayMetrics.DENSITY_LOW;
		int mdpi = DisplayMetrics.DENSITY_MEDIUM;
		int hdpi = DisplayMetrics.DENSITY_HIGH;
		// A null context counts as a low-density screen, so drawable-ldpi is tried first.
		int densityDpi = 0;
		if (context != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			densityDpi = dm.densityDpi;
		} else {
			densityDpi = ldpi;
		}

		String path = "";

		// Example: on a 240 dpi screen, parent "assets" and name "btn.png" give
		// "assets/drawable-hdpi/btn.png"; a density other than 120, 160 or 240 starts from
		// "assets/drawable/btn.png".
		if (type == Resource_Type_Drawable) {
			path = parentPath + "/drawable/";
			if (densityDpi == ldpi) {
				path = parentPath + "/drawable-ldpi/";
			} else if (densityDpi == mdpi) {
				path = parentPath + "/drawable-mdpi/";
			} else if (densityDpi == hdpi) {
				path = parentPath + "/drawable-hdpi/";
			}

			path = path + name;

			// fall back to other densities when the one for this screen is missing
			if (cl.getResource(path) == null) {
				// Densities are tried from high to low; if none holds the file, the plain drawable
				// path is returned without checking it exists.
				if (cl.getResource(parentPath + "/drawable-hdpi/" + name) != null) {
					path = parentPath + "/drawable-hdpi/" + name;
				} else if (cl.getResource(parentPath + "/drawable-mdpi/" + name) != null) {
					path = parentPath + "/drawable-mdpi/" + name;
				} else if (cl.getResource(parentPath + "/drawable-ldpi/" + name) != null) {
					path = parentPath + "/drawable-ldpi/" + name;
				} else {
					path = parentPath + "/drawable/" + name;
				}
			}
		} else if (type == Resource_Type_Layout) {

			path = parentPath + "/layout/" + name;
		} else if (type == Resource_Type_Values) {
			path = parentPath + "/values/" + name;
		} else {
			// Misc and any unknown type put the name straight under the parent folder.
			path = parentPath + "/" + name;
		}

		return path;
	}

	private static InputStream getResourceInputStream(Context ctx, ClassLoader cl,int kind, int type,
			String path){
		try{
			String resourcePath = "";
			// Any kind other than assets is treated as res.
			if (kind == Resource_Kind_Assets) {
				 resourcePath = getResourceBasePath(ctx, cl, "assets", type, path);
			} else {
				 // A res path is built only when the given loader differs from the context's own
				 // class loader; with the same loader this returns null.
				 if (!(ctx.getClass().getClassLoader() == cl)) {
					 resourcePath = getResourceBasePath(ctx, cl,"res", type, path);
				 } else {
					 return null;
				 }
			}

			return cl.getResourceAsStream(resourcePath);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	public static InputStream getAssetsInputStream(Context ctx, ClassLoader cl,
			String filename, int type) {
		return getResourceInputStream(ctx, cl, Resource_Kind_Assets, type, filename);
	}
	
	public static InputStream getAssetsInputStream(Context ctx, String filename,
			int type) {
		return getAssetsInputStream(ctx, ctx.getClass().getClassLoader(), filename, type);
	}
	
	public static Drawable getAssetsDrawable(Context ctx, ClassLoader cl,
			String filename) {
		return getAssetNinePatchDrawable(ctx, cl, filename);
	}
	
	public static Drawable getAssetsDrawable(Context ctx, String filename) {
		return getAssetNinePatchDrawable(ctx, filename);
	}

	public static InputStream getResInputStream(Context ctx, ClassLoader cl,
			String filename, int type) {
		return getResourceInputStream(ctx, cl, Resource_Kind_Res, type, filename);
	}

	public static InputStream getResInputStream(Context ctx, String filename,
			int type) {
		return getResInputStream(ctx, ctx.getClass().getClassLoader(), filename, type);
	}

	public static Drawable getResDrawable(Context ctx, ClassLoader cl,
			String filename) {
		// The misc type means "res/" plus the file name, with no density lookup; the stream is
		// closed after BitmapDrawable has read it.
		InputStream nis = getResInputStream(ctx, cl, filename, Resource_Type_Misc);
		try {
			return new BitmapDrawable(nis);
		} finally {
			if (nis != null) {
				try {
					nis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Drawable getResDrawable(Context ctx, String filename) {
		return new BitmapDrawable(getResInputStream(ctx, filename,
				Resource_Type_Misc));
	}

	private static Drawable getAssetNinePatchDrawable(Context     ctx,String img) {
		return getAssetNinePatchDrawable(ctx, ctx.getClass().getClassLoader(), img);
	}

	private static Drawable getAssetNinePatchDrawable(Context ctx,
			ClassLoader cl, String img) {
		Drawable drawable = null;
		// A null or empty name skips loading and returns null.
		if (img != null && !img.equals("")) {
			InputStream nis = getAssetsInputStream(ctx, cl, img,Resource_Type_Drawable);
			try {

				// BitmapFactory fills pad with the image's padding, which the nine-patch drawable
				// then uses.
				Rect pad = new Rect();
				Bitmap bitmap = BitmapFactory.decodeStream(nis, pad, null);

				if (bitmap != null) {
					// An undecodable stream leaves bitmap null, so the method returns null.
					if (bitmap.getNinePatchChunk() == null) {
						drawable = new BitmapDrawable(bitmap);
					} else {
						drawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(),pad, img);
					}
				}

			} finally {
				if (nis != null) {
					try {
						nis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return drawable;
	}
}
