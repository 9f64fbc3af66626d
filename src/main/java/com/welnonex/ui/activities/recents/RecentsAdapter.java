/*
 * Shows the recent calls, messages, emails, chats and boards list, one row per row of the cursor
 * that RecentsManager supplies. bindView turns each cursor row into a RecentItem, fills the row's
 * text views, and then switches on the event type. Each case sets the icon, the new-events badge
 * and a click listener that repeats or answers the event. Because list rows are recycled, every
 * bind resets all state that an earlier row could have left behind. refresh() must be called to
 * see new data, since the adapter does not watch the cursor.
 */
package com.welnonex.ui.activities.recents;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonex.board.Board;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.recents.RecentItem;
import com.welnonex.recents.RecentsManager;
import com.welnonex.ui.activities.board.BoardActivity;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.ui.adapters.GroupMessageAdapter;
import com.welnonex.utils.DateTimeUtils;
import com.welnonex.utils.IntentsUtil;

/**
 * CursorAdapter whose rows are built from RecentItem objects, and whose click handlers call back
 * into the same RecentsManager that supplied the cursor.
 */
public class RecentsAdapter extends CursorAdapter {

	/**
	 * Source of the cursor and the target of the bookkeeping calls made when a row is clicked.
	 */
	private RecentsManager _recentsManager;
	/**
	 * Constructor context, kept so that click listeners can start calls, messages and activities.
	 */
	private Context _context;
	
	public RecentsAdapter(Context context, RecentsManager recentsManager) {
		// Flag 0 registers no content observer and sets no auto-requery, so data changes only show
		// after refresh().
		super(context, recentsManager.getCursor(), 0/*0 - don't use observer*/);
		_recentsManager = recentsManager;
		_context = context;
	}
	
