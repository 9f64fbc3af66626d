package com.welnonex.ui.activities.board;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.WelnonexApplication;
import com.welnonex.board.Board;
import com.welnonex.board.Post;
import com.welnonex.board.media.MediaRepository;
import com.welnonex.board.media.item.MediaItem;
import com.welnonex.communication.pojos.EntityUser;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.utils.DateTimeUtils;

/**
 * List adapter for the posts of one board. Each row shows the sender, the image or text, the time
 * and the sending state; the user's own posts sit on the right. A post that failed to send can be
 * sent again or deleted, and a tap on an image opens it in full size.
 */
public class BoardAdapter extends BaseAdapter {

	private Board _board;
	private Context _context;
	private MediaRepository _mediaRepository;
	private LayoutInflater _inflater;
	/**
	 * The service changes the board's posts on its own threads; the list sees a new count only
	 * when it is told of the change, as ListView requires.
	 */
	private int _count;

	public BoardAdapter(Board board, Context context, MediaRepository mediaRepository) {
		_board = board;
		_context = context;
		_mediaRepository = mediaRepository;
		_inflater = LayoutInflater.from(context);
		// The count is taken once here and then only in notifyDataSetChanged.
		_count = board.getPostsCount();
	}

	@Override
	public int getCount() {
		return _count;
	}

	@Override
	public void notifyDataSetChanged() {
		// The count changes only together with the redraw, so ListView never sees a count it was
		// not told of.
		_count = _board.getPostsCount();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return _board.getPostAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when posts are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = _inflater.inflate(R.layout.board_post_item, parent, false);
		}

		// Rows are recycled, so every view below is set on each call.
		final Post post = (Post) getItem(position);
		// The service changes the board's posts on its own threads and then has the list redrawn;
		// a post gone in between comes back as null and its row stays empty until that redraw.
		view.setVisibility(post == null ? View.GONE : View.VISIBLE);
		if (post == null) {
			return view;
		}
		LinearLayout row = (LinearLayout) view.findViewById(R.id.board_post_row);
		View bubble = view.findViewById(R.id.board_post_bubble);
		TextView senderTextView = (TextView) view.findViewById(R.id.board_post_sender);
		ImageView imageView = (ImageView) view.findViewById(R.id.board_post_image);
		TextView imageLoadingTextView = (TextView) view.findViewById(R.id.board_post_image_loading);
		TextView textTextView = (TextView) view.findViewById(R.id.board_post_text);
		TextView timeTextView = (TextView) view.findViewById(R.id.board_post_time);
		TextView statusTextView = (TextView) view.findViewById(R.id.board_post_status);

		EntityUser sender = post.getSender();
		// getCurrentUserId is 0 when no user is registered.
		boolean isMine = sender.userId == WelnonexApplication.getCurrentUserId();
		row.setGravity(isMine ? Gravity.RIGHT : Gravity.LEFT);
		bubble.setBackgroundResource(isMine ? R.drawable.board_post_mine_background : R.drawable.board_post_other_background);

		String senderName = isMine ? _context.getString(R.string.me) : senderName(sender);
		// The system user has an empty name, so its posts show no sender line.
		senderTextView.setText(senderName);
		// A sender with both names null or empty gives an empty name, so the line is hidden.
		senderTextView.setVisibility(senderName.length() > 0 ? View.VISIBLE : View.GONE);

		showMedia(post, imageView, imageLoadingTextView);

