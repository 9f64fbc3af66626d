/*
 * Queues scanned files together with their Ringify metadata for later sending and cleanup.
 * addRingifyJob serialises the metadata and the file list to JSON with Jackson and inserts them
 * into an SQLite table whose autoincrement id gives the queue order. getNextRingifyJob and
 * getRingifyJobs parse rows back into RingifyJob objects without removing them. A job leaves the
 * queue only through deleteRingifyJob, which drops the row and then the listed files, so callers
 * fetch, process, then delete. A shared-preferences counter supplies unique prefixes.
 */
package com.welnonex.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnonex.communication.pojos.ringify.RingifySetMetaDataToSend;
import com.welnonex.filesystem.FileProvider;
import com.welnonex.logic.infrastructure.Logger;

import java.security.InvalidParameterException;

/**
 * Repository for the management of the process of sending the scanned files along with the
 * meta data to the servers.
 */
public class RingifyRepository {
	
	private Context _context; 
	
	private static final String SHARED_PREFFS_RINGIFY = "Managed_Shared_Preffs";
	private SharedPreferences _ringifyPrefs;
	private RingifyDB _db;
	
	private static final String RINGIFY_SEQUENCE = "ringify_sequence"; 
	private static final String RIGIFY_SEQUENCE_PREFIX = "ringify"; 

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public RingifyRepository(Context context){
		_context = context;
		_db = new RingifyDB(context);
		_ringifyPrefs = _context.getSharedPreferences(SHARED_PREFFS_RINGIFY, Context.MODE_PRIVATE);
	}
	
	/**
	 * Gets a unique file prefix for a ringify file
	 */
	public String getRingifyUniquePrefix(){
		// The counter persists across restarts, and the number comes first: the first call returns
		// "1ringify", the second "2ringify".
		int sequence = _ringifyPrefs.getInt(RINGIFY_SEQUENCE, 0);
		sequence++;
		_ringifyPrefs.edit().putInt(RINGIFY_SEQUENCE, sequence).commit();
		return sequence + RIGIFY_SEQUENCE_PREFIX;
	}
	
	/**
	 * Adds a new ringify job to the Ringify db
	 * @param metadata
	 * @param filesToSend
	 */
	public boolean addRingifyJob(RingifySetMetaDataToSend metadata, String[] filesToSend){
		
		// The job is wrapped with id -1 because the real id is assigned by the autoincrement
		// column. Any failure in JSON conversion or insertion comes back as -1 and so as false.
		return _db.addRingifyJob(new RingifyJob(metadata, filesToSend)) != -1;
		
	}
	
	/**
	 * Gets the first available ringify job
	 */
	public RingifyJob getNextRingifyJob(){
		// Returns the job with the lowest id. Because that job stays in the table, calling again
		// before deleteRingifyJob returns the same job. Null means either an empty queue or a
		// failed read.
		return _db.getNextRingifyJob();
	}
	
	/**
	 * Gets all ringify jobs
	 */
	public RingifyJob[] getRingifyJobs(){
		return _db.getRingifyJobs();
	}
	
	/**
	 * Deletes ringify job from the db along with its files
	 * @param ringifyJob
	 * @return true if the job was removed from the db, even if some files could not be deleted
	 */
	public boolean deleteRingifyJob(RingifyJob ringifyJob){
		
		// A null job throws NullPointerException here, before anything is touched.
		boolean result = _db.removeRingifyJob(ringifyJob.getJobId());
		
		// If deleted was successful delete the files associated
		if(result){
			try{
				String[] filesToDelete = ringifyJob.getFilesToSend();
				
				if(filesToDelete != null){
					for(String file : filesToDelete){
						try{
							FileProvider.removeFileFromFilesystem(_context, file);
						}catch(Exception e){
							Logger.e(e, "Error deleting old ringify file named " + file);
						}
					}
				}
			}
			catch(Exception e){
				Logger.e(e, "Error trying to delete files from Ringify Job number " + ringifyJob.getJobId());
			}
		}
		
		return result;
		
	}
	

	/**
	 * Ringify Db
	 */
	private class RingifyDB extends SQLiteOpenHelper{
		
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "RingifyDb";
		
		private static final String TABLE_RINGIFY_JOBS = "Ringify_Jobs";
		private static final String TABLE_RINGIFY_JOBS_JOB_ID = "job_id";
		private static final String TABLE_RINGIFY_JOBS_JOB_METADATA = "metadata";
		private static final String TABLE_RINGIFY_JOBS_JOB_FILES = "files";
		
