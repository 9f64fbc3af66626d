/*
 * Keeps a persistent queue of report files awaiting processing. A counter in private shared
 * preferences yields unique zip names, and an SQLite table pairs each file name with its feedback
 * mode. The outer methods delegate to the private ReportsDB helper, which opens and closes the
 * database within each call. Rows are read back as ReportJob objects and stay in the table until
 * deleteReportJob removes the row and then the file of the same name in the app's private files
 * directory.
 */
package com.welnonex.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.utils.FeedbackModes;

public class ReportsRepository {
	
	private Context _context; 
	
	private static final String SHARED_PREFFS_REPORTS = "Reports_Shared_Preffs";
	private SharedPreferences _reportsPrefs;
	private ReportsDB _db;
	
	private static final String REPORTS_SEQUENCE = "reports_sequence"; 
	private static final String REPORTS_SEQUENCE_PREFIX = "report"; 
	private static final String REPORTS_SEQUENCE_SUFFIX = ".zip";
	
	public ReportsRepository(Context context){
		_context = context;   
		_db = new ReportsDB(context);
		_reportsPrefs = _context.getSharedPreferences(SHARED_PREFFS_REPORTS, Context.MODE_PRIVATE);
	}
	
	/**
	 * Gets a unique file name for a report file
	 */
	public String getReportFileUniqueName(){
		// The counter survives restarts because it lives in shared preferences, and commit writes
		// it synchronously before the name is returned. On a fresh install the first call reads 0
		// and yields "report1.zip", and the next yields "report2.zip".
		int sequence = _reportsPrefs.getInt(REPORTS_SEQUENCE, 0);
		sequence++;
		_reportsPrefs.edit().putInt(REPORTS_SEQUENCE, sequence).commit();
		return REPORTS_SEQUENCE_PREFIX + sequence + REPORTS_SEQUENCE_SUFFIX;
	}
	
	/**
	 * Adds a new report job to the Reports db
	 * @param reportFile
	 * @param mode
	 */
	public boolean addReportJob(String reportFile, FeedbackModes mode){
		return _db.addReportJob(reportFile, mode);
	}
	
	public ReportJob[] getReportJobs(){
		return _db.getReportJobs();
	}
	
	/**
	 * Deletes a report job from the db along with its report file
	 * @param reportJob
	 */
	public boolean deleteReportJob(String reportJob){
		if(reportJob != null){
			// The row is removed first and the file only if that succeeded. A name with no
			// matching row therefore leaves any file in place and returns false. True means both
			// the row and the file are gone.
			boolean result = _db.removeReportJob(reportJob);
			if(result){
				try{
					// getFileStreamPath resolves the bare name inside the app's private files
					// directory, so report names must be plain file names without path separators.
					return _context.getFileStreamPath(reportJob).delete();
				}
				catch(Exception e){
					Logger.e(e, "Error trying to delete report file " + " " + reportJob);
				}
			}
		}
		
		return false;
	}
	

	/**
	 * Owns the Reports_Jobs table. The table has no key, so the same file name can be stored more
	 * than once, and a removal by that name deletes every such row.
	 */
	private class ReportsDB extends SQLiteOpenHelper{
		
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "ReportsDb";
		
		private static final String TABLE_REPORTS_JOBS = "Reports_Jobs";
		private static final String TABLE_REPORTS_REPORT_FILE = "report_file";
		private static final String TABLE_REPORTS_REPORT_TYPE = "report_type";
		
		private static final String CREATE_REPORTS_JOBS_TABLE = "CREATE TABLE " +
				TABLE_REPORTS_JOBS +  
				"(" +
					TABLE_REPORTS_REPORT_FILE + " text, " +
					TABLE_REPORTS_REPORT_TYPE + " int" +
				")";
		
		public ReportsDB(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_REPORTS_JOBS_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//We aren't doing any upgrades yet
		}
		
