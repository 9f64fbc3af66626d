/*
 * Saves and loads PNG bitmaps and text files under an Images or Files subfolder, on external
 * storage, in the app's private files directory, or both. The constructor flags set where saves
 * go, whether existing files are replaced, and which location the one-argument getters read from.
 * Each public save method calls a private writer once per enabled location and succeeds only if
 * every enabled location succeeds. Static helpers decode a private image downscaled to fit a
 * requested size, and save a bitmap as JPEG to private storage.
 */
package com.welnonex.filesystem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;
import com.welnonex.utils.ScreensUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSystemManager {
	private static final String SAVE_FORMAT_FOR_IMAGE = "png";
	private static final String INTERNAL_STORAGE_IMAGE_PATH = "/Images";
	private static final String INTERNAL_STORAGE_FILE_PATH = "/Files";
	private static final String EXTERNAL_STORAGE_IMAGE_PATH = "/Android/data/com.welnonex/files/Images";
	private static final String EXTERNAL_STORAGE_FILE_PATH = "/Android/data/com.welnonex/files/Files";
	private final Context _context;


	/**
	 * Each enabled target gets its own copy on saveBitmap and saveStringToFile; with both flags
	 * false nothing is written, yet saves still report success.
	 */
	private boolean _saveToInternalStorage;
	private boolean _saveToExternalStorage;
	/**
	 * Chooses external over internal storage for getBitmap(String), getBitmapPath and
	 * getStringFromFile(String).
	 */
	private boolean _defaultGetFromExternalStorage;
	/**
	 * When false, a file that already exists is left untouched and that save reports false.
	 */
	private boolean _overrideExisting;

	public FileSystemManager(Context context,boolean saveToInternalStorage,boolean saveToExternalStorage,boolean defaultGetFromExternalStorage,boolean overrideExisting) {
		_context=context;
		_saveToInternalStorage=saveToInternalStorage;
		_saveToExternalStorage=saveToExternalStorage;
		_defaultGetFromExternalStorage=defaultGetFromExternalStorage;
		_overrideExisting=overrideExisting;
	}

	/**
	 * Adds the .png extension and creates the folder tree first, since FileOutputStream cannot
	 * create missing parent directories.
	 */
	public boolean saveBitmap(final String bitmapFileName,Bitmap bitmap){
		boolean saveToExternalSucceeded=true;
		boolean saveToInternalSucceeded=true;

		if(_saveToExternalStorage){
			String imagesFolderPath=Environment.getExternalStorageDirectory() + "/" + EXTERNAL_STORAGE_IMAGE_PATH;
			File filePath = new File(imagesFolderPath );
			filePath.mkdirs();
			String fileNameToSaveImage = bitmapFileName+"."+SAVE_FORMAT_FOR_IMAGE;
			File file = new File(imagesFolderPath, fileNameToSaveImage); 
			saveToExternalSucceeded=saveBitmapToFile(file, bitmap, _overrideExisting);
		}

		if(_saveToInternalStorage){
			File filesDirPath=_context.getFilesDir();
			filesDirPath.mkdirs();
			String imagesFolderPath=filesDirPath.getAbsolutePath()+INTERNAL_STORAGE_IMAGE_PATH;
			File filePathToImagesFolderPath = new File(imagesFolderPath);
			filePathToImagesFolderPath.mkdirs();
			String fileNameToSaveImage = bitmapFileName+"."+SAVE_FORMAT_FOR_IMAGE;
			File file = new File(imagesFolderPath, fileNameToSaveImage); 
			saveToInternalSucceeded=saveBitmapToFile(file, bitmap, _overrideExisting);
		}
		return saveToExternalSucceeded && saveToInternalSucceeded;
	}

	/**
	 * Writes only when the bitmap is non-null and either overwriting is allowed or the file is
	 * absent; otherwise it returns false without any error. PNG is lossless, so compress ignores
	 * the quality value 100.
	 */
	private boolean saveBitmapToFile(File file, Bitmap bitmap, boolean toOverrideIfExists){
		boolean succeeded=false;
		try {
			if(bitmap!=null && (toOverrideIfExists || !file.exists())){
				OutputStream fOut = new FileOutputStream(file); 
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush(); 
				fOut.close(); 

				Logger.log(LogLevel.DEBUG, "FileSystemManager: saveToFS: saved bitmap: file.getAbsolutePath(): "+file.getAbsolutePath()+" toOverrideIfExists: " +toOverrideIfExists);

				succeeded=true;
			}
		} catch (IOException e) {
			Logger.catchAll(e);
			Log.e("Text", "Avery: Exception: FileSystemManager: saveToFS: saveBitmapToFile: file.getAbsolutePath(): "+file.getAbsolutePath()+" toOverrideIfExists: " +toOverrideIfExists, e);

		}


		return succeeded;
	}

	/**
	 * Builds the same path that saveBitmap writes for the chosen location. decodeFile returns null
	 * for a missing or undecodable file, and any exception is logged and also yields null.
	 */
	public Bitmap getBitmap(String bitmapFileName, boolean fromExternalStorage){
		String imagesFolderPath;
		try {

			if(fromExternalStorage){	
				imagesFolderPath = Environment.getExternalStorageDirectory() + "/" + EXTERNAL_STORAGE_IMAGE_PATH;
			}else{
				File filePath = _context.getFilesDir();
				filePath.mkdirs();
				imagesFolderPath=filePath.getAbsolutePath() + INTERNAL_STORAGE_IMAGE_PATH;
			}

			String fileNameToLoadImage = bitmapFileName+"."+SAVE_FORMAT_FOR_IMAGE;

			String completePathToImage = imagesFolderPath+"/"+fileNameToLoadImage;

			Logger.log(LogLevel.DEBUG, "BitmapUtils: getFromFS: completePathToImage: "+completePathToImage);


			return BitmapFactory.decodeFile(completePathToImage);
		} catch (Exception e) {
			Log.e("Text", "Avery: Exception: FileSystemManager: getBitmap: bitmapFileName: "+bitmapFileName+" fromExternalStorage: " +fromExternalStorage, e);
		}
		return null;
	}

	public Bitmap getBitmap(String bitmapFileName){
		return getBitmap(bitmapFileName, _defaultGetFromExternalStorage);
	}

	/**
	 * Returns the path getBitmap(String) would read without checking that the file exists; it
	 * follows the read flag, not the save flags.
	 */
	public String getBitmapPath(String bitmapFileName){
		String imagesFolderPath;
		String completePathToImage;

		if(_defaultGetFromExternalStorage){	
			imagesFolderPath = Environment.getExternalStorageDirectory() + "/" + EXTERNAL_STORAGE_IMAGE_PATH;
		}else{
			File filePath = _context.getFilesDir();
			filePath.mkdirs();
			imagesFolderPath=filePath.getAbsolutePath() + INTERNAL_STORAGE_IMAGE_PATH;
		}

		String fileNameToLoadImage = bitmapFileName+"."+SAVE_FORMAT_FOR_IMAGE;

		completePathToImage = imagesFolderPath+"/"+fileNameToLoadImage;

		return completePathToImage;
	}


	/**
	 * A null string returns false without touching either location; fileName is used as given,
	 * with no extension added.
	 */
	public boolean saveStringToFile(String str, String fileName){
		boolean succeeded=false;

		if(str!=null){//sanity
			String filesFolderPath;
			boolean saveToExternalSucceeded=true;

			boolean saveToInternalSucceeded=true;
			if(_saveToExternalStorage){
				filesFolderPath=Environment.getExternalStorageDirectory() + "/" + EXTERNAL_STORAGE_FILE_PATH;
				File filePath = new File(filesFolderPath);
				filePath.mkdirs();
				File fileToSaveTextTo = new File(filesFolderPath, fileName); 
				saveToExternalSucceeded=saveStringToFile(str, fileToSaveTextTo,_overrideExisting);
			}

			if(_saveToInternalStorage){
				File filesDirPath=_context.getFilesDir();
				filesDirPath.mkdirs();
				filesFolderPath=filesDirPath.getAbsolutePath()+INTERNAL_STORAGE_FILE_PATH;
				File filePathToFilesFolderPath = new File(filesFolderPath);
				filePathToFilesFolderPath.mkdirs();
				File fileToSaveTextTo = new File(filePathToFilesFolderPath, fileName); 
				saveToInternalSucceeded=saveStringToFile(str, fileToSaveTextTo,_overrideExisting);
			}
			succeeded=saveToExternalSucceeded && saveToInternalSucceeded;
		}
		return succeeded;
	}

	/**
	 * Applies the same overwrite rule as saveBitmapToFile and encodes the string in the platform
	 * default charset.
	 */
	private boolean saveStringToFile(String str,File fileToSaveTextTo,boolean toOverrideIfExists){
		boolean succeeded=false;
		try {
			if(toOverrideIfExists || !fileToSaveTextTo.exists()){
				FileOutputStream fos = new FileOutputStream(fileToSaveTextTo);
				fos.write(str.getBytes());
				fos.flush();
				fos.close();
				succeeded=true;
			}
		} catch (Exception e) {
			Logger.catchAll(e);
		}
		return succeeded;
	}

	public String getStringFromFile(String fileName){
		return getStringFromFile(fileName, _defaultGetFromExternalStorage);

	}
	/**
	 * Reads the whole file into memory in 1024-byte chunks and decodes it with the platform
	 * default charset. A missing file or read error is logged and returns null, while an empty
	 * file gives an empty string.
	 */
	public String getStringFromFile(String fileName, boolean fromExternalStorage){
		FileInputStream fis;
		String videoFileString=null;
		try {
			String filesFolderPath;

			if(fromExternalStorage){	
				filesFolderPath = Environment.getExternalStorageDirectory() + "/" + EXTERNAL_STORAGE_FILE_PATH;
			}else{
				File filePath=_context.getFilesDir();
				filePath.mkdirs();
				filesFolderPath = filePath.getAbsolutePath() + INTERNAL_STORAGE_FILE_PATH;
			}

			String completePathToVideoString = filesFolderPath+"/"+fileName;

			Logger.log(LogLevel.DEBUG, "Avery: FileSystemManager: getVideFile: completePathToVideo: "+completePathToVideoString);

			File completeFilePathToFile = new File(completePathToVideoString);

			fis = new FileInputStream(completeFilePathToFile);

			ByteArrayOutputStream fileContent = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];

			int bytesRead;
			while ((bytesRead = fis.read(buffer)) != -1) {
				fileContent.write(buffer, 0, bytesRead);
			}
			fis.close();

			videoFileString=fileContent.toString();
		} catch (Exception e) {
			Logger.catchAll(e);
		}
		return videoFileString;
	}

	/**
	 * The first pass sets inJustDecodeBounds, which fills outWidth and outHeight without
	 * allocating pixels. Scaling applies when either side exceeds the larger of w and h, and then
	 * context must be an Activity for the density lookup. Bounds come from openFileInput(fName)
	 * but pixels from path + fName, so both reads hit the same file only when path is the private
	 * files directory ending in a separator.
	 */
	public static Bitmap decodeFile(Context context,String path, String fName,int w , int h ) throws IOException {
		Bitmap rotated = null;
		InputStream fis = context.openFileInput(fName);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fis, null, o);

		int max = Math.max(w, h);

		if ( o.outHeight > max || o.outWidth > max ) {

			double b = Math.max( o.outHeight, o.outWidth); // b - bigger

			// The sample size is 2 raised to the rounded base-2 log of the size ratio. A
			// 4000-pixel side with max 1000 gives log(0.25)/log(0.5) = 2, so inSampleSize is 4 and
			// the longer side decodes to about 1000 pixels.
			double lm = Math.log(max/b) / Math.log(0.5);
			int oneTwoPow = (int)Math.round( lm );

			int prescale = (int) Math.pow(2, oneTwoPow);
			fis.close();

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = prescale;
			o2.inScreenDensity = ScreensUtil.getScreenDensity((Activity)context);

			fis = new FileInputStream( new File( path + fName ) );
			try{
				rotated = BitmapFactory.decodeStream(fis, null, o2);

			}catch(OutOfMemoryError e){
				// On OutOfMemoryError, asks for a garbage collection and retries the decode once;
				// a second failure returns null instead of throwing.
				System.gc();

				try{
					rotated = BitmapFactory.decodeStream(fis, null, o2);
				}catch(OutOfMemoryError ex){
					rotated = null;
				}

			}			
			fis.close();
		}else{
			fis.close();
			fis = new FileInputStream( new File( path + fName ) );
			rotated = BitmapFactory.decodeStream(fis);
			fis.close();
		}

		return  rotated;
	}



	/**
	 * Writes into the private files directory with MODE_PRIVATE, replacing any existing file;
	 * compression is the JPEG quality passed to compress, from 0 to 100. Any exception, including
	 * one from a null image, returns false.
	 */
	public static boolean saveJpegImageToInternalStorage(Context context, String filename, Bitmap image,int compression) {

		boolean success = false;

		try {

			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);

			image.compress(Bitmap.CompressFormat.JPEG, compression, fos);

			fos.close();

			success = true;

		}catch(Exception e) {

		}

		return success;

	}

	public static int getBitmapCompressBy() {
		return 0;
	}

}
