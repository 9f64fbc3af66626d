/*
 * String constants for the stats package: event names such as "Add Contact", key names such as
 * "RingId" or "From", and fixed values a key may carry, such as "addressbook". Constants for one
 * event sit together and share a name prefix, and the _EVENT, _KEY and _VALUE suffixes mark each
 * role. A few private base strings let several public keys share one spelling. Every public field
 * is a compile-time constant, so Java copies its text into each class that reads it. After
 * changing a value, recompile every user, or those classes keep the old text.
 */
package com.welnonex.logic.infrastructure.stats;

/**
 * Holds only static constants and no instance state. Reading a constant variable does not
 * initialise the class, because the value is already inlined at the caller.
 */
public class StatsConsts {

	/**
	 * Shared spelling for NEW_RING_WIZARD_CREDIT_KEY and INVITE_BY_X_CREDIT_KEY.
	 * NO_CREDIT_ALERT_CREDIT_KEY writes "Credit" as its own literal, so editing this constant
	 * alone would make the three keys differ.
	 */
	private static final String	CREDIT				= "Credit";
	/**
	 * Eleven public *_FROM_KEY constants alias this string. INITIATE_CALL_FROM_KEY,
	 * GET_COINS_FROM_KEY, SEND_EMAIL_FROM_KEY and SEND_SMS_FROM_KEY repeat "From" literally and
	 * would not follow an edit here.
	 */
	private static final String FROM = "From";
	/**
	 * Backs seven public keys: DELETE_RING_RINGID_KEY, RING_SETTINGS_RINGID_KEY, SHARE_RINGID_KEY,
	 * BOARD_MESSAGE_BOARD_ID_KEY, VIEW_BOARD_OR_CHAT_ID_KEY, SHARE_MENU_RINGID_KEY and
	 * ADD_RING_FROM_URL_RINGID_KEY. The many other RingId keys spell "RingId" literally, so
	 * changing this value alone would split them into two spellings.
	 */
	private static final String RINGID = "RingId";
	private static final String RINGPOS = "RingPos";
	/**
	 * Only GROUP_MESSSAGE_SENT_KEY aliases this. Eight other sent keys, from
	 * REPORT_A_PROBLEM_SENT_KEY to INVITE_FACEBOOK_FRIENDS_SENT_KEY, each hold their own "Sent"
	 * literal.
	 */
	private static final String SENT = "Sent";
	/*
	 * Main 
	 */
	public static final String	MAIN_SCREEN_EVENT			= "Main Screen";
	/**
	 * Same text as VIEW_RING_CONTACTS_MODE_KEY, but the two are written separately.
	 */
	public static final String	MAIN_SCREEN_MODE_KEY 		= "Mode";
	
	/**
	 * CONTACT and RECENTS also feed COMM_FROM_CONTACT_DETAIL_VALUE and COMM_FROM_RECENTS_VALUE.
	 * Changing either text therefore changes those values too.
	 */
	public static final String 	ME			= "Me";
	public static final String 	RECENTS		= "Recents";
	public static final String 	CONTACT		= "Contact";
	public static final String 	SEARCH		= "Search";
	public static final String 	MENU		= "Menu";
	
	/**
	 * ME_EVENT equals ME ("Me") but is its own literal. RECENTS_EVENT is "Recent", one letter
	 * shorter than RECENTS ("Recents"), so the two constants are not interchangeable.
	 */
	public static final String	ME_EVENT			= 	"Me";
	public static final String	RECENTS_EVENT		=	"Recent";
	public static final String	RECENTS_FROM_KEY	=	FROM;
	
	/*
	 * Contact
	 */
	public static final String	ADDRESS_BOOK = 				"addressbook";
	/**
	 * SESSION_END_REASON_OTHER_VALUE aliases this, so both resolve to "Other".
	 */
	public static final String	OTHER = 					"Other";

	public static final String INVITE_BY_EMAIL_EVENT		=	"Invite By Email";
	public static final String INVITE_BY_TEXT_EVENT			=	"Invite By Text";

	/**
	 * These resolve to "Contact", "contact comm button" and "Recents". The first and third track
	 * CONTACT and RECENTS; the middle one is independent.
	 */
	public static final String COMM_FROM_CONTACT_DETAIL_VALUE = CONTACT;
	public static final String COMM_FROM_CONTACT_COMM_BUTTON_VALUE = "contact comm button";
	public static final String COMM_FROM_RECENTS_VALUE = RECENTS;
	
