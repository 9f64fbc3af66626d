/*
 * Wraps the Play in-app billing v3 service. On start it parses comma-separated product ids and
 * binds a temporary connection. A background task then fetches product details, split into coin
 * and ad-removal products, plus owned purchases, and unbinds. A separate long-lived connection,
 * opened by bind(), supplies _service for buy intents and direct consumption. Each purchase in
 * _purchased is first credited through the app service's handlePurchasedCredit. Only after that
 * succeeds is it consumed with Google and removed from the list.
 */
package com.welnonex.charging;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.vending.billing.IInAppBillingService;
import com.welnonex.WelnonexApplication;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;
import com.welnonex.service.WelnonexBackgroundTask;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.components.WelnonexToast;
import com.welnonex.ui.components.Spinner;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.utils.WhenDoneListener;

import java.util.ArrayList;

/**
 * One instance holds the billing state that the methods below share.
 */
public class ChargingManager {
	/**
	 * Trimmed coin product ids; after initializeOnAppStart this is never null, only possibly
	 * empty.
	 */
	String[] _availableCoinsProducts;
	String[] _availableAdsProducts;
	/**
	 * Null until the first successful product fetch, and replaced as a whole on each success.
	 */
	ArrayList<WelnonexProduct> _coinsProducts;
	ArrayList<WelnonexProduct> _adsRemovalProducts = null;
	/**
	 * Purchases not yet consumed: getPurchases replaces the list, registerPurchase appends to it,
	 * and a successful consumption removes from it.
	 */
	ArrayList<Purchase> _purchased = new ArrayList<Purchase>();
	
	/**
	 * Set only by _serviceConn. It is null before bind() connects and after a disconnect, and
	 * doBuy and the public consumePurchase both use it.
	 */
	IInAppBillingService _service;
	
	/**
	 * The buy flow's result reaches the activity's onActivityResult under this request code;
	 * registerPurchase reads that result intent.
	 */
	public static final int BUY_INTENT_RESULT = 1001;
	
	ServiceConnection _serviceConnectionForInitialization;
	ServiceConnection _serviceConnectionForPastPurchaes;
	String _packageName;
	/**
	 * True when no products are configured or the product fetch succeeded, and false after a
	 * failed fetch, so consumePastPurchases retries initialization.
	 */
	boolean _initalized;
	
	ServiceConnection _serviceConn = new ServiceConnection() {
		   @Override
		   public void onServiceDisconnected(ComponentName name) {
			   _service = null;
		   }

		   @Override
		   public void onServiceConnected(ComponentName name, 
		      IBinder service) {
			   _service = IInAppBillingService.Stub.asInterface(service);
			   Logger.log(LogLevel.DEBUG, "Connected to IAB service");
		   }
		};
		
	/**
	 * Counts only coin products; ad-removal products do not make this true.
	 */
	public boolean hasProducts(){
		return _coinsProducts !=null && _coinsProducts.size() > 0;
	}
	
