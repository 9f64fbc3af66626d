/*
 * Shows the ways to earn or buy coins and the user's current credit, and handles the in-app
 * purchase result through the charging manager. onCreate binds the shared ChargingManager, wires
 * four buttons and connects to the service. Once the service is ready, refreshUI fills the texts
 * from the current user and the manager's sample product. A purchase comes back through
 * onActivityResult with request code 1001, where it is registered, consumed behind a modal
 * progress dialog and reported, and then the texts are refreshed. The manager stays bound from
 * onCreate until onDestroy unbinds it.
 */
package com.welnonex.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welnonex.WelnonexApplication;
import com.welnonex.charging.ChargingManager;
import com.welnonex.charging.Purchase;
import com.welnonex.charging.WelnonexProduct;
import com.welnonex.communication.pojos.User;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.ui.addressbook.InviteFromAddressBookActivity;
import com.welnonex.ui.components.Spinner;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.ExternalURL;
import com.welnonex.utils.WhenDoneListener;

public class GetMoreCoinsActivity extends BaseSherlockActivity {
	
	/**
	 * The application-wide charging manager, bound in onCreate and unbound in onDestroy;
	 * onActivityResult uses it to register and consume purchases.
	 */
	private ChargingManager _chargingManager;
	/**
	 * Set when the buy button is pressed and cleared only by a RESULT_OK purchase result, so every
	 * pause in between reports the purchase-screen exit event.
	 */
	private boolean _shouldReportOnPressedBuyCoins = false;
	/**
	 * Shown while a purchase is consumed; null until the first purchase result that yields a
	 * purchase.
	 */
	private ProgressDialog _progressDialog;
	/**
	 * Where the screen was opened from, read from the opened_from extra; stays null when the
	 * intent has no extras, and is sent as the From value on each resume.
	 */
	private String _from = null;
	