	public static final String	VIEW_CONTACT_EVENT			= 	"View Contact";
	public static final String 	VIEW_CONTACT_FROM_KEY 		= FROM;
	/**
	 * Resolves to "addressbook" through ADDRESS_BOOK, which SHARE_WITH_AB_VALUE and
	 * INCOMING_EVENT_CONTACT_ORIGIN_AB_VALUE also use. ADD_CONTACT_FROM_IN_AB_VALUE is "address
	 * book" with a space, and ADD_CONTACT_FROM_AB_VALUE is "contacts", so the address-book values
	 * across events are three distinct strings.
	 */
	public static final String 	VIEW_CONTACT_FROM_AB_VALUE 			= ADDRESS_BOOK; 
	public static final String 	VIEW_PRIVACY_POLICY_EVENT= "View privacy policy";
	public static final String	VIEW_CONTACT_FROM_AB_SEARCH_VALUE 	= "searchab";
	public static final String	VIEW_CONTACT_FROM_NOTIFICATIONS_VALUE 	= "searchnotif";
	public static final String	VIEW_CONTACT_FROM_SEARCH_RING_VALUE 	= "searchring";
	public static final String	VIEW_CONTACT_FROM_SEARCH_RING_OTHER_VALUE 	= "searchotherring";
	public static final String	VIEW_CONTACT_FROM_SEARCH_LOR_VALUE 	= "searchlor";
	public static final String 	VIEW_CONTACT_RINGID_KEY 		= "RingId";
	public static final String	VIEW_CONTACT_RINGPOS_KEY 		= "RingPos";
	
	public static final String	ADD_CONTACT_EVENT		= 	"Add Contact";
	/**
	 * Holds the same text as EDIT_CONTACT_CREATED_RELAED_KEY, but each is a separate literal.
	 * Changing one key's text leaves the other unchanged.
	 */
	public static final String 	ADD_CONTACT_CREATED_RELATED_KEY 	= "CreatedReleated"; 
	public static final String 	ADD_CONTACT_CREATED_KEY 	= "Created";
	public static final String 	ADD_CONTACT_FROM_KEY 		= FROM;
	public static final String 	ADD_CONTACT_FROM_AB_VALUE 			= "contacts";
	public static final String 	ADD_CONTACT_FROM_OTHER_RING_VALUE	= "otherring";
	public static final String 	ADD_CONTACT_FROM_IN_AB_VALUE 		= "address book";
	public static final String 	ADD_CONTACT_FROM_RING_VALUE			= "new";

	public static final String 	ADD_CONTACT_RINGID_KEY = "RingId";
	public static final String 	ADD_CONTACT_COUNT_KEY = "Count";


	public static final String	DELETE_CONTACT_EVENT	= 		"Delete Contact";
	public static final String	DELETE_CONTACT_DELETED_HIMSELF_KEY 	= "DeletedHimself";
	public static final String DELETE_CONTACT_RINGID_KEY 			= "RingId";
	public static final String	EDIT_CONTACT_EVENT	= 	"Edit Contact";
	/**
	 * "Updated" is also the text of ME_EDIT_UPDATED_KEY and EDIT_RING_DETAILS_UPDATED_KEY. Each is
	 * written independently.
	 */
	public static final String	EDIT_CONTACT_UPDATED_KEY = "Updated";
	public static final String 	EDIT_CONTACT_UPDATED_HIMSELF_KEY 	= "UpdatedHimself";
	public static final String	EDIT_CONTACT_CREATED_RELAED_KEY = "CreatedReleated";
	public static final String EDIT_CONTACT_DELETED_RELATED_KEY = "DeletedRelated";
	public static final String EDIT_CONTACT_ADDED_RELATED_KEY = "AddedRelated";
	public static final String EDIT_CONTACT_RINGID_KEY = "RingId";
	
	public static final String	ME_EDIT_EVENT		= 		"Me Edit";
	public static final String	ME_EDIT_UPDATED_KEY = 		"Updated";
	
	
	/*
	 * Ring
	 */
	public static final int	UNKOWN_RING						= -1;

	public static final String	NEW_RING_EVENT				= "New Ring";
	public static final String 	NEW_RING_ADDED_KEY 			= "Added";
	public static final String	DELETE_RING_EVENT				= "Delete Ring";
	/**
	 * "Shared" is the text of four keys: this one, EDIT_RING_DETAILS_SHARED_KEY,
	 * PROPOSAL_ACCEPTED_KEY and SHARE_SHARED_KEY. Equal string constants are interned, so these
	 * are the same String object and can only be told apart by the event they accompany.
	 */
	public static final String	DELETE_RING_RING_SHARING_STATUS_KEY = "Shared";
	/**
	 * Literal "RingId", while DELETE_RING_RINGID_KEY below gets the same text through RINGID. Both
	 * resolve to "RingId" only as long as RINGID keeps that value.
	 */
	public static final String NEW_RING_RINGID_KEY = "RingId";
	public static final String 	DELETE_RING_RINGID_KEY 		= RINGID;
	public static final String 	DELETE_RING_RINGPOS_KEY 	= "RingPos";
	
