/*
 * Shows the signed-in user's profile screen: credit, ad-suspension end date, phone, names and a
 * list of email addresses that can be verified. When the base class calls onServiceReady, the
 * views are filled from the service's current user, and a request for USER changes refills them on
 * the UI thread when data arrives. A verify tap on an email row reaches onVerify, which forwards
 * to the listener set in onCreate, and that listener runs runVerifyEmail. runVerifyEmail validates
 * the address, shows the progress dialog held in a field, calls the service, and its callbacks
 * close that dialog before showing a success or error dialog.
 */
package com.welnonex.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.getuserdetails.UserEmail;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.activities.me.EditMeActivity;
import com.welnonex.ui.activities.me.IOnVerifyClickListener;
import com.welnonex.ui.components.UserEmailView;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.OnVerifyEmailListener;
import com.welnonex.utils.PhoneUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MeActivity extends BaseSherlockActivity implements OnVerifyEmailListener{
	
	/**
	 * Created on the UI thread when a verification request starts and closed by whichever service
	 * callback answers; null until the first request.
	 */
	private ProgressDialog _progressDialog;
	/**
	 * Set in onCreate to call runVerifyEmail, so replacing it through setOnVerifyClickListener
	 * changes what a verify tap does.
	 */
	private IOnVerifyClickListener _onVerifyClickListener;
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// The theme has to be applied before super.onCreate and inflation so the layout picks it
    	// up.
    	this.setTheme(R.style.WelnonexTheme);
        super.onCreate(savedInstanceState);
        setContentViewWithNavigationDrawer(R.layout.me_layout);
        // Views are not filled here; they are filled in onServiceReady, which needs the service to
        // be available.
        connectToService();
        getSupportActionBar().setTitle(R.string.me);
        setOnVerifyClickListener(new IOnVerifyClickListener() {
			@Override
			public void onVerify(String email) {
				runVerifyEmail(email);
			}
		});
    }
	
	/**
	 * Set the user data content
	 */
	private void setUserContent ()
	{
		User user = getWelnonexService().getCurrentUser();
		
		// Building the profile and email views is wrapped so a failure only logs a warning and the
		// credit text below is still set.
		try
		{
			List<UserEmail> emails = user.getEmails();
			setContentView(user, emails);
		}
		catch(Exception e)
		{
			Logger.w(e, "Failed on set user emails content");
		}
		TextView coinsNumTextView = (TextView)findViewById(R.id.me_coins_num);
		// The resource string is used as a format pattern with the user's credit as its argument.
		coinsNumTextView.setText(String.format(getResources().getString(R.string.me_coins_title_text), user.credit()));
	}
	
	private void setContentView(User user, List<UserEmail> emails)
	{
		// 8 is View.GONE and 0 is View.VISIBLE; the get-more button is hidden here even when
		// charging is on, though it still receives a click listener in that case.
		findViewById(R.id.me_get_more_btn).setVisibility(8);
		if (user.withCharging())
		{
			findViewById(R.id.me_coins_text_view).setVisibility(0);
        	findViewById(R.id.top_coins_layout).setVisibility(0);
			findViewById(R.id.me_get_more_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MeActivity.this, GetMoreCoinsActivity.class);
					intent.putExtra("opened_from", "Me");
					MeActivity.this.startActivity(intent);
				}
			});
		}
		else
		{
			findViewById(R.id.me_coins_text_view).setVisibility(8);
        	findViewById(R.id.top_coins_layout).setVisibility(8);
		}
		if (user.adsSuspended())
		{
			TextView adsDisabled = (TextView)findViewById(R.id.me_ads_disabled);
    		adsDisabled.setVisibility(View.VISIBLE);
    		// Formats as abbreviated month, day and four-digit year in the default locale;
    		// getAdsRemovedUntil is passed to Date(long), so it is read as epoch milliseconds.
    		SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy");
    		String formattedDate = df.format(new Date(user.getAdsRemovedUntil()));
    		adsDisabled.setText(String.format(getResources().getString(R.string.me_ads_disabled_text), formattedDate));
		}
		else
		{
			// The label is briefly made visible and then hidden, so it ends up GONE when ads are
			// not suspended.
			TextView adsDisabled = (TextView)findViewById(R.id.me_ads_disabled);
    		adsDisabled.setVisibility(View.VISIBLE);
    		adsDisabled = (TextView)findViewById(R.id.me_ads_disabled);
    		adsDisabled.setVisibility(View.GONE);
		}
		
		//Init edit button
		Button edit = (Button) findViewById(R.id.editMeButton);
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, EditMeActivity.class);
				MeActivity.this.startActivity(intent);
			}
		});
		
		// Phone, first name and last name each have their own try block, so one failing field does
		// not stop the others from being filled.
		try
		{
			TextView phone = (TextView) findViewById (R.id.userPhoneText);
			phone.setText(PhoneUtil.formatInternationalNumber(user.phoneNumber));
		}
		catch(Exception e)
		{
			Logger.w(e, "Failed on initialization of phone text view");
		}
		
		try
		{
			TextView fName = (TextView) findViewById (R.id.userFirstNameText);
			fName.setText(user.firstName);
		}
		catch(Exception e)
		{
			Logger.w(e, "Failed on initialization of first name text view");
		}
		
		try
		{
			TextView lName = (TextView) findViewById (R.id.userLastNameText);
			lName.setText(user.lastName);
		}
		catch(Exception e)
		{
			Logger.w(e, "Failed on initialization of last name text view");
		}
		
		LinearLayout container = (LinearLayout) findViewById(R.id.userEmailContainer);
		
		// setUserContent runs again whenever user changes arrive, so old rows are removed first to
		// avoid duplicate email entries.
		container.removeAllViews();
        
        try
        {
	        for (int i=0; i<emails.size(); i++)
	        {
	        	// true means the row offers a verify action; a verified value of "true" in any
	        	// letter case turns it off. A null verified value throws, and the catch ends the
	        	// loop for all remaining emails.
	        	boolean verify = true;
	        	
	        	if(emails.get(i).verified.equalsIgnoreCase("true"))
	        		verify = false;
	        	
	        	//filter only real emails
	        	if(emails.get(i).addr!=null && !emails.get(i).addr.equals(""))
	        	{
		        	// The activity registers itself as the row's verify listener, so taps come
		        	// back through onVerify.
		        	new UserEmailView(this, container, verify, emails.get(i).addr).setOnVerifyEmailListener(this);

		        	// Dividers go between entries by list index: with three emails, dividers
		        	// follow indexes 0 and 1 but not 2.
		        	if(i<emails.size()-1)
		        		container.addView(addDivider());
	        	}
	        }
            
        }
        catch(Exception e)
        {
        	Logger.w(e, "Failed on adding email views");
        }
        
        
	}
	
	private View addDivider()
	{
		View dividerView = new View(this);
		// Weight 1 with MATCH_PARENT in both directions; the thin grey drawable supplies the
		// visible line.
		dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.MATCH_PARENT , 1f));
		dividerView.setBackgroundResource(R.drawable.grey_line_thin);
		return dividerView;
	}
	
	@Override
	public void onVerify(String email) {
		// With no listener set, verify taps are ignored.
		if(_onVerifyClickListener != null){
			_onVerifyClickListener.onVerify(email);
		}
	}
	
	
	public void setOnVerifyClickListener(
			IOnVerifyClickListener onVerifyClickListener) {
		this._onVerifyClickListener = onVerifyClickListener;
	}
	
	@Override
	protected void onServiceReady ()
	{
		// Fills the screen right away from the service's cached user, then asks for USER changes
		// only.
		setUserContent();
		getWelnonexService().sendGetAllChangesRequest(new IOnDataObjectReady() {
			
			@Override
			public void onErrorResponse(ErrorData errorType) {
				// Errors are only logged; the screen keeps the content already shown.
				Logger.e(errorType);				
			}
			
			@Override
			public void onDataObjectReady(Pojo dataObject) {
				try
				{
					// runOnUiThread makes the refill touch views on the UI thread, whichever
					// thread delivers the callback.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setUserContent();
						}
					});
				}
				catch(Exception e)
				{
					Logger.w(e, "Failed on set user contact");
				}
			}
		},
		new WelnonexService.ChangeType[]{WelnonexService.ChangeType.USER});
	}
	
	/**
	 * An empty string shows the no-email dialog, and a non-empty address that fails isMailValid
	 * after trimming shows the wrong-address dialog. A null email skips both checks. If the
	 * service is not bound, nothing happens.
	 */
	private void runVerifyEmail(String email)
	{
		// Validate email
		if(email != null && email.length() == 0)
		{
			final NotificationDialog mailErroErrorNotificationDialog = new NotificationDialog(this,
					0 , 
					getString(R.string.no_email_address_title), 
					getString(R.string.no_email_address_msg), 
					getString(R.string.ok), DialogTheme.DARK);
			mailErroErrorNotificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {

				@Override
				public void onButtonClick() {
					mailErroErrorNotificationDialog.dismiss();
				}
			});
			mailErroErrorNotificationDialog.show();
		}
		else if(email != null && !isMailValid(email.trim()))
		{
			final NotificationDialog mailErroErrorNotificationDialog = new NotificationDialog(this,
					0 , 
					getString(R.string.wrong_email_address_title), 
					getString(R.string.wrong_email_addressr_msg), 
					getString(R.string.ok), DialogTheme.DARK);
			mailErroErrorNotificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {

				@Override
				public void onButtonClick() {
					mailErroErrorNotificationDialog.dismiss();
				}
			});
			mailErroErrorNotificationDialog.show();
		}
		else if(isBoundToWelnonexService())// Email is valid
		{
			// The dialog can be cancelled with back but not by touching outside it; cancelling
			// does not stop the request.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					_progressDialog = ProgressDialog.show(MeActivity.this,
							getString(R.string.sending_verification_email),
							getString(R.string.please_wait),
							true);
					_progressDialog.setCancelable(true);
					_progressDialog.setCanceledOnTouchOutside(false);				
				}
			});
			// The untrimmed email is sent; trimming was only used for validation.
			getWelnonexService().verifyUserEmail(email, new IOnDataObjectReady() {
				
				@Override
				public void onErrorResponse(final    ErrorData errorData) {
					//run on ui thread for access UI components
					runOnUiThread(new Runnable() {
						
						// A connection error while the network is unavailable shows the
						// no-internet dialog. Any other error, a null errorData or a null error
						// code gets the default error dialog, as does any exception thrown while
						// building a dialog.
						@Override
						public void run() {
							//close progress dialog
							if(_progressDialog != null && _progressDialog.isShowing())
								_progressDialog.cancel();
							
							//show error to user
							try
							{
								if(errorData != null 
										&& errorData.getErrorCode() != null)
								{
									if(errorData.isConnectionError())
									{
										if(!isNetworkAvailable())
										{
											final NotificationDialog  notificationDialog =
													new NotificationDialog(MeActivity.this,
													0, 
													getString(R.string.no_internet_connection_title), 
													getString(R.string.no_internet_connection_msg), 
													getString(R.string.close), DialogTheme.DARK);
											notificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {

												@Override
												public void onButtonClick() {
													notificationDialog.dismiss();
												}
											});
											notificationDialog.show();
										}
										else
											showDefaultErrorDialog(); 
									}
									else
										showDefaultErrorDialog();
								}
								else
								{
									showDefaultErrorDialog();
								}
								
							}
							catch (Exception e) {
								showDefaultErrorDialog();
								Logger.w(e, "Failed on show error dialog ");
							}
						}
					});
				
				}
				
				@Override
				public void onDataObjectReady(Pojo dataObject) {
					// On success, show success dialog 
					runOnUiThread(new Runnable() {
						
						// On success the progress dialog is dismissed and a light-themed message
						// about the verification email is shown.
						@Override
						public void run() {
							//close progress dialog
							if(_progressDialog != null &&  _progressDialog.isShowing())
								_progressDialog.dismiss();
							
							final NotificationDialog messageDialog = new NotificationDialog(MeActivity.this,
									0, 
									getString(R.string.verify_email_title), 
									getString(R.string.verify_email_msg), 
									getString(R.string.close), DialogTheme.LIGHT);
							messageDialog.setOnButtonClickListener(new IOnButtonClickListener() {
								
								@Override
								public void onButtonClick() {
									
									messageDialog.dismiss();
								}
							});
							messageDialog.show();
						}
						
					});
				
				
				}
			});
		}
    }
	
	@Override
	protected void onResume() {
		 // Reported before super.onResume on every resume, not only when the activity is first
		 // created.
		 Stats.reportStatisticsEvent("Me", null);
		 super.onResume();
	}
}
