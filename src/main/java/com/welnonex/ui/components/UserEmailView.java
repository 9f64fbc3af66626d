/*
 * Inflates a row showing one email address and adds it to the given container. When verification
 * is needed, the address shows in red and a verify button passes it to the listener set through
 * setOnVerifyEmailListener.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.utils.OnVerifyEmailListener;

public class UserEmailView {
	
	private View _contentView = null;
	private boolean _isNeedVerify = false;
	private OnVerifyEmailListener _listener = null;
	
	public UserEmailView(Context context, ViewGroup container, boolean isNeedVerify, final String value) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null root drops the layout's root params, so params with the list-item
		// height and weight 1 are set before the row is added.
		_contentView = inflater.inflate(R.layout.user_email_view, null);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				(int)context.getResources().getDimension(R.dimen.view_me_list_item_height),
				1f);
	
		_contentView.setLayoutParams(param);
		container.addView(_contentView);
		_isNeedVerify = isNeedVerify;
		setContent(value);
	}
	
	private void setContent(final String value) {
		TextView email = (TextView) _contentView.findViewById(R.id.userEmailText);
		email.setText(value);
		
		if (_isNeedVerify) {
			Button verify = (Button) _contentView.findViewById(R.id.userVerifyEmailButton);
			_contentView.findViewById(R.id.userVerifyEmailContainer).setVisibility(View.VISIBLE);
			email.setTextColor(Color.RED);
			
			// The listener is read at click time, so it may be set after construction. With none
			// set, a click does nothing.
			verify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_listener != null) {
						_listener.onVerify(value);
					}
				}
			});
		}
	}
	
	public void setOnVerifyEmailListener(OnVerifyEmailListener listener) {
		_listener = listener;
	}
	
	public boolean isNeedVerify() {
		return _isNeedVerify;
	}
}