	public static final String	NEW_RING_WIZARD_EVENT				= "New Ring wizard";
	public static final String 	NEW_RING_WIZARD_CREDIT_KEY 			= CREDIT;
	public static final String 	NEW_RING_WIZARD_FROM_KEY 		= FROM;
	
	public static final String	EDIT_RING_DETAILS_EVENT		= "Edit Ring Details";
	
	
	public static final String EDIT_RING_DETAILS_UPDATED_KEY = "Updated";
	public static final String EDIT_RING_DETAILS_SHARED_KEY = "Shared";
	public static final String EDIT_RING_DETAILS_ADD_PRIVATE_NAME_KEY = "AddedPrivateName";
	public static final String EDIT_RING_DETAILS_UPDATED_PUBLIC_NAME_KEY = "UpdatedPublicName";
	public static final String EDIT_RING_DETAILS_UPDATED_NOTES_KEY = "UpdatedNotes";
	/**
	 * The text is plain "Permissions", not an "Updated…" form like the neighbouring keys, so a
	 * caller matching on the prefix "Updated" would not catch it.
	 */
	public static final String EDIT_RING_DETAILS_UPDATED_PERMISSIONS_KEY	= "Permissions";
	public static final String EDIT_RING_DETAILS_RINGID_KEY = "RingId";
	
	public static final String 	VIEW_RING_CONTACTS_EVENT				= "View Ring Contacts";
	/**
	 * "Mode" matches MAIN_SCREEN_MODE_KEY, and "By" matches GROUPED_BY_KEY, all as separate
	 * literals.
	 */
	public static final String 	VIEW_RING_CONTACTS_MODE_KEY 			= "Mode";
	public static final String 	VIEW_RING_CONTACTS_BY_KEY 			= "By";
	public static final String 	VIEW_RING_CONTACTS_FROM_KEY 		= FROM;
	public static final String VIEW_RING_CONTACTS_RINGID_KEY = "RingId";
	public static final String VIEW_RING_CONTACTS_RINGPOS_KEY = "RingPos";
	
	public static final String	VIEW_RING_DETAILS_EVENT		= "View Ring Details";
	public static final String VIEW_RING_DETAILS_RINGID_KEY = "RingId";
	

	
	public static final String	SEARCH_RING_EVENT			= "Search Ring";
	/**
	 * Same text as GROUP_MESSSAGE_CONTACTS_KEY ("NoOfContacts").
	 */
	public static final String 	SEARCH_RING_RING_CONTACTS_NO_KEY 	= "NoOfContacts";
	public static final String SEARCH_RING_RINGID_KEY = "RingId";
	
	public static final String	AD_CLOSED_EVENT				= "Ad Closed";
	public static final String	AD_CLICKED_EVENT				= "Ad Clicked";
	public static final String	AD_SHOWN_EVENT				= "Ad Shown";
	public static final String	AD_NO_FILL					= "Ad No Ad Available Unique";
	/**
	 * The only ad key. Its text contains a space, unlike most key texts here.
	 */
	public static final String 	AD_ID_KEY 					= "Ad Id";
	
	public static final String RING_USERS_EVENT = "RingUsers";
	public static final String RING_USERS_RINGID_KEY = "RingId";
	
	public static final String	GROUP_EMAIL_EVENT				= "Group Email";
	public static final String	GROUP_SMS_EVENT				= "Group SMS";
	public static final String	GROUP_MESSAGING_MENU_EVENT	= "Group Messaging Menu";
	
	public static final String	SEARCH_AB_EVENT				= "Search AB";
	public static final String	SEARCH_LOR_EVENT				= "Search LOR";
	/**
	 * These two keys carry no event prefix, and nothing here ties them to just one of the two
	 * search events above.
	 */
	public static final String	SEARCH_RESULTS_COUNT_KEY			= "ResultsCount";
	public static final String	SEARCH_TERM_LENGTH_KEY			= "TermLength";
	
	/**
	 * These are lower-case, so they differ from NOTIFICATION_RECEIVED_TYPE_KEY's "Notification",
	 * since string equality is case-sensitive.
	 */
	public static final String	NOTIFICATION					= "notification";
	public static final String	NOTIFICATIONS					= "notifications";
	
	public static final String	NOTIFICATION_RECEIVED_EVENT		= "Notification Received";
	/**
	 * Same text as OPEN_UPON_NOTIFICATION_TYPE_KEY, written separately.
	 */
	public static final String	NOTIFICATION_RECEIVED_TYPE_KEY	= "Notification";
	
