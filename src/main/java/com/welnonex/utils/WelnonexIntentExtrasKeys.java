/*
 * Holds the string keys for Intent extras passed between screens, grouped by the flow that uses
 * them. Sender and receiver must use the same string, because extras are looked up by the string
 * value, not by the constant name.
 */
package com.welnonex.utils;

/**
 * Every value here is distinct, so no two of these keys overwrite each other in one Intent. A new
 * constant that reused an existing value would make two extras share one slot.
 */
public class WelnonexIntentExtrasKeys {
    public static final String RING_EXTRA_KEY = "ring_extra_key";
    /**
     * This is the same text as the title key in RingEntryContactAsBundle, which only matters if
     * both are put into the same bundle.
     */
    public static final String TITLE = "title";
    public static final String USER_ID_KEY = "user_id";
    public static final String ACTIVITY_OPENED_FROM = "opened_from";
    public static final String ACTIVITY_OPENED_FROM_NOTIFICATION_TYPE = "opened_from_notification_type";
    /**
     * The value does not follow the constant name, so any lookup by literal string must use
     * "post_key".
     */
    public static final String MEDIA_KEY = "post_key";
    public static final String SELECTED_IMAGE_INDEX_KEY = "selected_image_index_key";    
    public static final String VIDEO_VIEW_TITLE_KEY = "video_view_title_key";
    public static final String VIDEO_VIEW_URL_KEY = "video_view_url_key";
    public static final String VIDEO_VIEW_DURATION_KEY = "video_view_duration_key";
    public static final String VIDEO_VIEW_EVENT_ID_KEY = "video_view_event_id_key";

    public static final String VIDEO_CAME_FROM = "came_from";
    /**
     * The web-view keys mirror the video-view keys above but use different strings, so one Intent
     * can carry both sets.
     */
    public static final String WEB_VIEW_TITLE_KEY = "web_view_title_key";
    public static final String WEB_VIEW_URL_KEY = "web_view_url_key";
    public static final String WEB_VIEW_DURATION_KEY = "web_view_duration_key";
    public static final String WEB_VIEW_EVENT_ID_KEY = "web_view_event_id_key";
    public static final String REPORT_MODE_KEY = "report_mode";
    public static final String SENDER_DETAILS_KEY = "sender_detailes_key";
    public static final String SELECTABLE_CHECKER = "selectable_checker";
    public static final String IMAGE_VIEWED = "image_viewed";

    public static final String VIDEO_VIEW_SEND_REPORT = "video_view_send_report";
    public static final String CONTACTS_IS_FROM_PHONE_CONTACTS = "contacts_is_from_phone_contacts";
    /**
     * The value contains spaces, which is allowed because any string works as a Bundle key.
     */
    public static final String SHARE_STARTED_FROM = "share started from";

    public static final String CAMERA_PROCESS_ID_KEY = "camera_process_id_key";
    public static final String CAME_FROM_POLICY_ACTIVITY = "came_from_policy_activity";
    
	public static final String RING_INFO_KEY = "ring_info_key";
	public static final String UPDATE_SCREEN_CONTENT_KEY = "update_screen_content_key";
	public static final String RING_NOTE_KEY = "ring_note_key";

	public static final String SHARING_INVITEES_RINGS_KEY = "sharing_invitees_ring_key";
	public static final String SHARING_INVITEES_OTHER_KEY = "sharing_invitees_other_key";
	public static final String SHARING_SHARING_MODE_KEY = "sharing_sharing_mode_key";

	public static final String CLOSE_THIS_ACTIVITY_KEY = "close_this_activity_key";
	/**
	 * These three keys use camelCase values, unlike most keys here, so their strings must match
	 * exactly, case included.
	 */
	public static final String CONTACT_ID_KEY = "contactID";
	public static final String ENTRY_ID_KEY = "entryID";
	public static final String RING_SHARING_STATUS_KEY = "sharingStatus";
	
    public static final String ADD_CONTACT_ORIGIN = "add_contact_origin";
	public static final String RING_ID_EXTRA_KEY = "ring_id_extra_key";
	public static final String RING_SETTINGS_TAB = "ring_settings_tab";
	public static final String RING_SETTINGS_TAB_SETTINGS = "ring_settings_tab_settings";

	/**
	 * The value begins with "selecte_" rather than following the constant name, and lookups must
	 * use this exact text.
	 */
	public static final String GROUP_MESSAGE_TYPE_KEY = "selecte_group_message_type_key";
	public static final String GROUP_MESSAGE_TEXT = "group_message_text";
	public static final String SELECTED_IMAGE_RING_PATH_IN_FS = "selected_image_ring_path_in_fs";
	public static final String SELECTED_IMAGE_RING_NAMES_IN_FS = "selected_image_ring_names_in_fs";
    
	public static final String RINGIFY_RING_NAME_KEY = "ringify_ring_name_key";
	public static final String RINGIFY_IMAGE_COUNT_KEY = "ringify_image_count_key";
	public static final String RING_TAKEN_IMAGE_NAMES_KEY = "ring_taken_image_names_key";
	public static final String RING_TAKEN_IMAGE_THUMBNAIL_NAMES_KEY = "ring_taken_image_thumbnail_names_key";

	public static final String NUM_RITAKE_IMAGE = "num_ritake_image";
	public static final String NUM_FLASH_IMAGE = "num_flash_image";

	public static final String DEACTIVATE_OR_FORGET_MODE_KEY = "deactivate_or_forget_key";
	public static final String CONTACT_NAME_KEY = "contact_name_key";
	/**
	 * These keys differ from RING_ID_EXTRA_KEY and RING_EXTRA_KEY, so a ring id put under one of
	 * them cannot be read back with another.
	 */
	public static final String RING_NAME_KEY = "ringName";
	public static final String RING_ID_KEY = "ringID";

	public static final String RING_CONTACTS_SELECTOR_CUSTOMIZER = "selector_customizer";
	public static final String CONTACT_SELECTOR_PROMPT_KEY = "contact_selector_prompt_key";
	public static final String CONTACT_SELECTOR_BUTTON_KEY = "contact_selector_button_key";
	public static final String RING_SELECTOR_PROMPT_KEY = "ring_selector_prompt_key";
	public static final String CONTACT_SELECTOR_SELECTED_CONTACTS_KEY = "contact_selector_selected_contacts_key";

	public static final String INVITE_FROM_AB_COINS = "invite_from_ab_coins";
	public static final String INVITE_FROM_AB_FROM = "invite_from_ab_from";
	
	public static final String RING_NUM_OF_CONTACT = "ring_num_of_contact";
	public static final String BOARD_TYPE = "board_type";
	public static final String BOARD_ID = "board_id";
	public static final String REG_NUMBER_DURATION = "reg_number_duration";
	/**
	 * The value says "pic_code" rather than "phone_number", so readers must use this constant or
	 * this exact string.
	 */
	public static final String REG_PHONE_NUMBER_DURATION = "reg_pic_code_duration";
	public static final String REG_ALL_DURATION = "reg_all_duration";
}
