/*
 * An abstract Android form row that binds one EditText to a Property. It inflates a layout into a
 * parent ViewGroup and keeps its own copy of the property. setContent picks the keyboard type from
 * the type code, turns on multiline for some groups, preloads any value and wires a delete button.
 * A text watcher keeps _isChanged current as the user types. getProperty writes the text back into
 * that copy, and checkValidation turns bad email or phone input red and shows a dialog.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnonex.communication.pojos.Property;
import com.welnonex.library.R;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;

public abstract 	class 	EditablePropertyView {
	
	protected final static String	STRING			=	"string";
	
	protected static String			ARRAY			=	"array";
	
	public static int				PROPERTY_VIEW_KEY  	  	 	= 	10;
	
	/**
	 * Pass this as the position to append the row at the end of root instead of inserting it at an
	 * index.
	 */
	public static int         		POSITION_DONT_CARE          =  -1;
	
	protected Property				_property				=	null;				
	
	protected View					_contentView			=	null;
	
	protected ViewGroup				_root					=	null;
	
	protected EditText				_text					=	null;
	
	/**
	 * Set by the text watcher on each edit. It is true when the text differs from the property's
	 * value, or when that value is null and the text is not empty.
	 */
	protected boolean				_isChanged				=	false;
	
	/**
	 * Built on the constructing thread, so posted runnables run there on a later pass of its
	 * message queue.
	 */
	private Handler					_handler				=	new Handler();
	
	private int 					_edittextPadding,
									_multilinePadding ;
	
	/**
	 * Copies type and value into a new Property, so getProperty later writes into that copy and
	 * not into savedProperty. If savedProperty or root is null, nothing is inflated and setContent
	 * binds nothing.
	 */
	public EditablePropertyView(Property savedProperty, Context context , ViewGroup root, int resId, int editTextRes, int buttonRes, int position) {
		if( savedProperty == null || context == null || root == null ) {
			
		} else {
			_root			=	root;
			
			_contentView	=	LayoutInflater.from(context).inflate(resId, null);
			
			if( position != POSITION_DONT_CARE ) {
				_root.addView(_contentView,position);
			} else {
				_root.addView(_contentView);
			}
			_property = new Property();
			_property.type = String.copyValueOf( savedProperty.type.toCharArray() );
			_property.value = String.copyValueOf( savedProperty.value.toCharArray() );
			_property.id	= savedProperty.id;
		}
		
		_edittextPadding 			= 	(int) context.getResources().getDimension(R.dimen.default_edit_text_left_padding); 
		_multilinePadding			=	(int) context.getResources().getDimension(R.dimen.edit_contact_multi_line_input_top_button_padding);
		
		// Must run after _property and _contentView are set, because setContent reads both.
		setContent(editTextRes,buttonRes);
	}
	
	
	/**
	 * Starts from an empty property with value null and id 0, so any non-empty text counts as a
	 * change.
	 */
	public EditablePropertyView(String propertyTypeId, Context context, ViewGroup root, int resId, int editTextRes, int buttonRes, boolean setFocus, int position) {
		_property	=	new Property();
		_property.type	=	propertyTypeId;
		_property.value	=	null;
		_property.id	=	0;
		_edittextPadding			= 	(int) context.getResources().getDimension(R.dimen.default_edit_text_left_padding); 
		_multilinePadding			=	(int) context.getResources().getDimension(R.dimen.edit_contact_multi_line_input_top_button_padding);
		if(context == null || root == null ) {
			
		} else {
			_root			=	root;
			
			_contentView	=	LayoutInflater.from(context).inflate(resId, null);
			
			if( position != POSITION_DONT_CARE) {
				_root.addView(_contentView,position );	
			} else {
				_root.addView(_contentView);
			}
		}
				
		setContent(editTextRes,buttonRes);
		
		// Comes after setContent because _text is only found there.
		if( setFocus ) {
			setFocus();
		}
		
	}
	
	/**
	 * The focus request is posted so it runs after the current work, such as the constructor, has
	 * finished.
	 */
	void setFocus() {
		if( _text != null ) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					_text.requestFocus();					
				}
			});
		}		
	}
	
	private void setContent(int editTextRes, int buttonRes) {
		if( _property == null || _contentView == null) {
			
		} else {
			// The group is the first character of the type code; for example "81010" gives group
			// "8".
			String 	group	=	String.valueOf(_property.type.charAt(0));			
			
			_text	=	(EditText) _contentView.findViewById(editTextRes);
			
			setInputType(_text, _property.type);
					
			
			_text.addTextChangedListener(new 	TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any edit clears the red colour that checkValidation may have set.
					_text.setTextColor(Color.BLACK);
					// For example, with value "abc", typing "abd" sets the flag and changing it
					// back to "abc" clears it again.
					if(( _property.value != null && ! _property.value.equals(s.toString()) ) 
							||
							( 	_property.value == null && _text.getText() != null && !_text.getText().toString().equals("") )
					
						) {
						_isChanged	=	true;
					} else {
						_isChanged	=	false;
					}
				} 
				
			});
			
			// Groups "8" and "5" become multiline, with top gravity and extra top and bottom
			// padding.
			if( group.equals("8") || group.equals("5") ) {
				_text.setSingleLine(false);
				_text.setPadding(_edittextPadding, _multilinePadding, 0, _multilinePadding );		
				ViewGroup.LayoutParams params = _text.getLayoutParams();
				_text.setGravity( Gravity.TOP );
				_text.setLayoutParams(params);
			} 
			
			// The watcher is already attached, so this fires it, but the text equals the value and
			// _isChanged stays false.
			if( _property.value != null ) {
				_text.setText( _property.value );
			}
			
			setOnDeleteListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// After deletion, _text is null, so getProperty returns null and
					// checkValidation passes. The row is also hidden and detached from root.
					_property.value	=	null;
					_text			=	null;
					_contentView.setVisibility(View.GONE);
					_root.removeView(_contentView);
				}}, 
				buttonRes
			);
		}
	}
	
	/**
	 * Reads characters 3 and 4 of the type code, so the code must be at least five characters
	 * long. For example "81010" yields "10", matches none of the codes, and then hits the exact
	 * "81010" check for plain text.
	 */
	private void setInputType(EditText editText,String prorpertyType) {
		String	type	=	prorpertyType.substring(3, 5);
		
		if( type.equals("13")){
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if(type.equals("20")) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);			
		} else if(type.equals("14")) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);			
		} else if(type.equals("15")) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_CLASS_TEXT);			
		} else if(type.equals("11")) {
			editText.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE | InputType.TYPE_CLASS_DATETIME);			
		} else if(prorpertyType.equals("81010")) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);			
		} else {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT);			
		}
	}
	
	abstract protected void setPropertyTypeContent();
	
	/**
	 * A buttonRes of 0 or a null listener leaves the row without a delete action.
	 */
	protected void setOnDeleteListener(OnClickListener listener, int buttonRes) {
		if( listener == null || buttonRes == 0) {
			
		} else {
			ImageView button	=	(ImageView) _contentView.findViewById(buttonRes);
			button.setOnClickListener(listener);
		}		
	}
	
	public View getView() {
		return _contentView;
	}
	
	/**
	 * Returns null when the text is empty or the row was deleted. Otherwise it stores the text in
	 * the same _property object on each call and returns it.
	 */
	public Property getProperty() {
		if( _text == null || _text.getText() == null || _text.getText().length() == 0 ) {
			return null;
		}
		
		_property.value = _text.getText().toString();
		return _property;
	}
	
	public String getPropertyType() {
		return _property.type;
	}
	
	public boolean isChanged() {
		return _isChanged;
	}
	
	/**
	 * Null or empty input fails before Android's email pattern is tried.
	 */
	protected boolean isMailValid(String mail) {
		if( mail != null && !mail.equals("") ) {
			return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
		}
		return false;
	}
	
	/**
	 * Null or empty input fails before Android's phone pattern is tried.
	 */
	protected boolean isPhoneValid(String phone) {
		if( phone != null && !phone.equals("") ) {
			return Patterns.PHONE.matcher(phone).matches();
		}
		return false;
	}
	
	/**
	 * Shows a dark-themed notice with a single OK button that dismisses it.
	 */
	protected void showValidationDilog(int dialogHeader, int dialogMessage ) {
		final Resources	resources					=	_contentView.getResources();
		final NotificationDialog notificationDialog = new NotificationDialog(
				_contentView.getContext(),
				0,
				resources.getString(dialogHeader),
				resources.getString(dialogMessage),
				resources.getString(R.string.ok),
				DialogTheme.DARK
				);
        notificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {

			@Override
			public void onButtonClick() {
				notificationDialog.dismiss();
			}
		});
        notificationDialog.show();
	}
	
	/**
	 * A filled field in group 3 must be an email address and one in group 2 a phone number; empty
	 * fields pass.
	 */
	public boolean checkValidation() {
		// For example, a group "3" row holding "abc" fails the email pattern after trimming. The
		// text turns red, the dialog opens and false is returned.
		boolean retValue = true;
		
		if( _text != null && _text.getText() != null && !_text.getText().toString().equals("") ) { 			
			if( String.valueOf(_property.type.charAt(0)).equals("3") && !isMailValid(_text.getText().toString().trim())) {
				retValue	=	false;
				_text.setTextColor(Color.RED);
				showValidationDilog(R.string.wrong_email_address_title, R.string.wrong_email_addressr_msg);				
			} else if( String.valueOf(_property.type.charAt(0)).equals("2") && !isPhoneValid(_text.getText().toString().trim())) {
				retValue	=	false;
				_text.setTextColor(Color.RED);				
				showValidationDilog(R.string.wrong_number_title, R.string.wrong_number_msg);
			}
		}
		return retValue;
	}
}