	public static final String	NOTIFICATIONS_VIEW_EVENT		= "Notifications View";
	public static final String	NOTIFICATIONS_VIEW_UNREADNUM_KEY	= "UnreadNum";
	

	
	
	
	public static final String	RING_SETTINGS_EVENT		= "Ring Settings";

	/**
	 * Follows RINGID, unlike most RingId keys above, which are literals.
	 */
	public static final String 	RING_SETTINGS_RINGID_KEY 			= RINGID;
	
	public static final String	DEACTIVATE_DEVICE_EVENT		= "Deactivate device";
	public static final String 	DEACTIVATE_DEVICE_PERFORMED_KEY 			= "Performed";
	
	public static final String	REPORT_A_PROBLEM_EVENT		= "Report A Problem";
	/**
	 * Its own "Sent" literal, independent of the private SENT constant.
	 */
	public static final String 	REPORT_A_PROBLEM_SENT_KEY 			= "Sent";
	public static final String 	REPORT_A_PROBLEM_LOGS_ATTACHED_KEY = "LogsAttached";
	
	public static final String 	RATE_ON_APPSTORE_EVENT		= "Rate On Appstore";
	
	public static final String	TELL_US_WHAT_YOU_THINK_EVENT		= "Tell Us What You Think";
	public static final String 	TELL_US_WHAT_YOU_THINK_SENT_KEY 			= "Sent";
	

	public static final String	FAQ_EVENT				= "FAQ";
	public static final String	EULA_EVENT				= "EULA";
	public static final String	ABOUT_EVENT				= "About";
	public static final String	Help_EVENT				= "Help";

	public static final String	WELNONEX_IN_A_GLIMPSE_EVENT			= "WelnoNex In A Glimpse";
	public static final String	WELNONEX_IN_A_GLIMPSE_FROM_KEY		= FROM;
	public static final String	WELNONEX_IN_A_GLIMPSE_FROM_HELP_VALUE	= "help";
	/**
	 * The "tip" value resolves to "lor", so the constant name and its text do not match; callers
	 * should compare by the constant, not the name.
	 */
	public static final String	WELNONEX_IN_A_GLIMPSE_FROM_TIP_VALUE	= "lor";

	
	public static final String SHARING_PROPOSED_EVENT = "SharingProposed";
	
	public static final String PROPOSAL_RINGID_KEY = "RingId";
	
	public static final String PROPOSAL = "Proposal";
	public static final String 	CREATE_NEW_PROPOSED_EVENT = "Create New Proposed";
	public static final String 	PROPOSAL_WHY_KEY = "Why";
	
	public static final String PROPOSAL_WHY_BOARD_POST_VALUE = "mb post";
	public static final String PROPOSAL_WHY_ADD_CONTACT_VALUE = "add contact";
	public static final String PROPOSAL_WHY_EXIT_FROM_RING_VALUE= "ring contacts";
	
	/**
	 * Reuses the "Shared" text; the note on DELETE_RING_RING_SHARING_STATUS_KEY lists the other
	 * keys with that text.
	 */
	public static final String 	PROPOSAL_ACCEPTED_KEY = 					"Shared";
	

	
	public static final String	VIEW_RING_IMAGES_EVENT				= "View Ring Images";
	public static final String	VIEW_RING_IMAGES_IMAGES_VIEWED_KEY		= "ImagesViewed";
	public static final String	VIEW_RING_IMAGES_HIRES_IMAGES_VIEWED_KEY		= "HiResImagesViewed";
	public static final String VIEW_RING_IMAGES_RINGID_KEY = "RingId";
	

	
	public static final String	PREVIEW_STARTED_EVENT				= "PreviewStarted";
	public static final String PREVIEW_STARTED_RINGID_KEY = "RingId";
	
	public static final String	PREVIEW_FINISHED_EVENT				= "PreviewFinished";
	public static final String PREVIEW_FINISHED_RING_TYPE_KEY = "RingType";
	public static final String PREVIEW_FINISHED_RING_TYPE_PRIVATE_VALUE = "Private";
	public static final String PREVIEW_FINISHED_RING_TYPE_GROUP_VALUE = "Group";
	
	/**
	 * Although named FINISHED, the key's text is "WasSent".
	 */
	public static final String 	PREVIEW_FINISHED_FINISHED_KEY = "WasSent";
	public static final String 	PREVIEW_FINISHED_RINGID_KEY = "RingId";

	
	public static final String	RINGIFY_EMAIL_EVENT				= "Ringify Email";