		/**
		 * AUTOINCREMENT makes ids strictly increasing and never reused in SQLite, which is what
		 * gives the queue its order.
		 */
		private static final String CREATE_RINGIFY_JOBS_TABLE = "CREATE TABLE " +
				TABLE_RINGIFY_JOBS +  
				"(" +
					TABLE_RINGIFY_JOBS_JOB_ID + " integer primary key autoincrement, " + 
					TABLE_RINGIFY_JOBS_JOB_METADATA + " text, " +
					TABLE_RINGIFY_JOBS_JOB_FILES + " text " +
				")";
		
		public RingifyDB(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_RINGIFY_JOBS_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//We aren't doing any upgrades yet
		}
		
		/**
		 * Adds a ringify job to the pending jobs table
		 * @param ringifyJob
		 * @return the new row id, or -1 on failure
		 */
		public long addRingifyJob(RingifyJob ringifyJob){
			
			long result = -1; 
			
			String strMetadata = null; 
			String strFiles = null;
			
			// Convert the jsons
			try{
				ObjectMapper mapper = new ObjectMapper();
				
				strMetadata = mapper.writeValueAsString(ringifyJob.getMetadata());
				// Jackson writes a null array as the text null rather than returning Java null.
				// That is why readers compare the stored files text with "null"; null metadata is
				// stored the same way.
				strFiles = mapper.writeValueAsString(ringifyJob.getFilesToSend());
				
				if ((strMetadata == null || strFiles == null)) {
					throw new InvalidParameterException ("Unable to convert metadata or files to JSON. Values were converted to null by JACKSON library");
				}
			}
			catch(Exception e){
				Logger.e(e, "Error converting RingifyJob values to JSON");
				return result;
			}
			
			SQLiteDatabase db = null;
			
			ContentValues  values = new ContentValues(); 
			
			try{
				values.put(TABLE_RINGIFY_JOBS_JOB_METADATA, strMetadata);
				values.put(TABLE_RINGIFY_JOBS_JOB_FILES, strFiles);
				
				db = this.getWritableDatabase();
				
				// Adds the job
				result = db.insert(TABLE_RINGIFY_JOBS, null, values);
			}
			catch(Exception e){
				Logger.e(e, "Error trying to insert Ringify Job into database");
			}
			finally{
				if(db != null)
					db.close();
			}
			
			return result;
		}
		
