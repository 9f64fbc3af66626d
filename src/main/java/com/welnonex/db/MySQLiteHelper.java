/*
 * Defines the app's local SQLite schema as string constants and applies it through Android's
 * SQLiteOpenHelper callbacks. Table and column names are public constants for other code to reuse,
 * along with space-padded SQL keyword fragments and small builders such as MAX and COUNT for
 * composing queries. On first open of a new file, onCreate runs every CREATE TABLE and CREATE
 * INDEX string to build the version-8 layout directly. When a file with a lower stored version is
 * opened, onUpgrade walks forward from that version through a fall-through switch, adding columns,
 * tables and indexes step by step. The private helpers addColumn, dropIndex and dropTable fill
 * format patterns through formatQuery and execute the result.
 */
package com.welnonex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.welnonex.board.Board;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.managers.EntityUsersManager;

/**
 * The framework calls onCreate, onUpgrade and onOpen on this helper; the rest of the class is
 * constants and static builders that need no instance.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 8;
	// Database Name
	public static final String DATABASE_NAME = "welnonex.db";
	// Table names
	public static final String RING_TABLE_NAME = "Ring";
	public static final String RING_ENTRY_CONTACT_TABLE_NAME = "Ring_entry_contact";
	public static final String RING_ENTRY_TABLE_NAME = "Ring_entry";
	public static final String PROPERTY_TABLE_NAME = "Properties";
	public static final String PHONE_NORM_TABLE_NAME = "PhoneNorm";
	public static final String USER_TABLE_NAME = "User";
	public static final String EMAIL_TABLE_NAME = "Email";
	public static final String CATEGORIES_COUNT_TABLE_NAME = "Categories_Count";
	public static final String CATEGORIES_TO_RECS_TABLE_NAME = "Categories_To_recs";
	public static final String BOARD_TABLE_NAME = "Board";
	public static final String BOARDPOST_TABLE_NAME = "Board_Post";
	public static final String ENTITY_USER_TABLE_NAME = "Ring_User";
	public static final String RECENT_TABLE_NAME = "Recent";
	/**
	 * Holds the same "Recent" string as RECENT_TABLE_NAME, so both constants name one and the same
	 * table.
	 */
	public static final String RECENT_OLD_TABLE_NAME = "Recent";
	public static final String NOTIFICATION_TABLE_NAME = "Notification";

	// String const
	public static final String SPACE = " ";
	/**
	 * Ends with a space so the table name can be appended directly.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE ";
	/**
	 * Format patterns: each %s is filled, in order, from the array given to formatQuery.
	 */
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS %s";
	private static final String ADD_COLUMN = "ALTER TABLE %s ADD %s %s";
	/**
	 * The default value is inserted unquoted, so a numeric string such as "1" becomes a numeric
	 * literal in the ALTER statement.
	 */
	private static final String ADD_COLUMN_WITH_DEFAULT = "ALTER TABLE %s ADD %s %s DEFAULT %s";

	/**
	 * Has no IF EXISTS, so executing it for an index that is not present makes execSQL throw.
	 */
	private static final String DROP_INDEX = "DROP INDEX %s";
	private static final String CREATE_INDEX = " CREATE INDEX ";
	/**
	 * The public fragments carry spaces on both sides, so they can be concatenated without merging
	 * into the neighbouring tokens; SQLite ignores the extra whitespace.
	 */
	public static final String DESC = " DESC ";
    public static final String ORDER_BY = " ORDER BY ";
    public static final String LIMIT = " LIMIT ";
    public static final String ALL = " * ";
    public static final String SELECT = " SELECT ";
    public static final String FROM = " FROM ";
    public static final String WHERE = " WHERE ";
    public static final String QUESTION_MARK =  " ? ";
    public static final String OPEN_PARANTHESES = " ( ";
    public static final String CLOSE_PARANTHESES = " ) ";
    /**
     * A bare double quote with no padding, so it sits tight against the text it wraps.
     */
    public static final String QUOTES = "\"";
    public static final String EQUALS = " = ";
    public static final String NOT_EQUALS = " <> ";
    public static final String DOT_COMMA = " ; ";
    public static final String GREATER_THAN = " > ";
    /**
     * This holds " < ", the opposite of GREATER_THAN, and is used as it stands by any query built
     * with it.
     */
    public static final String LESS_THAN = " < ";
    public static final String IN = " IN ";
    public static final String INTEGER = " integer ";
    public static final String TEXT = " text ";
    public static final String CHECK = " check ";
    public static final String LIKE = " LIKE ";
    public static final String AS = " AS ";
    public static final String OR = " OR ";
    public static final String AND = " AND ";
    /**
     * The surrounding spaces are harmless in the CREATE INDEX statement that uses this name.
     */
    private static final String CATEGORIES_COUNT_CATEGORY_INDEX = " categoriesCountCategoryIndex ";
    public static final String COMMA = " , ";
    public static final String DOT = ".";
    public static final String RECENT_UNIQUNESS_INDEX ="Recent_Uniquness_Index";
    /**
     * The leading space is kept when the name goes into CREATE INDEX and DROP INDEX, where SQLite
     * skips it as whitespace.
     */
    public static final String BOARDPOST_STATUS_INDEX = " Board_Post_Status_Index";
    public static final String BOARDPOST_BOARD_ID_INDEX = " Board_Post_Board_Id_Index";
    
    /**
     * These unpadded parentheses are used inside the CREATE strings, unlike the padded public
     * OPEN_PARANTHESES and CLOSE_PARANTHESES.
     */
    private static final String LEFT_PARANTHESES = "(";
    private static final String RIGHT_PARANTHESES = ")";
    
    private static final String FOREIGN_KEY = " FOREIGN KEY ";
    private static final String REFERENCES = " REFERENCES ";
    
    /**
     * This index is dropped and rebuilt in onUpgrade, so the name must stay the same in both
     * places.
     */
    public static final String ENTITY_USER_ENTITY_ID_INDEX = "Ring_User_Ring_Id_Index";
    private static final String ON = " ON ";
    private static final String SEMICOLOMN = ";";
	// Columns
	// Ring table
	public static final String COLUMN_RING_ID = "id";
	public static final String COLUMN_RING_LAST_UPDATE = "last_update";
	public static final String COLUMN_RING_TITLE = "title";
	public static final String COLUMN_RING_PRIVATE_TITLE = "private_title";
    public static final String COLUMN_RING_CAN_SHARE = "can_share";
	public static final String COLUMN_RING_STATUS = "status";
	public static final String COLUMN_RING_SHARING_STATUS = "sharing_status";
	public static final String COLUMN_RING_GENERATE_CALLER_ID = "generate_caller_id";
	public static final String COLUMN_RING_IMAGES_NUM = "images_num";
	public static final String COLUMN_RING_DIRECTION = "direction";
	public static final String COLUMN_RING_INFO = "info";
	public static final String COLUMN_RING_RINGIFY_NOTE = "ringify_note";
	public static final String COLUMN_RING_USED_BY_NUM = "used_by_num";
	public static final String COLUMN_RING_WAS_SHARED_WITH_ALL = "was_shared_with_all";
	public static final String COLUMN_RING_SHARE_PERMISSION = "share_permission";
	public static final String COLUMN_RING_SHARE_URL = "share_url";
    public static final String COLUMN_RING_EDIT_PERMISSION = "edit_permission";
    public static final String COLUMN_RING_SETTINGS_PERMISSION = "settings_permission";
    public static final String COLUMN_RING_RING_EDIT_PERMISSION = "ring_edit_permission";
    public static final String COLUMN_RING_RING_SHARE_PERMISSION = "ring_share_permission";
    /**
     * Added for existing files in the step that upgrades from version 6.
     */
    public static final String COLUMN_RING_LAST_UPDATE_LOCAL = "last_update_local";

	// Ring Entry Contact Table - Columns names
	public static final String COLUMN_RING_ENTRY_CONTACT_ID = "id";
	public static final String COLUMN_RING_ENTRY_CONTACT_LAST_UPDATE = "last_update";
	public static final String COLUMN_RING_ENTRY_CONTACT_RELATION = "relation";
	public static final String COLUMN_RING_ENTRY_CONTACT_ROLE_IN_RING = "role_in_ring";
	public static final String COLUMN_RING_ENTRY_CONTACT_RING_ENTRY_ID = "ring_entry_id";
	public static final String COLUMN_RING_ENTRY_CONTACT_TITLE = "title";
	public static final String COLUMN_RING_ENTRY_CONTACT_SUBTITLE = "subtitle";
	public static final String COLUMN_RING_ENTRY_CONTACT_SEARCH_DATA = "search";
	/**
	 * hasring and hasringya are added to older files in the step that upgrades from version 2.
	 */
	public static final String COLUMN_RING_ENTRY_CONTACT_HASRING = "hasring";
	public static final String COLUMN_RING_ENTRY_CONTACT_HASRINGYA = "hasringya";
	/**
	 * Added to older files in the step that upgrades from versions 5 and below.
	 */
	public static final String COLUMN_RING_ENTRY_CONTACT_USERID = "user_id";

	// Ring Entry Table - Columns names
	public static final String COLUMN_RING_ENTRY_ID = "id";
	public static final String COLUMN_RING_ENTRY_LAST_UPDATE = "last_update";
	public static final String COLUMN_RING_ENTRY_STATUS = "status";
	public static final String COLUMN_RING_ENTRY_RING_ID = "ring_id";

	// Properties Table - Columns names
	public static final String COLUMN_PROPERTY_ID = "id";
	public static final String COLUMN_PROPERTY_TYPE = "type";
	public static final String COLUMN_PROPERTY_VALUE = "value";
	public static final String COLUMN_PROPERTY_RING_ENRTY_CONTACT_ID = "ring_entry_contact_id";

	// PhoneNorm Table - Columns names
	public static final String COLUMN_PHONE_NORM_RING_ENRTY_CONTACT_ID = "ring_entry_contact_id";
	public static final String COLUMN_PHONE_NORM_PROP_ID = "prop_id";
	public static final String COLUMN_PHONE_NORM_VALUE = "value";
	
	// User Table - Columns names
	public static final String COLUMN_USER_UID = "uid";
	public static final String COLUMN_USER_DEV_TOKEN = "dev_token";
	public static final String COLUMN_USER_DEV_ID = "dev_id";
	public static final String COLUMN_USER_FIRST_NAME = "first_name";
	public static final String COLUMN_USER_LAST_NAME = "last_name";
	public static final String COLUMN_USER_EMAIL = "email";
	public static final String COLUMN_USER_PHONE_NUMBER = "phone_number";
	public static final String COLUMN_USER_SIGNED_IN = "signed_in";
	
	// User PPR mode - Columns names
	public static final String COLUMN_USER_PPR_MODE = "pay_per_ring_mode";
	public static final String COLUMN_USER_PPR_CAMERA_COST = "ringify_camera_cost";
	public static final String COLUMN_USER_PPR_CREDIT = "credits_number";
	public static final String COLUMN_USER_PPR_EMAIL_COST = "ringify_mail_cost";
	public static final String COLUMN_USER_PPR_INVITATION_BONUS = "invitation_bonus";
	public static final String COLUMN_USER_PPR_INVITATIONS_NUMBER = "invitations_number";
	public static final String COLUMN_USER_PPR_AVAILABLE_PRODUCTS = "available_products";
	
	// User ADS - Columns names
	public static final String COLUMN_USER_ADS_SHOW_ADS_PLAN = "show_ads_plan";
	public static final String COLUMN_USER_ADS_SHOW_ADS = "show_ads";
	public static final String COLUMN_USER_ADS_REMOVED_UNTIL = "ads_removed_until";
	public static final String COLUMN_USER_ADS_REMOVAL_PRODUCTS = "ads_removal_products";
	public static final String COLUMN_USER_ADS_SECONDS_BETWEEN_ADS = "seconds_between_ads";
	
	// Email Table - Columns names
	public static final String COLUMN_EMAIL_ID = "id";
	public static final String COLUMN_EMAIL_ADDR = "addr";
	public static final String COLUMN_EMAIL_VERIFIED = "verified";
	
	// Categories count - Columns names
	public static final String COLUMN_CATEGORIES_COUNT_ROW_ID = "row_id";
	public static final String COLUMN_CATEGORIES_COUNT_RING_ID = "ring_id";
	public static final String COLUMN_CATEGORIES_COUNT_CATEGORY = "category";
	public static final String COLUMN_CATEGORIES_COUNT_VALUE = "value";
	public static final String COLUMN_CATEGORIES_COUNT_COUNT = "count";
	
	/**
	 * rec_id refers to Ring_entry_contact.id and category_row_id refers to
	 * Categories_Count.row_id.
	 */
	public static final String COLUMN_CATEGORIES_TO_REC_REC_ID = "rec_id";
	public static final String COLUMN_CATEGORIES_TO_REC_CATEGORY_ROW_ID = "category_row_id";
	
	/**
	 * Board rows are keyed by the pair of id and board_type, not by id alone.
	 */
	public static final String COLUMN_BOARD_ID = "id";
	public static final String COLUMN_BOARD_TYPE = "board_type";
	/**
	 * The version-5 rebuild of Board names these columns literally, so renaming a constant here
	 * also needs that INSERT changed.
	 */
	public static final String COLUMN_BOARD_LAST_UPDATE_SERVER = "last_update";
	public static final String COLUMN_BOARD_LAST_UPDATE_LOCAL = "last_update_local";
	public static final String COLUMN_BOARD_SETTING_SEND_BY_EMAIL = "send_by_email";
	public static final String COLUMN_BOARD_SETTING_NOTIFY_ON_NEW_MESSAGES = "notify_on_new_messages";
	public static final String COLUMN_BOARD_SETTING_PLAY_SOUND_ON_NOTIFICATION = "play_sound_on_notification";
	
	
	
	public static final String COLUMN_BOARDPOST_ID = "id";
	/**
	 * Rows that existed before this column was added get Board.BoardType.RING.asNumber() as their
	 * value.
	 */
	public static final String COLUMN_BOARDPOST_BOARD_TYPE = "board_type"; // BoardType
	public static final String COLUMN_BOARDPOST_BOARD_ID = "board_id";
	public static final String COLUMN_BOARDPOST_SERVER_TIMESTAMP = "timestamp";
	public static final String COLUMN_BOARDPOST_CLIENT_TIMESTAMP = "client_id";
	public static final String COLUMN_BOARDPOST_SENDER_ID = "sender_id";
	public static final String COLUMN_BOARDPOST_TYPE = "type";
	public static final String COLUMN_BOARDPOST_DATA = "post_data"; //json string
	public static final String COLUMN_BOARDPOST_STATUS = "status";
	
	/**
	 * This constant's column is "ring_id"; rows that predate entity_type get
	 * EntityUsersManager.EntityType.RING.asNumber().
	 */
	public static final String COLUMN_ENTITY_USER_ENTITY_ID = "ring_id";
	public static final String COLUMN_ENTITY_USER_ENTITY_TYPE = "entity_type";//EntityUsersManager.EntityType
	public static final String COLUMN_ENTITY_USER_USER_ID = "user_id";
	public static final String COLUMN_ENTITY_USER_USER_NAME_FIRST_LINE = "user_name_first";
	public static final String COLUMN_ENTITY_USER_USER_NAME_SECOND_LINE = "user_name_second";
	public static final String COLUMN_ENTITY_USER_USER_HAS_WELNONEX = "has_welnonex";
	public static final String COLUMN_ENTITY_USER_LAST_UPDATE = "last_update";
	public static final String COLUMN_ENTITY_USER_STATUS = "status";
	public static final String COLUMN_ENTITY_USER_USER_IN_RING = "in_ring";


	/**
	 * "_id" is the autoincrement key of the Recent table that onCreate and the version-5 step
	 * create.
	 */
	public static final String COLUMN_RECENTS_ID = "_id";
	public static final String COLUMN_RECENTS_TYPE = "type";
	public static final String COLUMN_RECENTS_FIRST_LINE = "first_line";
	public static final String COLUMN_RECENTS_SECOND_LINE = "second_line";
	public static final String COLUMN_RECENTS_COMMUNICATION_DATA = "communication_data";
	public static final String COLUMN_RECENTS_OBJECT_ID = "object_id";
	public static final String COLUMN_RECENTS_TIMESTAMP = "event_timestamp";
	public static final String COLUMN_RECENTS_NEW_EVENTS_COUNT = "new_events_count";
	public static final String COLUMN_RECENTS_REPEATED_EVENTS_COUNT = "repeated_events_count";
	
	public static final String COLUMN_OLD_RECENTS_ID = "id";
	public static final String COLUMN_OLD_RECENTS_TYPE = "type";
	public static final String COLUMN_OLD_RECENTS_CONTACT = "contact";
	public static final String COLUMN_OLD_RECENTS_TIME = "time";
	public static final String COLUMN_OLD_RECENTS_TITLE = "title";
	public static final String COLUMN_OLD_RECENTS_RING_TITLE = "ring_title";
	
	
	/**
	 * Notification columns; the table is created fresh in onCreate and, for older files, in the
	 * step that upgrades from version 2.
	 */
	public static final String COLUMN_NOTIFICATION_ID = "id";
	public static final String COLUMN_NOTIFICATION_TIME = "time";
	public static final String COLUMN_NOTIFICATION_RING_ID = "ring_id";
	public static final String COLUMN_NOTIFICATION_REC_ID = "rec_id";
	public static final String COLUMN_NOTIFICATION_TEXT = "text";
	public static final String COLUMN_NOTIFICATION_TYPE = "notif_type";
	public static final String COLUMN_NOTIFICATION_READ = "read";
	
	/**
	 * id is the integer primary key and last_update must not be null, so every insert has to
	 * supply last_update.
	 */
	private static final String CREATE_RING_TABLE_STRING = CREATE_TABLE
			+ RING_TABLE_NAME + "(" + COLUMN_RING_ID + " integer primary key, "
			+ COLUMN_RING_LAST_UPDATE + " integer not null, "
            + COLUMN_RING_TITLE + " text, "
            + COLUMN_RING_PRIVATE_TITLE + " text, "
            + COLUMN_RING_CAN_SHARE + " integer, "
            + COLUMN_RING_STATUS + " integer, "
            + COLUMN_RING_SHARING_STATUS + " integer, "
            + COLUMN_RING_GENERATE_CALLER_ID + " integer, "
            + COLUMN_RING_IMAGES_NUM + " integer, "
            + COLUMN_RING_DIRECTION + " integer, "
            + COLUMN_RING_INFO + " text, "
            + COLUMN_RING_RINGIFY_NOTE + " text, "
            + COLUMN_RING_USED_BY_NUM + " integer, "
            + COLUMN_RING_WAS_SHARED_WITH_ALL + " integer, "
            + COLUMN_RING_SHARE_PERMISSION + " integer, "
            + COLUMN_RING_SHARE_URL + " text, "
            + COLUMN_RING_EDIT_PERMISSION + " integer, "
            + COLUMN_RING_SETTINGS_PERMISSION + " integer, "
            + COLUMN_RING_RING_SHARE_PERMISSION + " integer, "
            + COLUMN_RING_RING_EDIT_PERMISSION + " integer, "
            + COLUMN_RING_LAST_UPDATE_LOCAL + INTEGER + RIGHT_PARANTHESES + SEMICOLOMN;
	
	/**
	 * Each entry points at its ring through ring_id, a plain integer with no declared reference.
	 */
	private static final String CREATE_RING_ENTRY_TABLE_STRING = CREATE_TABLE
			+ RING_ENTRY_TABLE_NAME + "(" + COLUMN_RING_ENTRY_ID
			+ " integer primary key, " + COLUMN_RING_ENTRY_LAST_UPDATE
			+ " integer not null, " + COLUMN_RING_ENTRY_STATUS
			+ " integer, " + COLUMN_RING_ENTRY_RING_ID
			+ " integer );";
	
	
	/**
	 * Columns added in later versions appear here too, so a new install gets them without running
	 * any upgrade step.
	 */
	private static final String CREATE_RING_ENTRY_CONTACT_TABLE_STRING = CREATE_TABLE
			+ RING_ENTRY_CONTACT_TABLE_NAME + "(" 
			+ COLUMN_RING_ENTRY_CONTACT_ID + " integer primary key, "
			+ COLUMN_RING_ENTRY_CONTACT_LAST_UPDATE + " integer not null, "
			+ COLUMN_RING_ENTRY_CONTACT_RELATION + " text, "
			+ COLUMN_RING_ENTRY_CONTACT_ROLE_IN_RING + " text, "
			+ COLUMN_RING_ENTRY_CONTACT_RING_ENTRY_ID + " integer, "
			+ COLUMN_RING_ENTRY_CONTACT_SEARCH_DATA + " text ,"
			+ COLUMN_RING_ENTRY_CONTACT_TITLE + " text , "
			+ COLUMN_RING_ENTRY_CONTACT_SUBTITLE + " text, "
		+ COLUMN_RING_ENTRY_CONTACT_HASRING + " integer , "
		+ COLUMN_RING_ENTRY_CONTACT_HASRINGYA + " integer, "
		+ COLUMN_RING_ENTRY_CONTACT_USERID + " integer );";
	
	private static final String CREATE_PROPERTIES_TABLE_STRING = CREATE_TABLE
			+ PROPERTY_TABLE_NAME + "(" + COLUMN_PROPERTY_ID
			+ " integer primary key, " + COLUMN_PROPERTY_TYPE + " text, "
			+ COLUMN_PROPERTY_VALUE + " text, "
			+ COLUMN_PROPERTY_RING_ENRTY_CONTACT_ID + " integer );";

	/**
	 * Each row links a contact id and a property id to a value.
	 */
	private static final String CREATE_PHONE_NORM_TABLE_STRING = CREATE_TABLE
			+ PHONE_NORM_TABLE_NAME + "("
			+ COLUMN_PHONE_NORM_RING_ENRTY_CONTACT_ID + " integer, "
			+ COLUMN_PHONE_NORM_PROP_ID + " integer, "
			+ COLUMN_PHONE_NORM_VALUE + " text );";

	
	
	/**
	 * Holds the PPR and ads columns that older files receive through onUpgrade.
	 */
	private static final String CREATE_USER_TABLE_STRING = CREATE_TABLE
			+ USER_TABLE_NAME + "(" + COLUMN_USER_UID + " text primary key, "
			+ COLUMN_USER_DEV_TOKEN + " text, "
			+ COLUMN_USER_DEV_ID + " text, "
			+ COLUMN_USER_FIRST_NAME + " text, "
			+ COLUMN_USER_LAST_NAME + " text, "
			+ COLUMN_USER_EMAIL + " text, "
			+ COLUMN_USER_PHONE_NUMBER + " text, "
			+ COLUMN_USER_SIGNED_IN + " integer, "
            + COLUMN_USER_PPR_MODE + " integer, "
			+ COLUMN_USER_PPR_INVITATIONS_NUMBER + " integer, "
			+ COLUMN_USER_PPR_CREDIT + " integer, "
			+ COLUMN_USER_PPR_CAMERA_COST + " integer, "
			+ COLUMN_USER_PPR_EMAIL_COST + " integer, "
			+ COLUMN_USER_PPR_INVITATION_BONUS + " integer, "
			+ COLUMN_USER_PPR_AVAILABLE_PRODUCTS + " text, "
			+ COLUMN_USER_ADS_SHOW_ADS_PLAN + " integer, "
			+ COLUMN_USER_ADS_SHOW_ADS + " integer, "
			+ COLUMN_USER_ADS_REMOVED_UNTIL + " integer, "
			+ COLUMN_USER_ADS_REMOVAL_PRODUCTS + " text, "
			+ COLUMN_USER_ADS_SECONDS_BETWEEN_ADS + " integer );";

	
	private static final String CREATE_EMAIL_TABLE_STRING = CREATE_TABLE
			+ EMAIL_TABLE_NAME + "(" + COLUMN_EMAIL_ID
			+ " integer primary key, "
			+ COLUMN_EMAIL_ADDR + " text, "
			+ COLUMN_EMAIL_VERIFIED + " integer );";
	
	/**
	 * row_id is the integer primary key that Categories_To_recs refers to.
	 */
	private static final String CREATE_CATEGORIES_COUNT_STRING = CREATE_TABLE
			+ CATEGORIES_COUNT_TABLE_NAME + "(" + COLUMN_CATEGORIES_COUNT_ROW_ID
			+ " integer primary key, "
			+ COLUMN_CATEGORIES_COUNT_RING_ID + " integer, "
			+ COLUMN_CATEGORIES_COUNT_CATEGORY + " integer, "
			+ COLUMN_CATEGORIES_COUNT_VALUE + " text, "
			+ COLUMN_CATEGORIES_COUNT_COUNT + " integer );";
	
	/**
	 * Indexes category so lookups that filter by category need not scan the whole table.
	 */
	private static final String CREATE_CATEGORIES_COUNT_CATEGORY_INDEX_STRING = CREATE_INDEX
			+ CATEGORIES_COUNT_CATEGORY_INDEX + ON + CATEGORIES_COUNT_TABLE_NAME + 
			LEFT_PARANTHESES + COLUMN_CATEGORIES_COUNT_CATEGORY + RIGHT_PARANTHESES;
	
	private static final String CREATE_CATEGORIES_TO_REC_STRING = CREATE_TABLE
			+ CATEGORIES_TO_RECS_TABLE_NAME + "(" 
			+ COLUMN_CATEGORIES_TO_REC_REC_ID + " integer, "
			+ COLUMN_CATEGORIES_TO_REC_CATEGORY_ROW_ID + " integer, " 
			+ FOREIGN_KEY + LEFT_PARANTHESES + COLUMN_CATEGORIES_TO_REC_REC_ID + RIGHT_PARANTHESES +
				REFERENCES + RING_ENTRY_CONTACT_TABLE_NAME + LEFT_PARANTHESES + COLUMN_RING_ENTRY_CONTACT_ID + RIGHT_PARANTHESES
			+ FOREIGN_KEY + LEFT_PARANTHESES + COLUMN_CATEGORIES_TO_REC_CATEGORY_ROW_ID + RIGHT_PARANTHESES +
				REFERENCES + CATEGORIES_COUNT_TABLE_NAME + LEFT_PARANTHESES + COLUMN_CATEGORIES_COUNT_ROW_ID + RIGHT_PARANTHESES + RIGHT_PARANTHESES + SEMICOLOMN;
	
	/**
	 * Stores the read flag as an integer alongside text and type.
	 */
	private static final String CREATE_NOTIFICATION_TABLE_STRING = CREATE_TABLE
			+ NOTIFICATION_TABLE_NAME + "(" + COLUMN_NOTIFICATION_ID
			+ " integer primary key, "
			+ COLUMN_NOTIFICATION_TIME + " integer, "
			+ COLUMN_NOTIFICATION_RING_ID + " integer, "
			+ COLUMN_NOTIFICATION_REC_ID + " integer, "
			+ COLUMN_NOTIFICATION_TEXT + " text, "
			+ COLUMN_NOTIFICATION_TYPE + " text, "
			+ COLUMN_NOTIFICATION_READ + " integer );";
	
	/**
	 * board_type and board_id are here from the start, so files created at version 8, or upgraded
	 * from 2 or 3, already have them.
	 */
	private static final String CREATE_BOARDPOST_TABLE_STRING = CREATE_TABLE 
			+ BOARDPOST_TABLE_NAME + "(" + COLUMN_BOARDPOST_ID + " integer primary key, " + COLUMN_BOARDPOST_BOARD_TYPE + " integer, " +
			COLUMN_BOARDPOST_BOARD_ID + " integer, " + COLUMN_BOARDPOST_SERVER_TIMESTAMP + " integer, " +
			COLUMN_BOARDPOST_CLIENT_TIMESTAMP + " integer, " + COLUMN_BOARDPOST_SENDER_ID + " integer, " +
			COLUMN_BOARDPOST_TYPE + " integer, " + COLUMN_BOARDPOST_DATA + " text, " + COLUMN_BOARDPOST_STATUS + INTEGER +");";
		
	/**
	 * Indexes the status column of Board_Post.
	 */
	private static final String CREATE_BOARDPOST_READ_INDEX_STRING = CREATE_INDEX
			+ BOARDPOST_STATUS_INDEX + ON
			+ BOARDPOST_TABLE_NAME
			+ LEFT_PARANTHESES + COLUMN_BOARDPOST_STATUS + RIGHT_PARANTHESES;
	
	
	/**
	 * Covers (board_id, board_type); onUpgrade recreates it under the same name after board_type
	 * is added.
	 */
	private static final String CREATE_BOARDPOST_BOARD_ID_INDEX_STRING = CREATE_INDEX
			+ BOARDPOST_BOARD_ID_INDEX + ON
			+ BOARDPOST_TABLE_NAME
			+ LEFT_PARANTHESES + COLUMN_BOARDPOST_BOARD_ID + COMMA + COLUMN_BOARDPOST_BOARD_TYPE + RIGHT_PARANTHESES;
	
	
	/**
	 * The key column is "ring_id" and entity_type is included, matching the index built after it.
	 */
	private static final String CREATE_ENTITY_USER_TABLE_STRING = CREATE_TABLE 
			+ ENTITY_USER_TABLE_NAME + "(" + COLUMN_ENTITY_USER_ENTITY_ID + " integer, " + 
			COLUMN_ENTITY_USER_ENTITY_TYPE + " integer, " + COLUMN_ENTITY_USER_USER_ID + " integer, " +
			COLUMN_ENTITY_USER_USER_NAME_FIRST_LINE + " text, " +
			COLUMN_ENTITY_USER_USER_NAME_SECOND_LINE + " text, " + 
			COLUMN_ENTITY_USER_USER_HAS_WELNONEX + " integer, " + COLUMN_ENTITY_USER_LAST_UPDATE + " integer, " +
			COLUMN_ENTITY_USER_STATUS + " integer, " + COLUMN_ENTITY_USER_USER_IN_RING + INTEGER + RIGHT_PARANTHESES + SEMICOLOMN;
	
	/**
	 * Indexes (ring_id, entity_type), matching the pair that identifies an entity.
	 */
	private static final String CREATE_ENTITY_USER_ENTITY_ID_INDEX_STRING = CREATE_INDEX
			+ ENTITY_USER_ENTITY_ID_INDEX + ON
			+ ENTITY_USER_TABLE_NAME
			+ LEFT_PARANTHESES + COLUMN_ENTITY_USER_ENTITY_ID + COMMA + COLUMN_ENTITY_USER_ENTITY_TYPE + RIGHT_PARANTHESES;
	
	
	/**
	 * AUTOINCREMENT makes SQLite give each new row an _id larger than any used before in this
	 * table.
	 */
	private static final String CREATE_RECENT_TABLE_STRING = CREATE_TABLE 
			+ RECENT_TABLE_NAME + "(" + COLUMN_RECENTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
			COLUMN_RECENTS_TYPE + " integer, " + COLUMN_RECENTS_FIRST_LINE + " text, " + 
			COLUMN_RECENTS_SECOND_LINE + " text, " +
			COLUMN_RECENTS_COMMUNICATION_DATA + " text, " + COLUMN_RECENTS_OBJECT_ID + " integer, " +
			COLUMN_RECENTS_TIMESTAMP + " integer, " + COLUMN_RECENTS_NEW_EVENTS_COUNT + " integer, " +
			COLUMN_RECENTS_REPEATED_EVENTS_COUNT + INTEGER + RIGHT_PARANTHESES + SEMICOLOMN;
	
	
	/**
	 * A plain, non-unique index over (type, communication_data), so SQLite itself accepts rows
	 * that repeat the pair.
	 */
	private static final String CREATE_RECENT_UNIQUNESS_INDEX_STRING = CREATE_INDEX
			+ RECENT_UNIQUNESS_INDEX + ON
			+ RECENT_TABLE_NAME
			+ LEFT_PARANTHESES + COLUMN_RECENTS_TYPE + COMMA + COLUMN_RECENTS_COMMUNICATION_DATA + RIGHT_PARANTHESES;
	
	
	/*
	 * PRIMARY_KEY
	 * builds a primary key clause from the given column names
	 * */
	public static final String PRIMARY_KEY(String[] params)
	{
		// Joins the names with bare commas; for {"id","board_type"} the result is " primary
		// key(id,board_type)".
		String commaSeperatedParams = TextUtils.join(",", params);
		return " primary key(" + commaSeperatedParams + ")"; 
	}
	
	
	/**
	 * Wraps a column in MAX; for "id" it returns " MAX(id)" with a leading space for
	 * concatenation.
	 */
	public static final String MAX(String uniqueValueColumn) 
	{
		return " MAX(" + uniqueValueColumn + ")";
	}
	
	/**
	 * Wraps an expression in COUNT; for "*" it returns " COUNT(*)".
	 */
	public static final String COUNT(String StringToCount) 
	{
		return " COUNT(" + StringToCount + ")";
	}

	/**
	 * The composite key comes from PRIMARY_KEY, so the statement ends "..., primary
	 * key(id,board_type));".
	 */
	private static final String CREATE_BOARD_TABLE_STRING = CREATE_TABLE 
			+ BOARD_TABLE_NAME + "(" + COLUMN_BOARD_ID + " integer , " + COLUMN_BOARD_TYPE + " integer , " + 
			COLUMN_BOARD_LAST_UPDATE_SERVER + " integer, " + COLUMN_BOARD_LAST_UPDATE_LOCAL + " integer, " +
			COLUMN_BOARD_SETTING_SEND_BY_EMAIL + " integer, " + COLUMN_BOARD_SETTING_NOTIFY_ON_NEW_MESSAGES + " integer, " +
			COLUMN_BOARD_SETTING_PLAY_SOUND_ON_NOTIFICATION + " integer, " + PRIMARY_KEY(new String[]{COLUMN_BOARD_ID,COLUMN_BOARD_TYPE}) + RIGHT_PARANTHESES + SEMICOLOMN;
	
	/*
	 * Will erase all db data!!!
	 * */
	public static void deleteDatabase(Context context) {
		// Removes the file named DATABASE_NAME through the Context; the next open runs onCreate
		// again.
		context.deleteDatabase(DATABASE_NAME);
	}

	public MySQLiteHelper(Context context) {
		// Passing null uses the default cursor factory; the database is created or upgraded only
		// when it is first opened, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file does not exist yet and builds the full current schema, so
		// onUpgrade never runs for a fresh install. Each index follows its table, since CREATE
		// INDEX needs the table to exist.
		Logger.log(Logger.LogLevel.INFO, "DB: Creating database version " + DATABASE_VERSION);
		// creating required tables
		db.execSQL(CREATE_RING_TABLE_STRING);
		db.execSQL(CREATE_RING_ENTRY_TABLE_STRING);
		db.execSQL(CREATE_RING_ENTRY_CONTACT_TABLE_STRING);
		db.execSQL(CREATE_PROPERTIES_TABLE_STRING);
		db.execSQL(CREATE_PHONE_NORM_TABLE_STRING);
		db.execSQL(CREATE_USER_TABLE_STRING);
		db.execSQL(CREATE_EMAIL_TABLE_STRING);
		db.execSQL(CREATE_CATEGORIES_COUNT_STRING);
		db.execSQL(CREATE_CATEGORIES_COUNT_CATEGORY_INDEX_STRING);
		db.execSQL(CREATE_CATEGORIES_TO_REC_STRING);
		db.execSQL(CREATE_NOTIFICATION_TABLE_STRING);
		db.execSQL(CREATE_BOARD_TABLE_STRING);
		db.execSQL(CREATE_BOARDPOST_TABLE_STRING);
		db.execSQL(CREATE_BOARDPOST_READ_INDEX_STRING);
		db.execSQL(CREATE_BOARDPOST_BOARD_ID_INDEX_STRING);
		db.execSQL(CREATE_ENTITY_USER_TABLE_STRING);
		db.execSQL(CREATE_ENTITY_USER_ENTITY_ID_INDEX_STRING);
		db.execSQL(CREATE_RECENT_TABLE_STRING);
		db.execSQL(CREATE_RECENT_UNIQUNESS_INDEX_STRING);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.log(Logger.LogLevel.INFO, "DB: upgrading from " + oldVersion + " to " + newVersion);
		// No case ends with break, so entering at the stored version runs every later step as
		// well; for oldVersion 5, cases 5, 6 and 7 run in that order.
		switch (oldVersion) {
		case 2:
			addColumn(db , RING_ENTRY_CONTACT_TABLE_NAME, COLUMN_RING_ENTRY_CONTACT_HASRING, INTEGER);
			addColumn(db , RING_ENTRY_CONTACT_TABLE_NAME, COLUMN_RING_ENTRY_CONTACT_HASRINGYA, INTEGER);
			addColumn(db , RING_TABLE_NAME, COLUMN_RING_RINGIFY_NOTE, TEXT);
			addColumn(db , RING_TABLE_NAME, COLUMN_RING_SHARE_URL, TEXT);
			addColumn(db , RING_TABLE_NAME, COLUMN_RING_WAS_SHARED_WITH_ALL, INTEGER);
			addColumn(db , RING_TABLE_NAME, COLUMN_RING_USED_BY_NUM, INTEGER);
			addColumn(db , RING_TABLE_NAME, COLUMN_RING_SHARE_PERMISSION, INTEGER);
			
			// Version-2 files get the Notification table here.
			db.execSQL(CREATE_NOTIFICATION_TABLE_STRING);
		// Creates the board and entity-user tables with the current strings, which already include
		// the type columns, which is why the later block tests oldVersion.
		case 3:
			db.execSQL(CREATE_BOARD_TABLE_STRING);
			db.execSQL(CREATE_BOARDPOST_TABLE_STRING);
			db.execSQL(CREATE_BOARDPOST_READ_INDEX_STRING);
			db.execSQL(CREATE_BOARDPOST_BOARD_ID_INDEX_STRING);
			db.execSQL(CREATE_ENTITY_USER_TABLE_STRING);
			db.execSQL(CREATE_ENTITY_USER_ENTITY_ID_INDEX_STRING);
		// Adds the pay-per-ring columns; existing user rows get NULL in each.
		case 4:
            addColumn(db , USER_TABLE_NAME, COLUMN_USER_PPR_MODE, INTEGER);
			
			addColumn(db , USER_TABLE_NAME, COLUMN_USER_PPR_CAMERA_COST, INTEGER);
			addColumn(db , USER_TABLE_NAME, COLUMN_USER_PPR_CREDIT, INTEGER);
			addColumn(db , USER_TABLE_NAME, COLUMN_USER_PPR_EMAIL_COST, INTEGER);
			addColumn(db , USER_TABLE_NAME, COLUMN_USER_PPR_INVITATION_BONUS, INTEGER);
			addColumn(db , USER_TABLE_NAME, COLUMN_USER_PPR_INVITATIONS_NUMBER, INTEGER);
			addColumn(db , USER_TABLE_NAME, COLUMN_USER_PPR_AVAILABLE_PRODUCTS, TEXT);
		// Runs for stored versions 2 to 5; ring permission columns first, then board and recents
		// changes.
		case 5:
			addColumn(db , RING_TABLE_NAME, COLUMN_RING_EDIT_PERMISSION, INTEGER);
			addColumn(db , RING_TABLE_NAME, COLUMN_RING_SETTINGS_PERMISSION, INTEGER);
			addColumn(db , RING_TABLE_NAME, COLUMN_RING_RING_EDIT_PERMISSION, INTEGER);
			addColumn(db , RING_TABLE_NAME, COLUMN_RING_RING_SHARE_PERMISSION, INTEGER);
			// oldVersion 2 or 3 reaches here after case 3 has already created board tables in
			// their current form, so only 4 and 5 enter this block.
			if (oldVersion > 3) {
				// version 4 or 5 -> board tables exist without the type columns
				dropIndex(db, BOARDPOST_BOARD_ID_INDEX);
				// With a DEFAULT, SQLite fills the new column in every existing row with that
				// value.
				addColumn(db, BOARDPOST_TABLE_NAME,
						COLUMN_BOARDPOST_BOARD_TYPE, INTEGER, Integer
								.toString(Board.BoardType.RING.asNumber()));
				// Same index name as the one dropped just above, so the drop must come first or
				// this CREATE fails.
				db.execSQL(CREATE_BOARDPOST_BOARD_ID_INDEX_STRING);

				// Board needs the composite primary key, which ALTER TABLE cannot add in SQLite,
				// so the table is renamed, recreated, filled from the copy and the copy dropped;
				// these literal names must match the constants.
				db.execSQL("ALTER TABLE board RENAME TO tempBoard;");
				db.execSQL(CREATE_BOARD_TABLE_STRING);
				// Every copied board row gets board_type 0; the other columns keep their values.
				db.execSQL("Insert into Board (id , "
						+ "board_type , "
						+ "last_update , "
						+ "last_update_local , "
						+ "send_by_email , "
						+ "notify_on_new_messages , "
						+ "play_sound_on_notification"
						+ ") select id , "
						+ "0, "
						+ "last_update , "
						+ "last_update_local , "
						+ "send_by_email , "
						+ "notify_on_new_messages , "
						+ "play_sound_on_notification from tempBoard;");
				// Drops the renamed copy once its rows are in the new Board table.
				db.execSQL("Drop table tempBoard;");

				// Dropping before the column is added lets the index be rebuilt under the same
				// name over the new pair.
				dropIndex(db, ENTITY_USER_ENTITY_ID_INDEX);
				addColumn(db, ENTITY_USER_TABLE_NAME,
						COLUMN_ENTITY_USER_ENTITY_TYPE, INTEGER,
						Integer.toString(EntityUsersManager.EntityType.RING.asNumber()));
				db.execSQL(CREATE_ENTITY_USER_ENTITY_ID_INDEX_STRING);
			}
			// the contact needs a special user id column
			addColumn(db, RING_ENTRY_CONTACT_TABLE_NAME, COLUMN_RING_ENTRY_CONTACT_USERID, INTEGER);
			// new recents table so we will delete all the outdated one
			dropTable(db,RECENT_TABLE_NAME);
			// DROP TABLE IF EXISTS came first, so this runs even when no Recent table existed.
			db.execSQL(CREATE_RECENT_TABLE_STRING);
		// Adds the local update time to rings; existing rows get NULL.
		case 6:
			addColumn(db , RING_TABLE_NAME, COLUMN_RING_LAST_UPDATE_LOCAL, INTEGER);
		// The last step, bringing any stored version from 2 to 7 up to 8.
		case 7:
			addColumn(db, USER_TABLE_NAME, COLUMN_USER_ADS_SHOW_ADS_PLAN, INTEGER);
			addColumn(db, USER_TABLE_NAME, COLUMN_USER_ADS_SHOW_ADS, INTEGER);
			addColumn(db, USER_TABLE_NAME, COLUMN_USER_ADS_REMOVED_UNTIL, INTEGER);
			addColumn(db, USER_TABLE_NAME, COLUMN_USER_ADS_REMOVAL_PRODUCTS, TEXT);
			addColumn(db, USER_TABLE_NAME, COLUMN_USER_ADS_SECONDS_BETWEEN_ADS, INTEGER);
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
	       // Logs each open and then lets the superclass handle it.
	       Logger.log(Logger.LogLevel.DEBUG, "DB: onOpen");
	       super.onOpen(db);
	}
	
	/**
	 * Existing rows get NULL; for ("Ring", "share_url", TEXT) the command is "ALTER TABLE Ring ADD
	 * share_url  text ".
	 */
	private void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType){
		String command = formatQuery(ADD_COLUMN, new String[]{tableName, columnName, columnType});
		db.execSQL(command);
	}
	
	/**
	 * For ("Board_Post", "board_type", INTEGER, "1") it runs "ALTER TABLE Board_Post ADD
	 * board_type  integer  DEFAULT 1".
	 */
	private void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType, String defaultValue){
		String command = formatQuery(ADD_COLUMN_WITH_DEFAULT, new String[]{tableName, columnName, columnType,defaultValue});
		db.execSQL(command);
	}
	
	/**
	 * Uses DROP_INDEX, so the named index must exist or execSQL throws.
	 */
	private void dropIndex(SQLiteDatabase db, String indexName){
		String command = formatQuery(DROP_INDEX, new String[]{indexName});
		db.execSQL(command);
	}
	
	/**
	 * The argument goes into DROP TABLE IF EXISTS, so it is treated as a table name and a missing
	 * table is not an error.
	 */
	private void dropTable(SQLiteDatabase db, String indexName){
		String command = formatQuery(DROP_TABLE, new String[]{indexName});
		db.execSQL(command);
	}
	
	private String formatQuery(String query, String[] params) {
		// The cast makes the array's elements the separate format arguments; a params array
		// shorter than the number of %s makes String.format throw, and the values are inserted
		// with no quoting.
		return String.format(query, (Object[])params);
	}
}