	public static final String	RINGIFY_CAMERA_EVENT				= "Ringify Camera";
	public static final String 	RINGIFY_CAMERA_TORCH_IMAGES_KEY			= "TourchImage";
	public static final String 	RINGIFY_CAMERA_IMG_NUM_KEY			= "ImagesNumber";
	public static final String 	RINGIFY_CAMERA_NOTES_ENTERED_KEY			= "NotesEntered";
	public static final String 	RINGIFY_CAMERA_COMPLETED_KEY			= "Completed";
	public static final String 	RINGIFY_CAMERA_IMG_RETAKEN_KEY			= "ImagesRetaken";
	
	public static final String 	RINGIFY_EMAIL_SEND_INSTRUCTIONS_KEY			= "SendInstructions";
	
	
	

	


	
	public static final String	SETTING_EVENT						= "Settings Page";
    /**
     * "Close APP" is a different string from SESSION_END_REASON_LAST_BACK_VALUE ("Close App By
     * Back"); neither is built from the other.
     */
    public static final String 	ACTION_CLOSE_APP								= "Close APP";

	public static final String	SETTINGS_CHANGED_EVENT				= "Settings Change";
	public static final String	SETTINGS_CHANGED_FIELD_KEY			= "Setting";
	public static final String	SETTINGS_CHANGED_VALUE_KEY			= "Value";

	

	
	/**
	 * These values use underscores, unlike the space-separated texts of most other values.
	 */
	public static final String	INVITE_BY_X_FROM_SPREAD_VALUE 	= "spread_the_word";
	public static final String	INVITE_BY_X_FROM_GET_COINS_VALUE 	= "get_coins";
	/**
	 * Same text as GROUP_MESSSAGE_RECIPIENTS_KEY. SHARE_RECIPIENTS_KEY uses a different text,
	 * "Recipients".
	 */
	public static final String	INVITE_BY_X_RECIPIENTS_KEY 	= "NoOfRecipients";
	public static final String	INVITE_BY_X_SENT_KEY 	= "Sent";
	/**
	 * Both follow the private base strings, resolving to "From" and "Credit".
	 */
	public static final String	INVITE_BY_X_FROM_KEY 	= FROM;
	public static final String	INVITE_BY_X_CREDIT_KEY 	= CREDIT;

	/*
	 * Registration
	 */
	public static final String	INTRO_EVENT				= "Reg Intro";
	/**
	 * Every event name in this registration block, including INTRO_EVENT, starts with "Reg ", so a
	 * prefix check on "Reg " picks out exactly these fourteen. PRIVACY_MENU_EVENT is outside the
	 * block and does not share the prefix.
	 */
	public static final String	INTRO_CONTINUE_EVENT				= "Reg Intro Continue";
	public static final String	PIN_CODE_EVENT				= "Reg PIN Code";
	public static final String	PIN_CODE_ENTERED_EVENT				= "Reg PIN Code entered";
	public static final String	PRIVACY_EVENT				= "Reg Privacy";
	public static final String	VERIFY_DETAILS_EVENT				= "Reg Verify Details";
	public static final String	VERIFY_DETAILS_DONE_EVENT				= "Reg Verify Details Done";
	public static final String	REG_USER_BLOCKED_EVENT				= "Reg User Blocked";
	public static final String	REG_NO_CODE_WRONG_NUMBER_EVENT				= "Reg No Code Wrong Number";
	public static final String	REG_NO_CODE_SEND_EMAIL_EVENT				= "Reg No Code Send Email";
	public static final String	REG_PHONE_NUMBER_EVENT				= "Reg Phone Number";
	public static final String	REG_ERROR_PHONE_NUMBER_EVENT				= "Reg Error Phone Number";
	public static final String	INCORRECT_PIN_EVENT				= "Reg Incorrect PIN Code";
	public static final String	PIN_CODE_NO_CODE_EVENT				= "Reg No Code";
	
	public static final String 	PIN_CODE_ENTERED_TIME_KEY  			= "PINTime";
	public static final String 	PIN_CODE_NO_CODE_TIME_KEY  			= "NoCodeTime";
	/**
	 * "PhoneNumber Time" is also REG_ERROR_PHONE_DURATION_KEY's text, so both events report the
	 * phone-number time under one key name.
	 */
	public static final String 	PIN_CODE_PHONE_DURATION_KEY			= "PhoneNumber Time";
		
	/**
	 * Written in lower camel case, unlike the other time keys here, which start with a capital or
	 * contain spaces.
	 */
	public static final String 	PRIVACY_TIME_KEY  			= "privacyTime";

	public static final String PRIVACY_ACTION_KEY					= "Action";
	
	public static final String PRIVACY_MENU_EVENT					= "Privacy Menu";
	
