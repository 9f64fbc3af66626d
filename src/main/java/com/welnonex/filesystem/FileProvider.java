/*
 * Static helpers that write, zip, append to and delete files, mostly in the app's private files
 * directory resolved through the Context. The writing methods catch their I/O errors and return
 * null or false. The delete methods send non-empty directories to removeDirectory, which deletes a
 * tree depth-first. clearApplicationData deletes the database before any files, and clears files
 * only if that step succeeds.
 */
package com.welnonex.filesystem;

import android.content.Context;

import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileProvider {
    public static final String ZIP_FILE_NAME = "ringyzip.zip";
	public static final String LOGCAT_FILE_NAME = "logs.txt";
	public static final String LOGCAT_FILE_NAME_TMP = "logstmp.txt";
	public static final String REPORT_DIR_NAME = "report";
	public static final String LOGCAT_EXECUTE = "logcat -d";
	public static final int BUFFER_SIZE = 1024;


	/**
	 * getFileStreamPath only builds the path inside the files directory, so the returned file may
	 * not exist yet.
	 */
	public static File getLogFile(Context context) {
		return context.getFileStreamPath(LOGCAT_FILE_NAME);
	}

	/**
	 * Each input becomes a flat entry named by its file name only, so two inputs with the same
	 * name make ZipOutputStream throw. Any failure, including a missing input file, logs a warning
	 * and returns null. An existing archive of that name is overwritten.
	 */
	public static File getZippedFile(Context context,File[] files, String zipFileName) {
		File zipFile = context.getFileStreamPath(zipFileName);
		try  
		{
			FileOutputStream dest = new FileOutputStream(zipFile.getAbsolutePath());
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte data[] = new byte[BUFFER_SIZE];
			for(File file : files){			

				FileInputStream fi = new FileInputStream(file);
				BufferedInputStream origin = new BufferedInputStream(fi,
						BUFFER_SIZE);

				ZipEntry entry = new ZipEntry(file.getName());
				out.putNextEntry(entry);
				int count;

				// The last read may return fewer than BUFFER_SIZE bytes, so only count bytes are
				// written; e.g. a 2500-byte file gives writes of 1024, 1024 and 452.
				while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			// Closing writes the zip central directory, without which the archive cannot be read,
			// and also closes the underlying file stream.
			out.close();
		}catch(Exception e){
			Logger.log(LogLevel.WARNING, "Failed to send stats file - no Stats file exists");
			zipFile =null;
		}
		return zipFile;
	}

	/**
	 * Replaces any existing file with the string's bytes in the platform default charset, and
	 * returns null instead of the file if opening or writing fails.
	 */
	public static File createFile(Context context, String fileData,
			String fileName) {
		File resultFile = context.getFileStreamPath(fileName);
		try {
			FileOutputStream fos = new FileOutputStream(resultFile);
			fos.write(fileData.getBytes());
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			resultFile = null;
			e.printStackTrace();
		} catch (IOException e) {
			resultFile = null;
		}
		return resultFile;
	}

	/**
	 * filePath is resolved relative to the files directory and opened in append mode, so repeated
	 * calls accumulate text; the writer is closed in finally even after a failed write.
	 */
	public static boolean appendToFile(Context context,String str,String filePath) {
		boolean success = true;
		FileWriter fileWriter = null;
		try {
			File file = new File(context.getFilesDir(), filePath);
			fileWriter = new FileWriter(file, true);
			fileWriter.write(str);
		} catch (Exception e) {
			success = false;
			Logger.e(e, "Error writting statistic to log file");
		} finally{
			if(fileWriter!=null){
				try {
					fileWriter.close();
				} catch (Exception e) {
				}
			}
		}
		return success;
	}

	/**
	 * Takes a full path rather than a private file name. File.delete only removes plain files and
	 * empty directories, so non-empty directories go through removeDirectory; a null context or a
	 * null or empty path returns false.
	 */
	public static boolean removeFileFromFilesystem(Context context, String fileNameWithFullPath){
		boolean deleteResult = false;
		if(context!=null && fileNameWithFullPath != null && !fileNameWithFullPath.equals("")){
			File fileToDelete = new File(fileNameWithFullPath);
			if(fileToDelete.isDirectory() && fileToDelete.listFiles().length > 0){
				deleteResult=removeDirectory(fileToDelete);
			}else{
				deleteResult=fileToDelete.delete();
			}
		}
		return deleteResult;
	}

	public static boolean removeFileFromPrivateFilesystem(Context context, String fileName){
		boolean deleteResult = false;
		if(context!=null && fileName != null && !fileName.equals("")){
			File fileToDelete = context.getFileStreamPath(fileName);
			if(fileToDelete.isDirectory() && fileToDelete.listFiles().length > 0){
				deleteResult=removeDirectory(fileToDelete);
			}else{
				deleteResult=fileToDelete.delete();
			}
		}
		return deleteResult;
	}

	/**
	 * Each child is removed recursively before the directory itself; the first failure returns
	 * false and leaves the remaining entries and the directory in place.
	 */
	public static boolean removeDirectory(File fileToDelete){
		boolean deleteResult = false;
		if(fileToDelete.isDirectory() && fileToDelete.listFiles().length > 0){
			for(File file : fileToDelete.listFiles()){
				if(!removeDirectory(file)){
					return deleteResult;
				}
			}
		}
		return fileToDelete.delete();
	}

	/**
	 * Stops at the first name that fails to delete, without undoing earlier deletions; a null
	 * array returns false and an empty one true.
	 */
	public static boolean removeFilesFromFilesystem(Context context, String[] filesNamesToDelete){
		boolean deleteResult = false;
		if(filesNamesToDelete != null){
			for(String fileName : filesNamesToDelete){
				if(!removeFileFromPrivateFilesystem(context, fileName)){
					return deleteResult;
				}
			}
			deleteResult = true;
		}
		return deleteResult;
	}

	/**
	 * Only top-level names are listed, and getFileStreamPath resolves each back into the same
	 * directory; an empty or null listing counts as success.
	 */
	public static boolean clearApplicationFileSystem(Context context){
		boolean deleteResult = false;
		if(context != null){
			String[] filesNamesToDelete = context.getFilesDir().list();
			if(filesNamesToDelete != null && filesNamesToDelete.length != 0){
				deleteResult = removeFilesFromFilesystem(context, filesNamesToDelete);
			}else{
				deleteResult = true;
			}
		}
		return deleteResult;
	}

	/**
	 * If deleteDatabase returns false, no files are removed and false is returned.
	 */
	public static boolean clearApplicationData(Context context) {
		boolean deleteResult = false;
		if(context != null){
			deleteResult = context.deleteDatabase("welnonex.db");
			if(deleteResult){
				String[] filesNamesToDelete = context.getFilesDir().list();
				if(filesNamesToDelete != null && filesNamesToDelete.length != 0){
					deleteResult = removeFilesFromFilesystem(context, filesNamesToDelete);
				}else{
					deleteResult = true;
				}
			}
		}
		return deleteResult;
	}

}
