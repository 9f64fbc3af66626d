/*
 * Builds one editable email row inside a container and tracks whether its text was edited. The
 * delete button always keeps at least one row: on the last row it defers to the last-item
 * listener. Otherwise it removes the row and records the deletion in one of the caller's lists.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;

import java.util.List;

public class EditUserEmailView {
	public View _contentView = null;
	private boolean _isNeedVerify = false;
	private boolean _hasEmailChanged = false;
	private EditText _emailTextView;
	private IOnLastItemDeleteListener _onLastItemDeleteListener;
	/**
	 * Server id of a saved email, or -1 for a row that was never saved.
	 */
	private int _id;

	/**
	 * Constructor for user's mail view
	 * @param context
	 * @param root
	 * @param mailViews
	 * @param deletedIds
	 * @param isNeedVerify
	 * @param email
	 * @param id
	 */
	public EditUserEmailView(final Context context, final ViewGroup root, final List<EditUserEmailView> mailViews,
			final List<Integer> deletedIds, boolean isNeedVerify, String email, int id) {
		_contentView = LayoutInflater.from(context).inflate(R.layout.user_edit_email_view, null);
		root.addView(_contentView);
		_isNeedVerify = isNeedVerify;
		_id = id;
		
		ImageView deleteButton = (ImageView)_contentView.findViewById(R.id.delete_email_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if (root != null) {
						// Counts every child of root, so root is expected to hold only email rows.
						if (root.getChildCount() == 1) {
							if (_onLastItemDeleteListener != null) {
								_onLastItemDeleteListener.onLastItemDelete();
							}
						} else {
							root.removeView(_contentView);
							// A saved email is reported through deletedIds and stays in mailViews;
							// an unsaved row is simply dropped from mailViews.
							if (_id != -1) {
								deletedIds.add(getId());
							} else {
								mailViews.remove(EditUserEmailView.this);
							}
						}
					}
				} catch (Exception e) {
					Logger.w(e, "Failed on remove email view");
				}
			}
		});
		
		_emailTextView = (EditText)_contentView.findViewById(R.id.userEditEmailText);
		// The text is set before the watcher is attached, so the initial email does not count as a
		// change.
		_emailTextView.setText(email);
		_emailTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit sets the flag, even one that restores the original text.
				_hasEmailChanged = true;
				
			}
		});
	}
	
	public boolean isNeedVerify() {
		return _isNeedVerify;
	}
	
	public boolean hasEmailChanged() {
		return _hasEmailChanged;
	}
	
	public int getId() {
		return _id;
	}
	
	public void setOnLastItemDeleteListener(IOnLastItemDeleteListener onLastItemDeleteListener) {
		_onLastItemDeleteListener = onLastItemDeleteListener;
	}
}