	public static final String VERIFY_DETAILS_TIME_KEY  			= "Verify Details time";
	public static final String VERIFY_DETAILS_DONE_STATUS_KEY 		= "User Status";
	/**
	 * Three alternative texts defined next to VERIFY_DETAILS_DONE_STATUS_KEY.
	 */
	public static final String VERIFY_DETAILS_STATUS_NEW_USER_VALUE	= "New User";
	public static final String VERIFY_DETAILS_STATUS_SKIPPED_VALUE  = "Skipped";
	public static final String VERIFY_DETAILS_STATUS_HAS_DATA_VALUE	= "Already has data";
	public static final String VERIFY_DETAILS_TOTAL_REG_TIME_KEY  			= "Total Reg Time";
	public static final String VERIFY_DETAILS_UPDATED_KEY 			= "Data updated";
	
	public static final String	REG_NO_CODE_SEND_EMAIL_TIME_KEY  = "EmailTime";
	
	
	/**
	 * Independent literal equal to PIN_CODE_PHONE_DURATION_KEY; changing one does not change the
	 * other.
	 */
	public static final String REG_ERROR_PHONE_DURATION_KEY  = "PhoneNumber Time";
	
	
	/**
	 * ACTION_BACK and BACK below both hold "Back" as separate literals.
	 */
	public static final String ACTION_ACCEPT = "Accept";
	public static final String ACTION_BACK = "Back";
	public static final String ACTION_CANCEL = "Cancel";
	public static final String ACTION_SKIP = "Skip";
	
	public static final String EMPTY = "";
	
	/**
	 * SESSION_END_DURATION_KEY is also "Duration", written on its own.
	 */
	public static final String	DURATION_KEY				= "Duration";
	
	public static final String	SESSION_END_EVENT			= "Session End";
	public static final String 	SESSION_END_REASON_KEY 			= "SessionEndReason";
	/**
	 * Resolves to "Other" through OTHER.
	 */
	public static final String 	SESSION_END_REASON_OTHER_VALUE 			= OTHER;
	public static final String 	SESSION_END_REASON_LAST_BACK_VALUE 			= "Close App By Back";
	public static final String 	SESSION_END_REASON_DEACTIVATE_VALUE 			= "Deactivate";
	public static final String 	SESSION_END_DURATION_KEY 			= "Duration";

	
	public static final String BACK = "Back";
	/**
	 * UNKNOWN feeds INCOMING_EVENT_CONTACT_ORIGIN_UNKNOWN_VALUE. NO and YES (further down) are
	 * lower case, while OK is upper case.
	 */
	public static final String UNKNOWN = "unknown";
	public static final String NO = "no";
	public static final String OK = "OK";

	public static final String 	SHARE_EVENT = "Share";
	public static final String 	SHARE_READ_MORE_EVENT = "ShareReadMore";
	/**
	 * Both keys track the private base strings, giving "RingId" and "From".
	 */
	public static final String 	SHARE_RINGID_KEY = RINGID;
	public static final String 	SHARE_FROM_KEY = FROM;
	public static final String 	SHARE_FROM_ADDCONTACT_VALUE = "addcontacts";
	public static final String 	SHARE_FROM_CONTACT_BUTTON_VALUE = "contact button";
	public static final String 	SHARE_FROM_SHARE_BUTTON_VALUE = "sharebutton";
	public static final String 	SHARE_FROM_SUGGESTION_VALUE = "suggestion";
	public static final String 	SHARE_WITH_KEY  = "With";
	/**
	 * Follows ADDRESS_BOOK ("addressbook").
	 */
	public static final String 	SHARE_WITH_AB_VALUE = ADDRESS_BOOK;
	public static final String 	SHARE_WITH_ALL_VALUE = "all";
	public static final String 	SHARE_WITH_SOME_VALUE = "part";
	public static final String 	SHARE_WITH_OTHER_RING_VALUE = "otherrings";
	/**
	 * The three link values share the "vialink" start, with an "_email" or "_sms" suffix for the
	 * variants. Exact-match comparison treats them as unrelated strings.
	 */
	public static final String 	SHARE_WITH_LINK_VALUE = "vialink";
	public static final String 	SHARE_WITH_LINK_EMAIL_VALUE = "vialink_email";
	public static final String 	SHARE_WITH_LINK_SMS_VALUE = "vialink_sms";
	public static final String 	SHARE_RECIPIENTS_KEY = "Recipients";
	public static final String 	SHARE_SHARED_KEY = "Shared";

	public static final String INCOMING_CALL_EVENT = "Incoming Call";
	public static final String 	INCOMING_CALL_CALLER_ID_SHOWN_KEY  = "CallerID Shown";
	public static final String 	INCOMING_CALL_CALLER_ID_SHOWN_DISABLED_VALUE  = "disabled";