		/**
		 * Adds a report job to the pending jobs table
		 * @param reportFileName
		 * @param mode
		 */
		public boolean addReportJob(String reportFileName, FeedbackModes mode){
			
			SQLiteDatabase db = null;
			boolean result = false; 
			
			ContentValues  values = new ContentValues(); 
			
			try{
				values.put(TABLE_REPORTS_REPORT_FILE, reportFileName);
				// A null mode throws here; the exception is caught and logged, the job is not
				// stored and false is returned.
				values.put(TABLE_REPORTS_REPORT_TYPE, mode.getCurrentMode());
				
				db = this.getWritableDatabase();
				
				// Adds the job
				if(db.insert(TABLE_REPORTS_JOBS, null, values) > 0){
					result = true; 
				}
			}
			catch(Exception e){
				Logger.e(e, "Error trying to insert Report Job into database");
			}
			finally{
				if(db != null)
					db.close();
			}
			
			return result;
		}
		
		/**
		 * Gets all pending report jobs ordered by file name and leaves them in the table
		 */
		public ReportJob[] getReportJobs(){
			
			SQLiteDatabase db = this.getReadableDatabase();
			
			Cursor cursor = null;
			ReportJob[] reportJobs = null; 
			
			try{
				String[] columns = {
						TABLE_REPORTS_REPORT_FILE,
						TABLE_REPORTS_REPORT_TYPE
					};
				
				// Sorting is by the text of the file name, so "report10.zip" comes before
				// "report2.zip".
				cursor = db.query(
						(TABLE_REPORTS_JOBS),
						columns,
						null,
						null,
						null,
						null,
						(TABLE_REPORTS_REPORT_FILE));
				
				// Leave if no rows returned
				if(cursor.getCount() <= 0){
					// An empty table gives null rather than an empty array, and so does any read
					// error, so callers must check for null.
					return null;
				}
				
				cursor.moveToFirst();
				
				reportJobs = new ReportJob[cursor.getCount()];
				
				for(int i=0; i < cursor.getCount(); i++){
					
					String reportFileName = cursor.getString(cursor.getColumnIndex(TABLE_REPORTS_REPORT_FILE));
					int feedbackMode = cursor.getInt(cursor.getColumnIndex(TABLE_REPORTS_REPORT_TYPE));
					
					ReportJob reportJob = new ReportJob(reportFileName, feedbackMode);
					
					reportJobs[i] = reportJob;
					
					cursor.moveToNext();
				}
			} catch(Exception e){
				Logger.e(e, "Error retrieving the next report job");
				return null;
			}
			finally{
				if(cursor != null){
					try{
						cursor.close();
					}catch(Exception ce){}
				}
				
				if(db != null)
					db.close(); 
			}
			
			return reportJobs;
		}
		
		/**
		 * Removes a report job from the DB by report file name
		 * @param reportFile
		 */
		public boolean removeReportJob(String reportFile){
			
			int result = 0; 
			
			SQLiteDatabase db = this.getWritableDatabase();
			
			try{
				result = db.delete(
						TABLE_REPORTS_JOBS, 
						TABLE_REPORTS_REPORT_FILE + "= ?", 
						new String[] {reportFile});
			}
			catch(Exception e){
				Logger.e(e, "Error trying to remove report job named " + reportFile);
				return false;
			}
			finally{
				if(db != null)
					db.close();
			}
			
			return result > 0;
		}
		
	}
	
	/**
	 * Read-only view of one stored row, built as the table is loaded.
	 */
	public class ReportJob{
		String _reportFile; 
		FeedbackModes _mode; 
		
		ReportJob(String reportFile, int mode){
			_reportFile = reportFile; 
			// The stored int is turned back into a FeedbackModes on each load; it is the value
			// written from getCurrentMode when the job was added.
			_mode = new FeedbackModes(mode);
		}
		
		public String getReportFileName(){
			return _reportFile;
		}
		
		public FeedbackModes getFeedbackMode(){
			return _mode;
		}
	}
}
