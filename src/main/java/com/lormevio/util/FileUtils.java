/*
 * Provides java.io.File helpers that treat blank paths and null files as absent rather than
 * throwing. It also looks up file paths for content URIs and parses file extensions.
 */
package com.lormevio.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {
	
	public static boolean fileExists(String pathname) {
		return StringUtils.isBlank(pathname) ? false : fileExists(new File(pathname));
	}
	
	public static boolean fileExists(File file) {
		return file == null ? false : file.exists();
	}

	/**
	 * Readies a path for writing by deleting any existing file and making sure the parent
	 * directory exists. It returns null for a blank path, a failed delete or a parent that cannot
	 * be created.
	 */
	public static File prepareFile(String pathname){		
		File file = null;
		if(!StringUtils.isBlank(pathname)){
			file = new File(pathname);
			
			if(fileExists(file) && !file.delete()){
				return null;
			}
			
			File parent = file.getParentFile();
			if(parent.exists() || parent.mkdirs()){
				return file;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}

	/**
	 * Unlike prepareFile, this creates the path itself as a directory, with any missing parents,
	 * and keeps existing content.
	 */
	public static File ensureFile(String pathname) {
		File file = null;
		if(!StringUtils.isBlank(pathname)){
			file = new File(pathname);

			if(file.exists() || file.mkdirs()){
				return file;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}

	public static boolean deleteFile(File file) {
		// A null file counts as deleted and gives true.
		return file == null ? true : file.delete();
	}

	public static File toFile(String pathname) {
		return StringUtils.isBlank(pathname) ? null : new File(pathname);
	}

	public static String getFilePathFromUri(final Context context, final Uri uri) {
		String result = "";
		
		if (context != null && uri != null) {
			if (uri.toString().startsWith("file:///")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile(uri.getPath(), options);
				result = uri.getPath();
			} else {
				String [] projection = { MediaStore.Images.Media.DATA };
		        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		        if (cursor != null) {
		        	if (cursor.moveToFirst()) {
		        		int column_index = cursor.getColumnIndex(projection[0]);
		        		result = cursor.getString(column_index);
		        	}
		        	cursor.close();
		        }
			}
		}
		
		return result;
	}
	
	public static String getExtension(File file) {
		return file == null ? "" : getExtension(file.getAbsolutePath());
	}
	
	public static String getExtension(String path) {
		String extension = "";
		if (!StringUtils.isBlank(path)) {
			int dotIndex = path.lastIndexOf('.');
			int separatorIndex = path.lastIndexOf(File.separator);
			// Takes the text after the last dot only when that dot follows the last separator:
			// "/a.b/c" gives "", "/a/c.tar.gz" gives "gz", and a trailing dot gives "".
			if (dotIndex != -1 && separatorIndex < dotIndex) {
				extension = path.substring(dotIndex + 1);
			}
		}
		
		return extension;
	}

}