		/**
		 * Gets the next pending job in order and leaves the job in the table
		 */
		public RingifyJob getNextRingifyJob(){
			
			SQLiteDatabase db = this.getReadableDatabase();
			
			Cursor cursor = null;
			
			try{
				String[] columns = {
						TABLE_RINGIFY_JOBS_JOB_ID,
						TABLE_RINGIFY_JOBS_JOB_METADATA,
						TABLE_RINGIFY_JOBS_JOB_FILES
					};
				
				// The query orders by job_id with limit "1", so only the oldest remaining row is
				// read.
				cursor = db.query(
						(TABLE_RINGIFY_JOBS),
						columns,
						null,
						null,
						null,
						null,
						(TABLE_RINGIFY_JOBS_JOB_ID), 
						("1"));
				
				// Leave if no rows returned
				if(cursor.getCount() <= 0){
					return null;
				}
				
				cursor.moveToFirst();
				
				int jobId = cursor.getInt(cursor.getColumnIndex(TABLE_RINGIFY_JOBS_JOB_ID));
				String strMetadata = cursor.getString(cursor.getColumnIndex(TABLE_RINGIFY_JOBS_JOB_METADATA));
				String strFilesToSend = cursor.getString(cursor.getColumnIndex(TABLE_RINGIFY_JOBS_JOB_FILES));
				
				ObjectMapper mapper = new ObjectMapper();
				
				RingifySetMetaDataToSend metadata = mapper.readValue(strMetadata, RingifySetMetaDataToSend.class);
				
				String[] filesToSend = null;
				
				// The files column holds the text null when the job was added without files, and
				// that case yields a null array instead of a parse. A SQL NULL here would throw
				// and end in the catch.
				if(!strFilesToSend.equalsIgnoreCase("null"))
					filesToSend = mapper.readValue(strFilesToSend, String[].class);
				
				// Stored metadata of null parses to null, so the job is treated as unreadable and
				// the method returns null after logging.
				if (metadata == null) {
					throw new InvalidParameterException ("Unable to convert database values back to metadata object. Values were converted to null by JACKSON library");
				}
				
				return new RingifyJob(jobId, metadata, filesToSend);
			} catch(Exception e){
				Logger.e(e, "Error retrieving the next ringify job");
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
			
			// Reached only after a caught exception, since every successful path returns inside
			// the try.
			return null;
		}
		
		/**
		 * Gets all pending jobs in order and leaves them in the table;
		 * entries that fail to load are null
		 */
		public RingifyJob[] getRingifyJobs(){
			
			SQLiteDatabase db = this.getReadableDatabase();
			
			Cursor cursor = null;
			RingifyJob[] jobs = null; 
			
			try{
				String[] columns = {
						TABLE_RINGIFY_JOBS_JOB_ID,
						TABLE_RINGIFY_JOBS_JOB_METADATA,
						TABLE_RINGIFY_JOBS_JOB_FILES
					};
				
				cursor = db.query(
						(TABLE_RINGIFY_JOBS),
						columns,
						null,
						null,
						null,
						null,
						(TABLE_RINGIFY_JOBS_JOB_ID));
				
				// Leave if no rows returned
				if(cursor.getCount() <= 0){
					// An empty table returns null, not an empty array.
					return null;
				}
								
				// The array has one slot per row, and a row that fails to parse keeps a null slot
				// rather than shortening the array. With three rows and the second one corrupt,
				// the result is {job, null, job}, so callers must skip null entries.
				jobs = new RingifyJob[cursor.getCount()];
				
				cursor.moveToFirst();
				
				for(int i=0; i < cursor.getCount(); i++){
				
					try{
						int jobId = cursor.getInt(cursor.getColumnIndex(TABLE_RINGIFY_JOBS_JOB_ID));
						String strMetadata = cursor.getString(cursor.getColumnIndex(TABLE_RINGIFY_JOBS_JOB_METADATA));
						String strFilesToSend = cursor.getString(cursor.getColumnIndex(TABLE_RINGIFY_JOBS_JOB_FILES));
						
						ObjectMapper mapper = new ObjectMapper();
						
						RingifySetMetaDataToSend metadata = mapper.readValue(strMetadata, RingifySetMetaDataToSend.class);
						
						String[] filesToSend = null;
						
						if(!strFilesToSend.equalsIgnoreCase("null"))
							filesToSend = mapper.readValue(strFilesToSend, String[].class);
						
						if (metadata == null) {
							throw new InvalidParameterException ("Unable to convert database values back to metadata object. Values were converted to null by JACKSON library");
						}
						
						RingifyJob ringifyJob = new RingifyJob(jobId, metadata, filesToSend);
						
						jobs[i] = ringifyJob;
					}
					catch(Exception e){
						Logger.e(e, "Unable to load Ringify job at index " + i);
						jobs[i] = null;
					}
					
					cursor.moveToNext();
				}
			} catch(Exception e){
				Logger.e(e, "Error retrieving ringify jobs");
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
			
			return jobs;
		}
		
		/**
		 * Removes ringify job from the DB by job id
		 * @param jobId
		 */
		public boolean removeRingifyJob(int jobId){
			
			int result = 0; 
			
			SQLiteDatabase db = this.getWritableDatabase();
			
			try{
				
				// The id is bound as a string argument; an id with no matching row deletes nothing
				// and yields false.
				result = db.delete(
						TABLE_RINGIFY_JOBS, 
						TABLE_RINGIFY_JOBS_JOB_ID + "= ?", 
						new String[] {String.valueOf(jobId)});
			}
			catch(Exception e){
				Logger.e(e, "Error trying to remove ringify job id " + jobId);
				return false; 
			}
			finally{
				if(db != null)
					db.close();
			}
			
			return result > 0;
		}
		
	}
	
	public class RingifyJob{
		String[] _filesToSend;
		RingifySetMetaDataToSend _metadata;
		int _jobId;
		
		/**
		 * An id of -1 marks a job not yet stored, while jobs read back carry their table id.
		 */
		protected RingifyJob(RingifySetMetaDataToSend metadata, String[] filesToSend){
			this(-1, metadata, filesToSend);
		}
		
		protected RingifyJob(int jobId, RingifySetMetaDataToSend metadata, String[] filesToSend){
			_jobId = jobId; 
			_metadata = metadata;
			_filesToSend = filesToSend;
		}
		
		public int getJobId(){
			return _jobId;
		}
		
		public RingifySetMetaDataToSend getMetadata(){
			return _metadata;
		}
		
		/**
		 * Returns the held array itself, so changes made by the caller show in this job.
		 */
		public String[] getFilesToSend(){
			return _filesToSend;
		}
	}
}