		String text = post.getText();
		textTextView.setText(text);
		// A null or empty text hides the text view.
		textTextView.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);

		timeTextView.setText(DateTimeUtils.formatEventTimeWithTimeAlways(postTime(post)));

		Post.PostStatus status = post.getStatus();
		if (status == Post.PostStatus.SENDING) {
			statusTextView.setText(R.string.board_post_sending);
			statusTextView.setVisibility(View.VISIBLE);
		} else if (status == Post.PostStatus.SENDING_MEDIA) {
			statusTextView.setText(R.string.board_post_sending_image);
			statusTextView.setVisibility(View.VISIBLE);
		} else if (status == Post.PostStatus.FAILED) {
			statusTextView.setText(R.string.board_post_failed);
			statusTextView.setVisibility(View.VISIBLE);
		} else {
			// Every other status hides the status line.
			statusTextView.setVisibility(View.GONE);
		}

		// Only a failed post offers the resend or delete choice.
		if (status == Post.PostStatus.FAILED) {
			bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFailedPostChoice(post);
				}
			});
		} else {
			// setOnClickListener makes a view clickable even for a null listener, so that is undone.
			bubble.setOnClickListener(null);
			bubble.setClickable(false);
		}

		return view;
	}

	/**
	 * Shows the thumbnail once it is on the device. Until then hasImage starts its download and a
	 * loading text is shown; when the download ends the board listeners redraw the list.
	 */
	private void showMedia(Post post, ImageView imageView, TextView imageLoadingTextView) {
		if (!post.hasMedia()) {
			imageView.setVisibility(View.GONE);
			// The bitmap is cleared so a recycled row does not show another post's image.
			imageView.setImageBitmap(null);
			imageView.setOnClickListener(null);
			imageLoadingTextView.setVisibility(View.GONE);
			return;
		}

		final MediaItem media = post.getMedia();
		if (_mediaRepository.hasImage(media, MediaRepository.MediaSize.THUMBNAIL)) {
			// The thumbnail is read on the UI thread on every getView.
			imageView.setImageBitmap(_mediaRepository.getImage(media, MediaRepository.MediaSize.THUMBNAIL));
			imageView.setVisibility(View.VISIBLE);
			imageLoadingTextView.setVisibility(View.GONE);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFullImage(media);
				}
			});
		} else {
			imageView.setVisibility(View.GONE);
			// The bitmap and the listener are cleared while loading, so a recycled row shows no
			// old image and opens nothing.
			imageView.setImageBitmap(null);
			imageView.setOnClickListener(null);
			imageLoadingTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the full-size file in the user's image viewer. A downloaded image is stored in both
	 * sizes at once, so the full file is there whenever the thumbnail is.
	 */
	private void openFullImage(MediaItem media) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		viewIntent.setDataAndType(_mediaRepository.uriFor(media), "image/*");
		// Same file-Uri allowance as the camera capture in BoardActivity.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		// An empty builder gives a policy with no checks, so the file Uri can go to the viewer;
		// the policy stays in place for the rest of the process.
		StrictMode.setVmPolicy(builder.build());
		// Called before startActivity, which sends the app to the background.
		Stats.longExternalActivityIsAboutToStart();
		_context.startActivity(viewIntent);
	}

	private void showFailedPostChoice(final Post post) {
		String[] choices = new String[] { _context.getString(R.string.board_post_send_again),
				_context.getString(R.string.board_post_delete) };
		new AlertDialog.Builder(_context)
				.setTitle(R.string.board_post_failed_title)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both calls change the board, whose listener in BoardActivity redraws the list.
						if (which == 0) {
							_board.retryPost(post);
						} else {
							_board.deletePost(post);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private static String senderName(EntityUser sender) {
		// A null first name counts as empty; e.g. first "A" and second "B" give "A B", and first
		// "A" alone gives "A".
		String name = sender.userNameFirst != null ? sender.userNameFirst : "";
		if (sender.userNameSecond != null && sender.userNameSecond.length() > 0) {
			name += " " + sender.userNameSecond;
		}
		return name;
	}

	/**
	 * A post not yet stored by the server carries a placeholder timestamp far in the future (it
	 * keeps the post at the end of the list), so its client time is shown instead.
	 */
	private static long postTime(Post post) {
		// Compared with the device clock: a timestamp later than now counts as the placeholder, so
		// the client time is shown.
		return post.getTimestamp() > System.currentTimeMillis() ? post.getClientTimestamp() : post.getTimestamp();
	}
}
