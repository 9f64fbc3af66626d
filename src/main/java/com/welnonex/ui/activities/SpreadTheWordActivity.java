/*
 * Builds a share screen whose buttons either open an in-app web view, open the store link through
 * a view intent, or start InviteFromAddressBookActivity with a message type, the user's credit and
 * a source tag. onCreate sets the theme, lays out the view inside the navigation drawer, starts
 * the service connection and then wires the buttons. The invite buttons read the current user from
 * that service only when tapped. The tweet, like and rate buttons check isNetworkAvailable() first
 * and show the connection error instead of acting. Statistics events are sent on every resume and
 * on each share action.
 */
package com.welnonex.ui.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import com.welnonex.WelnonexApplication;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.ui.addressbook.InviteFromAddressBookActivity;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.ExternalURL;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Screen listing ways to share the app: a tweet, a Facebook like, a store rating and text or email
 * invites from the address book. The Facebook like button is hidden when
 * WelnonexApplication.isContactBox() is true.
 */
public class SpreadTheWordActivity extends BaseSherlockActivity {

    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before any layout is inflated, so every view
        // built below picks it up.
        setTheme(R.style.WelnonexTheme);
        super.onCreate(savedInstanceState);
        setContentViewWithNavigationDrawer(R.layout.spread_layout_new);
        connectToService();

        getSupportActionBar().setTitle(R.string.spread_action_bar_title);

        // This logs a SHA digest of each signing certificate of the "com.welnonex" package for
        // debugging. It does not change what the screen shows.
        dumpSignature();
        initButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again after returning from the web view or the store, so each return
        // counts as a new menu view.
        Stats.reportStatisticsEvent("Spread The Word Menu", null);
    }

    private void initButtons() {
        /** Social sites buttons */
        LinearLayout tweet = (LinearLayout) findViewById(R.id.spread_tweeter_button);
        tweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    StatsParams params = new StatsParams();
                    // Whether the tweet is really sent is not known at this point, so "Sent" is
                    // always recorded as "unknown".
                    params.put("Sent", "unknown");
                    Stats.reportStatisticsEvent("Tweet", params);

                    // The message resource is appended directly to the base URL with no encoding
                    // here, so it must already be in a form that can go into a URL.
                    String url = getResources().getString(R.string.twitter_url) + getResources().getString(R.string.twitter_message);
                    WelnonexWebViewActivity.start(SpreadTheWordActivity.this, url, getResources().getString(R.string.spread_tweet), null);
                } else {
                    showInternetConnectionError();
                }
            }
        });
        LinearLayout spreadPostButton = (LinearLayout) findViewById(R.id.spread_post_button);
        LinearLayout like = (LinearLayout) findViewById(R.id.spread_like_button);

        // In contact-box builds the like row is removed from the layout and gets no listener, so
        // likeFB cannot be reached from this screen.
        if (WelnonexApplication.isContactBox()) {
            like.setVisibility(View.GONE);
        } else {
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        likeFB();
                    } else {
                        showInternetConnectionError();
                    }
                }
            });
        }

        LinearLayout rate = (LinearLayout) findViewById(R.id.spread_rate_button);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    rate(v);
                } else {
                    showInternetConnectionError();
                }
            }
        });

        /** Invite buttons */
        LinearLayout text = (LinearLayout) findViewById(R.id.invite_text_button);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpreadTheWordActivity.this, InviteFromAddressBookActivity.class);
                // The message type is the only difference between the text and email invite
                // buttons; the other two extras are identical.
                intent.putExtra("selecte_group_message_type_key", GroupMessageActivity.GroupMessageType.TEXT_MESSAGE);
                // The user's credit is passed as a decimal string rather than an int. This needs
                // the service to be connected already, otherwise getWelnonexService() may not be
                // ready when the button is tapped.
                intent.putExtra("invite_from_ab_coins", Integer.toString(getWelnonexService().getCurrentUser().credit()));
                // The source tag "spread_the_word" tells the invite screen where it was opened
                // from.
                intent.putExtra("invite_from_ab_from", "spread_the_word");
                startActivity(intent);
            }
        });
        LinearLayout email = (LinearLayout) findViewById(R.id.invite_email_button);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpreadTheWordActivity.this, InviteFromAddressBookActivity.class);
                intent.putExtra("selecte_group_message_type_key", GroupMessageActivity.GroupMessageType.EMAIL_MESSAGE);
                intent.putExtra("invite_from_ab_coins", Integer.toString(getWelnonexService().getCurrentUser().credit()));
                intent.putExtra("invite_from_ab_from", "spread_the_word");
                startActivity(intent);
            }
        });

        LinearLayout inviteFacebookButton = (LinearLayout) findViewById(R.id.invite_facebook_button);
    }

    public void likeFB() {
        Stats.reportStatisticsEvent("Like On Facebook", null);

        // The like page opens in the in-app web view with the localized like title, in the same
        // way as the tweet flow.
        WelnonexWebViewActivity.start(this, ExternalURL.FB_LIKE.getUrl(), getResources().getString(R.string.spread_like), null);
    }

    public void rate(View view) {
        Stats.reportStatisticsEvent("Rate On Appstore", null);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store link comes from the application object and is opened by whichever app handles
        // ACTION_VIEW for that URI.
        intent.setData(Uri.parse(WelnonexApplication.getApplication().getPlayStoreLink()));
        startActivity(intent);
    }

    /**
     * Turns an empty resource string into null, so callers can test for null alone; for example,
     * an empty fb_caption makes getFacebookCaption() return null.
     */
    private String getFacebookString(int id) {
        String out = getResources().getString(id);
        if (out == null || out.length() <= 0) {
            out = null;
        }
        return out;
    }

    private String getFacebookCaption() {
        // Each of the five getters below is a thin wrapper that passes one fixed resource id to
        // getFacebookString.
        return getFacebookString(R.string.fb_caption);
    }

    private String getFacebookLink() {
        return getFacebookString(R.string.fb_link);
    }

    private String getFacebookDesc() {
        return getFacebookString(R.string.fb_desc);
    }

    private String getFacebookImage() {
        return getFacebookString(R.string.fb_image);
    }

    private String getFacebookName() {
        return getFacebookString(R.string.fb_name);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dumpSignature() {
        try {
            // Only packages named exactly "com.welnonex" are looked up; if that package is not
            // installed, NameNotFoundException is caught and nothing is logged.
            PackageInfo info = getPackageManager().getPackageInfo("com.welnonex", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest is created for each signature, so a package signed with several
                // certificates logs one separate hash line per certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps the output and ends it with a line break, so each logged
                // value carries a trailing newline.
                Logger.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

}