	/**
	 * Fetches a fresh cursor from the manager and swaps it in with changeCursor, which also closes
	 * the previous cursor.
	 */
	public void refresh() {
		changeCursor(_recentsManager.getCursor());
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Reads the row at the cursor's current position; each bind builds a new item that the
		// listeners below capture as a final local.
		final RecentItem recentItem = RecentsManager.dbCursorToRecentItem(cursor);
		
		TextView firstLineTextView = (TextView) view.findViewById(R.id.first_line);
		TextView repeatedEventsCount = (TextView) view.findViewById(R.id.repeated_events_count);
		final TextView secondLineTextView = (TextView) view.findViewById(R.id.second_line);
		ImageView eventTypeImageView = (ImageView) view.findViewById(R.id.icon);
		TextView eventTimeTextView = (TextView) view.findViewById(R.id.event_time_text);
		TextView notificationCountTextView = (TextView) view.findViewById(R.id.notification_count);
		
		final RecentItem.RecentEventType type = recentItem.getType();
		firstLineTextView.setText(recentItem.getFirstLine());
		// The repeat counter only appears for two or more events. The else branch clears text left
		// over from a recycled row.
		if (recentItem.getRepeatedEventsCount() > 1) {
			repeatedEventsCount.setText(String.format(context.getResources().getString(R.string.recent_repeated_events_count), String.valueOf(recentItem.getRepeatedEventsCount())));
		} else {
			repeatedEventsCount.setText("");
		}
		
		secondLineTextView.setText(recentItem.getSecondLine());
		// Resets any marquee from a recycled row, so that only CHAT and BOARD rows with new events
		// scroll their second line.
		secondLineTextView.setSelected(false);
		secondLineTextView.setEllipsize(TextUtils.TruncateAt.END);	// Must be called AFTER setSelected(false)
		
		eventTimeTextView.setText(DateTimeUtils.formatEventTime(recentItem.getEventTimeStamp()));
		
		// Every listed case replaces the row's click listener, because a recycled view would
		// otherwise keep the handler and captured item of the row it showed before.
		switch(type) {
		case INCOMING_CALL:
			eventTypeImageView.setBackgroundResource(R.drawable.call_in);	
			notificationCountTextView.setVisibility(View.GONE);
			
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					StatsParams statsParams = new StatsParams();
					statsParams.put("From", "Recents");
					Stats.reportStatisticsEvent("Initiate Call", statsParams);
					
					// Incoming and missed calls both report through addReciprocalRecentEvent,
					// while outgoing types use recentItemRepeated.
					_recentsManager.addReciprocalRecentEvent(recentItem);
					IntentsUtil.doCall(_context, recentItem.getCommunicationData());
				}
			});

			break;
		case OUTGOING_CALL:
			eventTypeImageView.setBackgroundResource(R.drawable.call_out);
			notificationCountTextView.setVisibility(View.GONE);
			
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					StatsParams statsParams = new StatsParams();
					statsParams.put("From", "Recents");
					Stats.reportStatisticsEvent("Initiate Call", statsParams);

					// Calling back an outgoing call is recorded with recentItemRepeated, not as a
					// reciprocal event.
					_recentsManager.recentItemRepeated(recentItem);
					IntentsUtil.doCall(_context, recentItem.getCommunicationData());
				}
			});
			break;
		case MISSED_CALL:
			eventTypeImageView.setBackgroundResource(R.drawable.call_in_missed);	
			notificationCountTextView.setVisibility(View.GONE);

			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					StatsParams statsParams = new StatsParams();
					statsParams.put("From", "Recents");
					Stats.reportStatisticsEvent("Initiate Call", statsParams);

					_recentsManager.addReciprocalRecentEvent(recentItem);
					IntentsUtil.doCall(_context, recentItem.getCommunicationData());
				}
			});
			break;
		case INCOMING_SMS:
			eventTypeImageView.setBackgroundResource(R.drawable.text_in);
			notificationCountTextView.setVisibility(View.GONE);
			
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Here the recents bookkeeping runs before the stats report, which is the
					// reverse of the call cases.
					_recentsManager.addReciprocalRecentEvent(recentItem);
					
					StatsParams statsParams = new StatsParams();
					statsParams.put("From", "Recents");
					Stats.reportStatisticsEvent("Send SMS", statsParams);
					
					IntentsUtil.doSendSMS(_context, recentItem.getCommunicationData());
				}
			});

			break;
		case OUTGOING_SMS:
			eventTypeImageView.setBackgroundResource(R.drawable.text_out);
			notificationCountTextView.setVisibility(View.GONE);
			
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					_recentsManager.recentItemRepeated(recentItem);
					
					StatsParams statsParams = new StatsParams();
					statsParams.put("From", "Recents");
					Stats.reportStatisticsEvent("Send SMS", statsParams);
					
					IntentsUtil.doSendSMS(_context, recentItem.getCommunicationData());
				}
			});
			break;
		case GROUP_SMS:
			eventTypeImageView.setBackgroundResource(R.drawable.text_out);
			notificationCountTextView.setVisibility(View.GONE);
			
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					_recentsManager.recentItemRepeated(recentItem);
					
					// The recipient count comes from splitting the communication data on the group
					// separator. For example, three addresses joined by the separator give 3.
					// String.split treats the separator as a regex and drops trailing empty
					// pieces.
					GroupMessageActivity.reportGroupMessageStats(
							GroupMessageActivity.GroupMessageType.TEXT_MESSAGE, -1, 
							recentItem.getCommunicationData().split(GroupMessageAdapter.getPropertySeparator(
									GroupMessageActivity.GroupMessageType.TEXT_MESSAGE)).length, -1, true, "Recents");
					
					// The whole joined recipient string is passed unchanged to the SMS intent.
					IntentsUtil.doSendSMS(_context, recentItem.getCommunicationData());
				}
			});
			break;
			
		case INCOMING_EMAIL:
			eventTypeImageView.setBackgroundResource(R.drawable.email_in);
			notificationCountTextView.setVisibility(View.GONE);

			// Incoming emails have no click action; drop any listener left from a recycled row
			view.setOnClickListener(null);
			break;
		case OUTGOING_EMAIL:
			eventTypeImageView.setBackgroundResource(R.drawable.email_out);
			notificationCountTextView.setVisibility(View.GONE);

			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					_recentsManager.recentItemRepeated(recentItem);
					
					StatsParams statsParams = new StatsParams();
					statsParams.put("From", "Recents");
					
					Stats.reportStatisticsEvent("Send Email", statsParams);
					
					IntentsUtil.doSendMail(_context, recentItem.getCommunicationData());
				}
			});
			break;
		case GROUP_EMAIL:
			eventTypeImageView.setBackgroundResource(R.drawable.email_out);	// There is only one event for group email
			notificationCountTextView.setVisibility(View.GONE);

			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					_recentsManager.recentItemRepeated(recentItem);
					
					GroupMessageActivity.reportGroupMessageStats(
							GroupMessageActivity.GroupMessageType.EMAIL_MESSAGE, -1, 
							recentItem.getCommunicationData().split(GroupMessageAdapter.getPropertySeparator(
									GroupMessageActivity.GroupMessageType.EMAIL_MESSAGE)).length, -1, true, "Recents");
					
					IntentsUtil.doSendMail(_context, recentItem.getCommunicationData());
				}
			});

			break;
		// CHAT and BOARD are the only types that show the new-events badge and scroll the second
		// line; both open BoardActivity with the item's relevant object id.
		case CHAT:
			eventTypeImageView.setBackgroundResource(R.drawable.recents_chat);
			if (recentItem.getNewEventsCount() > 0) {
				notificationCountTextView.setText(String.valueOf(recentItem.getNewEventsCount()));
				notificationCountTextView.setVisibility(View.VISIBLE);
				
				// A row with unread events marquees its second line. Selection must be on for
				// TextView to animate the marquee.
				secondLineTextView.setSelected(true);
				secondLineTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);	// Must be called AFTER setSelected(true)
			} else {
				notificationCountTextView.setVisibility(View.GONE);
			}
			// Sets the count text whether the badge is shown or hidden.
			notificationCountTextView.setText(String.valueOf(recentItem.getNewEventsCount()));
			
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens the item's board as a CHAT board and tags the source as "Recents".
					BoardActivity.start(_context, recentItem.getRelevantObjectId(), Board.BoardType.CHAT, "Recents");
				}
			});			
			break;
		case BOARD:
			eventTypeImageView.setBackgroundResource(R.drawable.recent_board);
			if (recentItem.getNewEventsCount() > 0) {
				notificationCountTextView.setText(String.valueOf(recentItem.getNewEventsCount()));
				notificationCountTextView.setVisibility(View.VISIBLE);
				
				secondLineTextView.setSelected(true);
				secondLineTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);	// Must be called AFTER setSelected(true)
			} else {
				notificationCountTextView.setVisibility(View.GONE);
			}

			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Same as CHAT but opens the board as a RING type.
					BoardActivity.start(_context, recentItem.getRelevantObjectId(), Board.BoardType.RING, "Recents");
				}
			});
			break;
		}		
	}

	/**
	 * Only inflates the row; all content and listeners are set in bindView.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent means the root's layout_ attributes in recent_item are not
		// applied.
		View view = inflater.inflate(R.layout.recent_item, null);

		return view;
	}
}