	// Methods Region
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_more_layout);
		getSupportActionBar().setTitle(R.string.get_more_coins_screen_title);
		// The user-dependent texts are filled in onServiceReady rather than here, since they read
		// the service's current user.
		connectToService();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_from = (String) extras.getString("opened_from");
		}
		
		_chargingManager = WelnonexApplication.getChargingManager();
		_chargingManager.bind(this);
		
		findViewById(R.id.share_ring).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Stats.reportStatisticsEvent("Get Credits Share Button", null);
				WelnonexWebViewActivity.start(GetMoreCoinsActivity.this, ExternalURL.GET_COINS_SHARE.getUrl(), 
						GetMoreCoinsActivity.this.getString(R.string.get_more_coins_share_explanation_title), null);
			}
		});
		
		findViewById(R.id.invite_friends).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInviteFriendMenu();
			}

		});

		findViewById(R.id.buy_coins).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_shouldReportOnPressedBuyCoins = true;
				WelnonexApplication.getChargingManager().selectAndBuy(GetMoreCoinsActivity.this);
			}
		});

		findViewById(R.id.read_more_link).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WelnonexWebViewActivity.start(GetMoreCoinsActivity.this, ExternalURL.GET_COINS_LEARN_MORE.getUrl(), 
						GetMoreCoinsActivity.this.getString(R.string.get_more_coins_explanation_title), null);				
			}
		});
	}
	
	private void showInviteFriendMenu() {
		Spinner spiner = new Spinner(this, getResources().getString(R.string.get_more_invite_friends_title), 
				new String[]{getResources().getString(R.string.get_more_invite_friends_text_them), 
				getResources().getString(R.string.get_more_invite_friends_email_them)},
				null, -1,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
						// Position 0 is the text option and any other position is the email
						// option; both open the same address-book screen and differ only in the
						// message type.
						if (position == 0) {
							Intent intent = new Intent(GetMoreCoinsActivity.this, InviteFromAddressBookActivity.class);
							intent.putExtra("selecte_group_message_type_key", GroupMessageActivity.GroupMessageType.TEXT_MESSAGE);
							intent.putExtra("invite_from_ab_from", "get_coins");
							// The current credit is sent as a string, e.g. a credit of 25 becomes
							// "25"; this reads the service's current user when the item is tapped.
							intent.putExtra("invite_from_ab_coins", Integer.toString(getWelnonexService().getCurrentUser().credit()));
							startActivity(intent);
						} else {
							Intent intent = new Intent(GetMoreCoinsActivity.this, InviteFromAddressBookActivity.class);
							intent.putExtra("selecte_group_message_type_key", GroupMessageActivity.GroupMessageType.EMAIL_MESSAGE);
							intent.putExtra("invite_from_ab_from", "get_coins");
							intent.putExtra("invite_from_ab_coins", Integer.toString(getWelnonexService().getCurrentUser().credit()));
							startActivity(intent);							
						}
					}
			
		}, null);
		spiner.show();
	}
	
	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		// Runs only after the service is connected, because refreshUI reads the current user from
		// it.
		refreshUI();
	}
	
	@Override
	protected void onResume() {
		// Reported on every resume, including returns from the web views, the invite screens and
		// the purchase flow, with a null From value when no extra was given.
		Stats.reportStatisticsEvent("Get Coins Screen", "From", _from);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (_shouldReportOnPressedBuyCoins) {
			Stats.reportStatisticsEvent("InAppPurchase basck", null);
		}
		super.onPause();
	}
	
	private void refreshUI() {
		// Posted to the UI thread because it is also called from the purchase consume callback,
		// not only from onServiceReady.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				User user = getWelnonexService().getCurrentUser();
				TextView shareExplanationText = (TextView)findViewById(R.id.get_more_coins_share_invitation);
				TextView inviteFriendsExplanationText = (TextView)findViewById(R.id.get_more_coins_friends_invitation);
				TextView buyCoinsExplanationText = (TextView)findViewById(R.id.buy_text_invitation);

				// The same bonus text fills both the share and the invite explanations.
				String getCoinsInvitationText = String.format(getResources().getString(R.string.get_more_explain_btn_text), user.invitationBounus());
				shareExplanationText.setText(getCoinsInvitationText);
				inviteFriendsExplanationText.setText(getCoinsInvitationText);

				WelnonexProduct sampleProduct = WelnonexApplication.getChargingManager().getSampleProduct();
				// Without a sample product from the charging manager, the buy explanation is
				// hidden instead of being formatted with missing values.
				if (sampleProduct != null) {
					buyCoinsExplanationText.setVisibility(View.VISIBLE);
					buyCoinsExplanationText.setText(String.format(getResources().getString(R.string.get_more_buy_coins_explain_btn_text), sampleProduct.getDisplayPrice(), sampleProduct.getDisplayProductName()));
				} else {
					buyCoinsExplanationText.setVisibility(View.GONE);					
				}
				
				TextView creditCoins = (TextView)findViewById(R.id.coins_credit);
				String credit = String.format(getResources().getString(R.string.get_more_credit_text), user.credit());
				creditCoins.setText(credit);
				
				TextView cameraCoinstext = (TextView)findViewById(R.id.camera_coins);
				String cameraCoins = String.format(getResources().getString(R.string.get_more_explain_text), user.ringifyCameraCost());
				cameraCoinstext.setText(cameraCoins);
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		_chargingManager.unbind(this);
		// A dialog still showing when the activity is destroyed is dismissed here so its window
		// does not outlive the activity.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1001 is handled; other results are ignored.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
    			// Clearing the flag stops onPause from reporting an exit once a purchase has come
    			// back with RESULT_OK.
    			_shouldReportOnPressedBuyCoins = false;
                final Purchase purchase = _chargingManager.registerPurchase(data);
                // A null purchase from registerPurchase ends handling here, with no dialog, toast
                // or report.
                if (purchase != null) {
    				_progressDialog = ProgressDialog.show(this, getResources().getString(R.string.get_more_buy_coins_btn_text), getResources().getString(R.string.get_more_buy_processing_text), true);
    				// Non-cancelable, so the dialog stays up until whenDone dismisses it.
    				_progressDialog.setCancelable(false);
                	_chargingManager.consumePurchase(getWelnonexService(), purchase, new WhenDoneListener() {
        				
        				@Override
        				public void whenDone(final boolean success) {
        					if (_progressDialog != null && _progressDialog.isShowing()) {
        						_progressDialog.dismiss();
        					}
        					// Refreshes on both outcomes so the credit and product texts are
        					// redrawn after the consume attempt.
        					refreshUI();
        					
        					// On failure the report and the toast run together on the UI thread;
        					// the success report runs on whatever thread delivered whenDone.
        					if (!success) {
        						runOnUiThread(new Runnable() {
        							
        							@Override
        							public void run() {
                						reportOnPurchase(purchase.getProductId(), false);
        								ChargingManager.showChargingFailureToast(GetMoreCoinsActivity.this);
        							}
        						});
        					
        					} else {
        						reportOnPurchase(purchase.getProductId(), true);
        					}
        				}
        			});
                }
            } else {
                // Any non-OK result, including a cancel, counts as a failed purchase with no
                // package name.
                ChargingManager.showChargingFailureToast(this);
				reportOnPurchase(null, false);
            }
        }
    }
	
	/**
	 * Sends one Get Coins Buy Coins event. The Package parameter is added only when a product id
	 * is given, so after a non-OK result the event carries Purchased=false alone.
	 */
	private void reportOnPurchase(String packageName, boolean purchased) {
		StatsParams params = new StatsParams();
		params.put("Purchased", purchased);
		if (packageName != null) {
			params.put("Package", packageName);
		}
		Stats.reportStatisticsEvent("Get Coins Buy Coins", params);
	}
}