	public static final String 	INCOMING_EVENT_CONTACT_ORIGIN_KEY = "Contact Origin";
	public static final String 	INCOMING_EVENT_CONTACT_ORIGIN_AB_VALUE = ADDRESS_BOOK;
	/**
	 * Together with INCOMING_EVENT_CONTACT_ORIGIN_AB_VALUE, this forms the combined origin value
	 * below.
	 */
	public static final String 	INCOMING_EVENT_CONTACT_ORIGIN_WELNONEX_VALUE  = "Welnonex";
	/**
	 * Built by concatenation, so it always equals "addressbook&Welnonex". It changes whenever either
	 * part changes, and it stays a compile-time constant because both parts are constants.
	 */
	public static final String 	INCOMING_EVENT_CONTACT_ORIGIN_AB_AND_WELNONEX_VALUE  = INCOMING_EVENT_CONTACT_ORIGIN_AB_VALUE + "&" + INCOMING_EVENT_CONTACT_ORIGIN_WELNONEX_VALUE;
	/**
	 * Resolves to "unknown" through UNKNOWN.
	 */
	public static final String 	INCOMING_EVENT_CONTACT_ORIGIN_UNKNOWN_VALUE  	 = UNKNOWN;
	
	public static final String INCOMING_SMS_EVENT = "Incoming SMS";

	public static final String POST_ON_FACEBOOK_EVENT = "Post on Facebook";
	public static final String POST_ON_FACEBOOK_SENT_KEY = "Sent";
	
	public static final String LIKE_ON_FACEBOOK_EVENT = "Like On Facebook";
	
	public static final String TWEET_EVENT = "Tweet";
	public static final String TWEET_SENT_KEY = "Sent";
	
	
	public static final String NO_CREDIT_ALERT_EVENT = "No Credit Alert";
	/**
	 * Its own "Credit" literal, not the private CREDIT constant.
	 */
	public static final String NO_CREDIT_ALERT_CREDIT_KEY = "Credit";
	public static final String NO_CREDIT_ALERT_EXITED_USING_KEY = "ExitedUsing";
	
	public static final String GROUPED_EVENT = "Grouped";
	public static final String GROUPED_BY_KEY = "By";
	public static final String GROUPED_RINGID_KEY = "RingId";
	public static final String GROUPED_RINGPOS_KEY = "RingPos";
	
	public static final String INITIATE_CHAT_EVENT = "Initiate Chat";
	/**
	 * These two key texts are lower-case phrases with spaces.
	 */
	public static final String INITIATE_CHAT_CAN_CHAT_KEY = "other party has chat";
	public static final String INITIATE_CHAT_INVITED_KEY = "other party invited";
	public static final String INITIATE_CHAT_RINGID_KEY = "RingId";
	
	
	public static final String INITIATE_CALL_EVENT = "Initiate Call";
	public static final String INITIATE_CALL_RINGID_KEY = "RingId";
	public static final String INITIATE_CALL_FROM_KEY = "From";
	
	public static final String YES = "yes";

	public static final String GET_COINS_EVENT= "Get Coins Screen";

	/**
	 * Literal "From", so it does not follow the private FROM constant.
	 */
	public static final String GET_COINS_FROM_KEY= "From";

	public static final String SEND_EMAIL_EVENT = "Send Email";
	public static final String SEND_EMAIL_SENT_KEY = "Sent";
	public static final String SEND_EMAIL_RINGID_KEY = "RingId";
	public static final String SEND_EMAIL_FROM_KEY = "From";
	
	public static final String SEND_SMS_EVENT = "Send SMS";
	public static final String SEND_SMS_SENT_KEY  = "Sent";
	public static final String SEND_SMS_RINGID_KEY = "RingId";
	public static final String SEND_SMS_FROM_KEY = "From";
	
	public static final String OPEN_UPON_NOTIFICATION_EVENT = "Open Upon Notification";
	public static final String OPEN_UPON_NOTIFICATION_TYPE_KEY = "Notification";


	/**
	 * The text says "Get Credits" while the constant name says GET_COINS.
	 */
	public static final String GET_COINS_SHARE_BUTTON_EVENT  = "Get Credits Share Button";

	public static final String GET_COINS_DID_BUY_EVENT = "Get Coins Buy Coins";
	/**
	 * The REMOVE_ADS_DID_BUY keys below reuse these texts, "Package" and "Purchased", as separate
	 * literals.
	 */
	public static final String GET_COINS_DID_BUY_PACKAGE_KEY = "Package";
	public static final String GET_COINS_DID_BUY_PURCHASED_KEY = "Purchased";

