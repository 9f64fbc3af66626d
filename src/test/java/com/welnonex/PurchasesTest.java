package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.android.gms.ads.AdListener;
import com.welnonex.backend.BackendServer;
import com.welnonex.library.R;
import com.welnonex.service.AdsManager;
import com.welnonex.ui.activities.GetMoreCoinsActivity;
import com.welnonex.ui.addressbook.InviteFromAddressBookActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * In-app purchases through the billing stand-in (coins, ads removal, purchases left from an earlier
 * run) and when the app asks for an interstitial ad.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

	/**
	 * These SKUs must match the available_products and ads_removal_products metadata that the
	 * users below get from the server.
	 */
	private static final String COINS = "com.welnonex.coins10";
	private static final String NO_ADS = "com.welnonex.inapp.ads30";

	@Rule
	public final AppHost _host = new AppHost();
	private final BackendServer _server = AppHost.server();

	@Before
	public void playStore() {
		// InAppBillingStandIn is driven through static calls, so each test resets it and sets its
		// two products before running.
		InAppBillingStandIn.reset();
		InAppBillingStandIn.setProduct(COINS, "10 coins (Welnonex)", "$1.99", "Ten coins");
		InAppBillingStandIn.setProduct(NO_ADS, "No ads for a month (Welnonex)", "$2.99", "No ads");
	}

	/**
	 * Registers the phone with these metadata fields (name, value, ...) on the server.
	 */
	private long signIn(String phone, String... metadata) {
		// Metadata comes in name/value pairs; an odd count throws on the last name. The phone is
		// given without its country code, and the server stores it with "+1".
		long uid = _server.addUser("+1" + phone, "Dana", "Levi");
		for (int i = 0; i < metadata.length; i += 2) {
			_server.setUserMetadata(uid, metadata[i], metadata[i + 1]);
		}
		_host.signIn(phone, null);
		return uid;
	}

	private long coinsUser(String phone) {
		// Two coins against a ring cost of 5 make the create flow run out of coins and offer more;
		// buying the 10-coin product then gives 12.
		return signIn(phone, "payperringmode", "1", "creditsnumber", "2", "ringify_mail_cost", "5", "ringify_camera_cost", "5",
				"invitation_bonus", "3", "available_products", COINS);
	}

	private long adsUser(String phone) {
		// Ads on, with at least 600 seconds between interstitials.
		return signIn(phone, "show_ads", "1", "show_ads_plan", "1", "ads_key", "ca-app-pub-1/2", "seconds_between_ads", "600",
				"ads_removal_products", NO_ADS);
	}

	/**
	 * Google Play's answer to the purchase that went through, its token made valid on the server.
	 */
	private Intent paid(String sku) throws Exception {
		// The server has to know the token before the app sends it for verification; a result
		// passed on without this is rejected, as the last test shows.
		Intent result = InAppBillingStandIn.takeLastPurchaseResult();
		_server.allowPurchase(sku, new JSONObject(result.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken"));
		return result;
	}

	private Activity drawer(Activity screen, String row) {
		// The home button opens the drawer, and one pump lets it open before a row is tapped.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		_host.pumpOnce();
		AppHost.tap((ListView) screen.findViewById(R.id.left_drawer), row);
		return _host.follow();
	}

	private Activity coinsScreen(Activity lor) {
		// The way to the coins screen: create a ring by email without enough coins, then take "get
		// more" in the dialog that appears.
		AppHost.tap(lor.getWindow().getDecorView(), lor.getString(R.string.create_new_ring_as_lor_entry));
		Activity create = _host.follow();
		((EditText) create.findViewById(R.id.create_ring_email_edit_text)).setText("dana@example.com");
		create.findViewById(R.id.create_ring_send_instructions_button).performClick();
		_host.pumpOnce();
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), create.getString(R.string.dr_no_credit_get_more));
		return _host.follow();
	}

	private void buyCoins(Activity coins) {
		AppHost.tap(coins.getWindow().getDecorView(), coins.getString(R.string.get_more_buy_coins_btn_text));
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10 coins ($1.99)");
	}

	private static String toast() {
		return AppHost.texts(ShadowToast.getLatestToast().getView()).toString();
	}

	/**
	 * How often the app asked the ads SDK for an interstitial.
	 */
	private static long adRequests() {
		// Counts log lines tagged "Welnonex" whose message starts with "Asking for ad", so it
		// depends on that exact log text.
		return ShadowLog.getLogsForTag("Welnonex").stream().filter(log -> log.msg.startsWith("Asking for ad")).count();
	}

	/**
	 * A day passes for the ads throttle: the app reads the wall clock, which a test cannot move, so
	 * its next ad time comes a day closer instead.
	 */
	private static void aDayPasses() {
		AdsManager ads = WelnonexApplication.getApplication().getAdsManager();
		// The field name must match AdsManager's. NEVER is left as it is, because moving it a day
		// earlier would make it a real time.
		long next = ReflectionHelpers.getField(ads, "_nextTimeToShowAd");
		if (next != AdsManager.NEXT_TIME_TO_SHOW_AD_NEVER) {
			// 24 * 60 * 60 * 1000 = 86,400,000 ms.
			ReflectionHelpers.setField(ads, "_nextTimeToShowAd", next - 24 * 60 * 60 * 1000L);
		}
	}

	@Test
	public void coinsAreBoughtWhenARingCostsMoreThanTheUserHas() throws Exception {
		long uid = coinsUser("2025556001");
		Activity coins = coinsScreen(_host.launch());
		_host.waitFor("the coins screen", () -> AppHost.texts(coins).containsAll(Arrays.asList("You have 2 coins",
				"Creating a ring from a photo costs 5 coins", "Earn 3 coins for every friend who joins", "Get 10 coins for $1.99")));
		// The ring's instructions go out only once there are coins, so the outbox must not hold
		// the address yet.
		assertFalse("no instructions without the coins", _server.getOutbox().toString().contains("dana@example.com"));

		InAppBillingStandIn.allowNextPurchase();
		buyCoins(coins);
		_host.answerFromOutside(Activity.RESULT_OK, paid(COINS));
		_host.waitFor("12 coins", () -> AppHost.texts(coins).contains("You have 12 coins"));
		assertEquals(12, _server.getUserState(uid).path("user").path("metadata").path("creditsnumber").asInt());
		// One consumed token: the purchase was finished with Google Play after the server credited
		// it.
		assertEquals(1, InAppBillingStandIn.getConsumedPurchaseTokens().size());

		// Inviting friends by text message is the other way to earn coins.
		AppHost.tap(coins.getWindow().getDecorView(), coins.getString(R.string.get_more_invite_friends_title));
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), coins.getString(R.string.get_more_invite_friends_text_them));
		Activity invite = _host.follow();
		assertTrue(invite instanceof InviteFromAddressBookActivity);
		assertEquals("12", invite.getIntent().getStringExtra("invite_from_ab_coins"));
	}

	@Test
	public void adsAreRemovedFromTheRingListBanner() throws Exception {
		long uid = adsUser("2025556011");
		Activity lor = _host.launch();
		// Before the day passes the throttle allows no ad, and without this the drawer would not
		// ask for one.
		aDayPasses();
		drawer(lor, lor.getString(R.string.me));
		assertEquals(1, adRequests());
		// The stand-in has no ad; here one was shown over Me and the user closed it.
		AdListener ad = ReflectionHelpers.getField(ReflectionHelpers.getField(WelnonexApplication.getApplication().getAdsManager(), "_interstitial"), "_adListener");
		ad.onAdClosed();
		_host.back();

		AppHost.tap(lor.getWindow().getDecorView(), lor.getString(R.string.remove_ads_dialog_title));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("Remove all ads from Welnonex for $2.99?"));
		InAppBillingStandIn.allowNextPurchase();
		AppHost.tap(confirm.findViewById(R.id.left_button_text_view), lor.getString(R.string.remove_ads_dialog_title_remove_button));
		_host.answerFromOutside(Activity.RESULT_OK, paid(NO_ADS));
		_host.waitFor("the purchase finished", () -> InAppBillingStandIn.getConsumedPurchaseTokens().size() == 1);

		long until = _server.getUserState(uid).path("user").path("metadata").path("ads_removed_until").asLong();
		assertTrue(until > System.currentTimeMillis());
		Activity me = drawer(lor, lor.getString(R.string.me));
		String date = new SimpleDateFormat("MMM d, yyyy").format(new Date(until));
		assertTrue(AppHost.texts(me).contains("Ads are off until " + date));
		// Still 1: once ads are removed, opening Me again asks for no ad.
		assertEquals(1, adRequests());
	}

	@Test
	public void aPurchaseLeftFromTheLastRunIsFinishedOnTheNextStart() throws Exception {
		// Google Play holds a purchase the app did not finish before it was closed.
		InAppBillingStandIn.allowNextPurchase();
		// The purchase is made before the user signs in or the app starts, so only the app's
		// start-up check can find it.
		InAppBillingStandIn.newBinder(_host.app).getBuyIntent(3, _host.app.getPackageName(), COINS, "inapp", "0:" + COINS + ":0");
		// Makes the token valid on the server, so the purchase found at start-up is credited and
		// then consumed.
		paid(COINS);
		long uid = coinsUser("2025556021");

		Activity lor = _host.launch();
		_host.waitFor("the purchase finished", () -> InAppBillingStandIn.getConsumedPurchaseTokens().size() == 1);
		// 2 + 10 = 12.
		assertEquals(12, _server.getUserState(uid).path("user").path("metadata").path("creditsnumber").asInt());
		assertTrue(AppHost.texts(drawer(lor, lor.getString(R.string.me))).contains("12 coins"));
	}

	@Test
	public void adsAreAskedForOnlyWhenTheThrottleAllows() {
		adsUser("2025556031");
		Activity lor = _host.launch();
		// Ads start a day after they were turned on.
		assertEquals(0, adRequests());

		aDayPasses();
		drawer(lor, lor.getString(R.string.me));
		assertEquals(1, adRequests());
		// The stand-in had no ad; the next one may come seconds_between_ads later, not on the next screen.
		_host.back();
		assertEquals(1, adRequests());
	}

	@Test
	public void aPurchaseCountsOnlyWhenPlayAndTheServerAcceptIt() throws Exception {
		long uid = coinsUser("2025556041");
		Intent intent = new Intent(_host.app, GetMoreCoinsActivity.class);
		intent.putExtra("opened_from", "Ringify");
		_host.launch();
		Activity coins = _host.start(intent);
		_host.waitFor("the products", () -> AppHost.texts(coins).contains("Get 10 coins for $1.99"));

		// Google Play answers unpaid.
		buyCoins(coins);
		// Without allowNextPurchase the purchase comes back unpaid, and the app shows the failure
		// toast.
		assertTrue(toast().contains(coins.getString(R.string.get_more_buy_failed)));

		// Play lets it through, but the server cannot verify the token: no coins, and the purchase
		// stays with Google Play for the next start.
		InAppBillingStandIn.allowNextPurchase();
		buyCoins(coins);
		// Clears the first failure's toast, so the wait below sees only the toast from this
		// attempt.
		ShadowToast.reset();
		// Not passed through paid(), so the server does not know this token.
		_host.answerFromOutside(Activity.RESULT_OK, InAppBillingStandIn.takeLastPurchaseResult());
		_host.waitFor("the failure", () -> ShadowToast.getLatestToast() != null);
		assertTrue(toast().contains(coins.getString(R.string.get_more_buy_failed)));
		assertTrue(AppHost.texts(coins).contains("You have 2 coins"));
		assertEquals(2, _server.getUserState(uid).path("user").path("metadata").path("creditsnumber").asInt());
		assertTrue(InAppBillingStandIn.getConsumedPurchaseTokens().isEmpty());
	}
}