	public synchronized void initializeOnAppStart(final Context context, String availableCoinsProducts, String availableAdsProducts){
		_packageName = context.getPackageName();
		
		boolean anyProduct = false;
		// A null list means the user data has no products yet, and an empty one is logged as a
		// server error; both become empty arrays so the loops in getProducts still run.
		if(availableCoinsProducts == null){
			Logger.log(LogLevel.INFO, "No available products (yet?)");
			_availableCoinsProducts = new String[0];//just so it won't be "null"
		}
		else if(availableCoinsProducts.trim().length() == 0){
			Logger.log(LogLevel.ERROR, "Server sent an empty string for available products!");
			_availableCoinsProducts = new String[0];//just so it won't be "null"			
		}
		else{
			// e.g. "c1, c2" gives "c1" and " c2"; getProducts trims the spaces.
			_availableCoinsProducts = availableCoinsProducts.split(",");
			anyProduct = true;
		}

		if(availableAdsProducts != null && availableAdsProducts.trim().length() > 0){
			_availableAdsProducts = availableAdsProducts.split(",");
			anyProduct = true;
		}
		else{
			_availableAdsProducts = new String[0];//just so it won't be "null"			
		}
		
		// With nothing to query, initialization finishes at once without binding to the billing
		// service.
		if(!anyProduct){
			_initalized = true;
			return;
		}
		
		   _serviceConnectionForInitialization = new ServiceConnection() {
			   @Override
			   public void onServiceDisconnected(ComponentName name) {
			   }
			   @Override
			   public void onServiceConnected(ComponentName name, 
			      IBinder service) {
				   final IInAppBillingService serviceForInitialization = IInAppBillingService.Stub.asInterface(service);
				   
				   Logger.log(LogLevel.DEBUG, "Connected to IAB service");
				   
				   // Billing calls are blocking remote calls and onServiceConnected runs on the
				   // main thread, so the fetch runs on a background task.
				   new WelnonexBackgroundTask(new Runnable() {
					
					@Override
					public void run() {
						Boolean success = getProducts(serviceForInitialization);
						getPurchases(serviceForInitialization);

						// Reflects only the product fetch; a failed purchase query still counts as
						// initialized.
						_initalized = success;
						
						//Try and make it unbind itself at the end.
				       try {
				   		// The temporary connection is released after use, and clearing the field
				   		// stops a second unbind.
				   		if(_serviceConnectionForInitialization != null && context != null){
				        	context.unbindService(_serviceConnectionForInitialization);
				        	_serviceConnectionForInitialization  = null;
				       	}
				       } catch (Exception e) {
				        	Logger.e(e, "Failed to unbind from IAB service");
				       }

					}
				}, "getProductsAndPurchases").start();
					
			   }
			};
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limits the bind intent to the Play Store package, since recent Android versions reject
		// implicit service binding.
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, _serviceConnectionForInitialization, Context.BIND_AUTO_CREATE);
	}
	
	private synchronized void getPurchases(IInAppBillingService service){
		   try{
			   Logger.log(LogLevel.DEBUG, "Getting purchases");
			   // Replaced before the query, so a failure or a non-zero response leaves an empty
			   // list rather than stale entries.
			   _purchased = new ArrayList<Purchase>(); //start fresh.
			   // API version 3, type "inapp", null continuation token, which asks for the first
			   // page of owned items.
			   Bundle ownedItems = service.getPurchases(3, _packageName, "inapp", null);
			   int response = ownedItems.getInt("RESPONSE_CODE");
			   if (response == 0) {
			      ArrayList<String> ownedSkus =
			         ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			      ArrayList<String>  purchaseDataList =
			         ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			      ArrayList<String>  signatureList =
			         ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
			      String continuationToken =
			         ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			       
			      // The returned lists are parallel, so index i in each one describes the same
			      // purchase.
			      for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						String sku = ownedSkus.get(i);
			    	  
						Logger.log(LogLevel.INFO, "Existing Purchase ("+ sku +")" + purchaseData);

			    	  _purchased.add( Purchase.parse(purchaseData));
			    	  
			    	  
			      }
			   }
		   }
		   catch(Exception e){
			   Logger.e(e, "Failed to get purchases");
		   }
	
	}
	
	private synchronized boolean getProducts(IInAppBillingService service) {
		boolean success = false;

		ArrayList<String> skuList = new ArrayList<String>();
		// Both product kinds go into one query, and each id is trimmed of spaces left by the comma
		// split.
		for (String productKey : _availableCoinsProducts) {
			skuList.add(productKey.trim());
			Logger.log(LogLevel.DEBUG, "adding " + productKey.trim());
		}
		for (String productKey : _availableAdsProducts) {
			skuList.add(productKey.trim());
			Logger.log(LogLevel.DEBUG, "adding " + productKey.trim());
		}
		
		Bundle querySkus = new Bundle();			
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			Logger.log(LogLevel.DEBUG, "Bringing products");
			Bundle skuDetails = service.getSkuDetails(3, _packageName, "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			Logger.log(LogLevel.DEBUG, "Response: " + response);
			// Response code 0 means OK; new lists are built only then, so a failed fetch keeps any
			// earlier lists.
			if (response == 0) {
				_coinsProducts = new ArrayList<WelnonexProduct>(); 
				_adsRemovalProducts = new ArrayList<WelnonexProduct>(); 
			   ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			   Logger.log(LogLevel.DEBUG, "Got " + responseList.size() + " Products");
			   
			   for (String thisResponse : responseList) {
				   WelnonexProduct product =  WelnonexProduct.parse(thisResponse);
				   

				   
				   // Classified by id substring, e.g. "x.inapp.ads.remove" becomes an ad-removal
				   // product and "coins_100" a coin product.
				   if(product.productId.contains("inapp.ads")){
					   _adsRemovalProducts.add(product);
					   Logger.log(LogLevel.INFO, "Ads Product:" + thisResponse);					   
				   }
				   else{
					   _coinsProducts.add(product);					   
					   Logger.log(LogLevel.INFO, "Coins Product:" + thisResponse);					   
				   }
			   }
			   success = true;
			}
			else{
				Logger.log(LogLevel.ERROR, "Failed to bring products, response: " + response );
			}			
		} catch (Exception e) {
			Logger.e(e, "failed to bring products");
		}			

		return success;
	}

	/**
	 * May run on a background tread.
	 * 
	 * @param context
	 */
	public void consumePastPurchases(final Context context, final WelnonexService welnonexService){
		// Runs on a background task. If not yet initialized, it only starts initialization;
		// because that fetch is itself asynchronous, this call consumes nothing and a later call
		// is needed.
		new WelnonexBackgroundTask(new Runnable() {
		
			@Override
			public void run() {

				if(!_initalized){ //should probably instead be a lock... :-/
					// Without a service or a current user, initialization is skipped and nothing
					// else happens on this call.
					User user = null;
					if(welnonexService != null){
						user = welnonexService.getCurrentUser();
					}
					if(user != null){
						ChargingManager.this.initializeOnAppStart(context, user.getAvailableCoinsProducts(), user.getAdsRemovalProducts());
					}
					//else, TODO: maybe try again to ask user in a few minutes
				}
				else if(_purchased.size() > 0){
					Logger.log(LogLevel.INFO, "Found pending purchases - starting to consume them");
					 _serviceConnectionForPastPurchaes = new ServiceConnection() {
						   @Override
						   public void onServiceDisconnected(ComponentName name) {
						   }
						   @Override
						   public void onServiceConnected(ComponentName name, 
						      IBinder service) {
							   final IInAppBillingService serviceForPastPurchase = IInAppBillingService.Stub.asInterface(service);
							   Logger.log(LogLevel.DEBUG, "Connected to IAB service");
							   
							   new WelnonexBackgroundTask(new Runnable() {
								@Override
								public void run() {
									// Iterates over a copy, because each successful consumption
									// removes its entry from _purchased.
									Purchase[] tmpPurchases = _purchased.toArray(new Purchase[0]);
									for(Purchase purchase: tmpPurchases){		
										// Each purchase is passed with a null listener, so its
										// outcome is only logged.
										Logger.log(LogLevel.INFO, "Purchase:" + purchase.toString());
										//Try to consume them with google.
										consumePurchase(welnonexService, purchase, serviceForPastPurchase, null);
										
									}

									  //Try and make it unbind itself at the end.
								       try {
								   		// Unbinds once the consumption calls have been issued; the
								   		// server credit callbacks can still arrive after this
								   		// point.
								   		if(_serviceConnectionForPastPurchaes != null && context != null){
								        	context.unbindService(_serviceConnectionForPastPurchaes);
								        	_serviceConnectionForPastPurchaes  = null;
								       	}
								       } catch (Exception e) {
								        	Logger.e(e, "Failed to unbind from IAB service");
								       }
								}
							   },"consumePastPurchases").start();
								
						   }
						};
						
						Intent serviceIntent =
							      new Intent("com.android.vending.billing.InAppBillingService.BIND");
						serviceIntent.setPackage("com.android.vending");
							  context.bindService(serviceIntent, _serviceConnectionForPastPurchaes, Context.BIND_AUTO_CREATE);
				}
				
	 
			}
		},"ConsumePastPurchases").start();
	}
	
	/**
	 * The connection arrives asynchronously. Until then _service is null, so a buy attempt throws
	 * in doBuy, which catches it and shows the failure toast.
	 */
	public void bind(Context context){
		  Intent serviceIntent =
			      new Intent("com.android.vending.billing.InAppBillingService.BIND");
		  serviceIntent.setPackage("com.android.vending");
			  context.bindService(serviceIntent, _serviceConn, Context.BIND_AUTO_CREATE);
	}

	public void unbind(Context context){

		// Unbinds only while connected; _service keeps its value afterwards.
		if(_serviceConn != null && _service != null){
			context.unbindService(_serviceConn);
		}
	}
	
	//only call this after the products have been fetched and we have some.
	public void selectAndBuy(final Activity context){
		// Purchasing requires at least one coin product; otherwise a toast explains that none are
		// available.
		if(!hasProducts()){
			
			WelnonexToast.show(context, context.getResources().getString(R.string.get_more_buy_coins_btn_text), null, context.getResources().getString(R.string.get_more_buy_no_products) , DialogTheme.DARK);
		 	Logger.log(LogLevel.ERROR, "No products to purchase !");

			return;
		}
			
		// Options are built in list order, so the spinner position indexes _coinsProducts
		// directly.
		String[] options = new String[_coinsProducts.size()];
		for(int i = 0; i<_coinsProducts.size(); i++){
			options[i]  = _coinsProducts.get(i).toString();
		}
		
		 new Spinner(context, context.getResources().getString(R.string.get_more_buy_coins_btn_text), options, null , -1,
		 		new OnItemClickListener() {
		 		    @Override
		 		    public void onItemClick(AdapterView<?> arg0, View arg1,
		 		    		int position, long arg3) {
		 		    	
		 		    	String productId = _coinsProducts.get(position).productId;
		 		    	
		 		    	doBuy(context, productId);
		 		    }
		 		}, null).show();				
	}

	/**
	 * Shared by doBuy for a missing buy intent and for a thrown exception.
	 */
	public static void showChargingFailureToast(Activity context) {
		 WelnonexToast.show(context, context.getResources().getString(R.string.get_more_buy_failed_title), null, context.getResources().getString(R.string.get_more_buy_failed) , DialogTheme.DARK);
	}	
	
	public Purchase registerPurchase(Intent data){
        // A missing RESPONSE_CODE reads as 0; the code is only logged and never checked here.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        
		Logger.log(LogLevel.INFO, "Purchase performed. response code:" + responseCode + " data:" + purchaseData + " signature:" + dataSignature);
		
        Purchase purchase = Purchase.parse(purchaseData);
        
        // Added to the pending list, so a later consumePastPurchases picks it up if it is not
        // consumed directly.
        _purchased.add(purchase);
        
        return purchase;
	}
	
	/**
	 * The app service is credited first. Only when that credit succeeds is the purchase consumed
	 * with Google, so a credit error leaves it in _purchased for a later retry.
	 */
	private void consumePurchase(final WelnonexService welnonexService, final Purchase purchase,  final IInAppBillingService service, final WhenDoneListener listener){
		Logger.log(LogLevel.INFO, "Consuming purchase:" + purchase.toString());

		welnonexService.handlePurchasedCredit(purchase.productId, purchase.token, new IOnDataObjectReady() {
			
			@Override
			public void onErrorResponse(ErrorData errorData) {
				Logger.e(errorData);
				
				if(listener != null)
					listener.whenDone(false);	
			}
			
			@Override
			public void onDataObjectReady(Pojo dataObject) {
				boolean success;
				try {
				   // Success means only that the call returned without throwing; the response code
				   // is logged and the purchase is removed either way.
				   int consumeResponse = service.consumePurchase(3, _packageName, purchase.token);
				     Logger.log(LogLevel.INFO, "Consuming purchase " + purchase  +" with Google .Result=" + consumeResponse);
				     
				    _purchased.remove(purchase);
				    
				    success = true;
				     
				 } catch (Exception e) {
				     Logger.e(e, "Failed to consume " + purchase  +" with Google .");
				     success = false;
				 }
				if(listener != null)
					listener.whenDone(success);
				
			}
		});	
	}
	
	/**
	 * Uses the long-lived connection from bind().
	 */
	public void consumePurchase(final WelnonexService welnonexService, final Purchase purchase,  final WhenDoneListener listener){
		consumePurchase(welnonexService, purchase,_service, listener);
	}

	/**
	 * Developer payload in the form userId:productId:currentTimeMillis, e.g. "42:coins_100:"
	 * followed by the current time in milliseconds.
	 */
	String generateDeveloperData(String productId){
		return WelnonexApplication.getCurrentUserId() + ":" + productId + ":" + System.currentTimeMillis();
	}

	/**
	 * Returns the first coin product, or null when there are none.
	 */
	public WelnonexProduct getSampleProduct(){
		return hasProducts() ? _coinsProducts.get(0):null;
	}
	
	/**
	 * Returns the first ad-removal product, or null if the fetch has not succeeded or found none.
	 */
	public WelnonexProduct getAdsRemovalProduct(){
		return (_adsRemovalProducts != null && _adsRemovalProducts.size() > 0) ? _adsRemovalProducts.get(0):null;
	}	
	
	private void doBuy(final Activity context, final String productId){
	   try {
		   // API version 3 for an "inapp" product, with the generated payload.
		   Bundle  bundle = _service.getBuyIntent(3, _packageName,
				   productId, "inapp",  generateDeveloperData(productId));
		   
		   PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
			   if (pendingIntent != null) {
			     // The three zeros are the flags mask, the flag values and the extra flags.
			     context.startIntentSenderForResult(pendingIntent.getIntentSender(), 
			    	        BUY_INTENT_RESULT, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
			    	        Integer.valueOf(0));
			   }
			   else{
				   showChargingFailureToast(context);
			   }
	     } catch (Exception e) {
	    	 Logger.e(e, "Purchase Failed " + e.getMessage());
	    	 
			showChargingFailureToast(context);
	     }
	}
	
	public void buyAdsRemoval(final Activity context){
		// Buys only the first ad-removal product; otherwise a toast reports that none are
		// available.
		if(_adsRemovalProducts != null && _adsRemovalProducts.size() > 0){
			doBuy(context, _adsRemovalProducts.get(0).productId);	 
		}
		else{	
			WelnonexToast.show(context, context.getResources().getString(R.string.remove_ads_no_products_title), null, context.getResources().getString(R.string.remove_ads_no_products) , DialogTheme.DARK);
		 	Logger.log(LogLevel.ERROR, "No products to purchase !");

			return;
		}			
	}

}