	public static final String REMOVE_ADS_DID_BUY_EVENT = "Remove Ads";
	public static final String REMOVE_ADS_DID_BUY_PACKAGE_KEY = "Package";
	public static final String REMOVE_ADS_DID_BUY_PURCHASED_KEY = "Purchased";

	public static final String FORGET_ME_EVENT = "Forget Me";
	public static final String FORGET_ME_PERFORMED_KEY = "Performed";

	public static final String GET_COINS_DID_NOT_BUY_EVENT ="InAppPurchase basck";
	
	public static final String GROUP_MESSAGING_MENU_RINGID_KEY = "RingId";

	public static final String DEVICE_INFO_EVENT = "Device Info";

	/**
	 * These device keys are short lower-case texts, except DEVICE_INFO_APP_VER_KEY, which is "App
	 * Version" with capitals and a space.
	 */
	public static final String DEVICE_INFO_MODEL_KEY = "model";
	public static final String DEVICE_INFO_MAKE_KEY = "maker";
	public static final String DEVICE_INFO_OS_KEY = "osversion";
	public static final String DEVICE_INFO_LANG_KEY = "lang";
	public static final String DEVICE_INFO_RESOLUTION_KEY = "resolution";
	public static final String DEVICE_INFO_DPI_KEY = "dpi";
	public static final String DEVICE_INFO_CARRIER_KEY = "carrier";
	public static final String DEVICE_INFO_TIMEZONE_KEY = "tmz";
	public static final String DEVICE_INFO_OS_BRAND_KEY = "brand";
	public static final String DEVICE_INFO_REFERER_KEY = "referrer";
	public static final String DEVICE_INFO_UNIQUE_ID_KEY = "devuniqueid";
	public static final String DEVICE_INFO_APP_VER_KEY = "App Version";

	/**
	 * These texts equal CONTACT, RECENTS and ADDRESS_BOOK but are written literally, so they would
	 * not follow a change to those constants.
	 */
	public static final String GROUP_MESSSAGE_FROM_CONTACTS_VALUE = "Contact";
	public static final String GROUP_MESSSAGE_FROM_RECENTS_VALUE = "Recents";
	public static final String GROUP_MESSSAGE_FROM_ADDRESSBOOK_VALUE = "addressbook";


	public static final String BOARD_MESSAGE_EVENT = "Board Message";
	/**
	 * The board id is sent under the "RingId" key text via RINGID. VIEW_BOARD_OR_CHAT_ID_KEY does
	 * the same, and both board events share "BoardType".
	 */
	public static final String BOARD_MESSAGE_BOARD_ID_KEY = RINGID;
	public static final String BOARD_MESSAGE_BOARD_TYPE_KEY = "BoardType";
	public static final String BOARD_MESSAGE_MESSAGE_TYPE_KEY = "MessageType";

	/**
	 * The event text is "View Board", even though the name also mentions chat.
	 */
	public static final String VIEW_BOARD_OR_CHAT_EVENT = "View Board";
	public static final String VIEW_BOARD_OR_CHAT_ID_KEY = RINGID;
	public static final String VIEW_BOARD_OR_CHAT_TYPE_KEY = "BoardType";
	public static final String VIEW_BOARD_OR_CHAT_FROM_KEY = FROM;

	public static final String GROUP_MESSSAGE_CONTACTS_KEY = "NoOfContacts";
	/**
	 * These resolve to "From" and "Sent" via the private base strings. The recipients and ring id
	 * keys are literals.
	 */
	public static final String GROUP_MESSSAGE_FROM_KEY = FROM;
	public static final String GROUP_MESSSAGE_SENT_KEY = SENT;
	public static final String GROUP_MESSSAGE_RINGID_KEY = "RingId";
	public static final String GROUP_MESSSAGE_RECIPIENTS_KEY = "NoOfRecipients";
	public static final String SHARE_MENU_EVENT = "Share Menu";
	public static final String SHARE_MENU_RINGID_KEY = RINGID;
	public static final String SHARE_MENU_FROM_KEY = FROM;
	public static final String SPREAD_THE_WORD_MENU_EVENT = "Spread The Word Menu";
	public static final String INVITE_FACEBOOK_FRIENDS_EVENT = "Invite Facebook friends";
	public static final String INVITE_FACEBOOK_FRIENDS_SENT_KEY = "Sent";
	public static final String ADD_RING_FROM_URL_EVENT = "Add Ring from URL";
	public static final String ADD_RING_FROM_URL_RINGID_KEY = RINGID;

	/**
	 * Declared apart from the other SHARE_ constants; placement has no effect, since each static
	 * constant is independent.
	 */
	public static final String SHARE_SHARED_NOT_SHAREABLE_VALUE = "notshareable";

}
