package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.welnonex.WelnonexApplication;
import com.welnonex.communication.pojos.getuserdetails.UserEmail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends Pojo {

    /** user's Id. */
    public String uid;

    /** user's first name. */
    public String firstName;

    /** user's last name. */
    public String lastName;

    /** user's email address. */
    public String email;

    /** user's phone number. */
    public String phoneNumber;

    /** user's remaining credit */
    public int credit;

    /**
     * show ads? (0 = no, 1 = yes)
     */
    public int showAds;

    /**
     * ads plan
     */
    public int showAdsPlan;

    /**
     * the cost of each camera ringify.
     */
    public int ringifyCameraCost;

    /**
     * the cost of each email ringify.
     */
    public int ringifyEmailCost;

    /**
     * the cost of each manual ringify.
     */
    public int ringifyManuallyCost = 0;

    /**
     * The invitation bonus.
     */
    public int invitationBonus;

    /**
     * The number of invitations done by the user.
     */
    public int invitationsNumber;

    /**
     * device id.
     */
    public String devID;

    /**
     * device token.
     */
    public String devToken;

    /** welnonex payment status; charging applies when its value is 1 */
    public int payPerRingMode;

    /**
     * Comma-separated or not, this string is passed on as received; getAvailableCoinsProducts
     * returns it unchanged.
     */
    public String availableProducts;

    /**
     * time in milliseconds until which ads are removed.
     */
    public long adsRemovedUntil;
    /**
     * ads removal products which may be purchased.
     */
    public String adsRemovalProducts;
    /**
     * secondsBetweenAds to display them with a minimum interval between them.
     */
    public long secondsBetweenAds;
    /**
     * user emails.
     */
    public List<UserEmail> emails;

    /**
     * user signed in or not
     */
    public boolean userSignedIn = false;

    /**
     * Returns the list held by this object, already ordered by id if it was set through setEmails.
     */
    public List<UserEmail> getEmails() {
        return emails;
    }


    public void setCredit(int credit) {
        this.credit = credit;
    }

    /**
     * Sorts the caller's list in place, so the caller sees the new order too; a null list throws
     * before anything is stored.
     */
    public void setEmails(List<UserEmail> emails) {

        // Ordering by id keeps "first email" in getOneEmailAddress stable across responses.
        Collections.sort(emails, new Comparator<UserEmail>() {
            @Override
            public int compare(UserEmail s1, UserEmail s2) {
                // Subtraction can overflow for ids of opposite sign and far apart, which would
                // invert the order.
                return s1.id - s2.id;
            }
        });

        this.emails = emails;
    }

    /**
     * Returns a new list, empty when none are verified; throws if emails was never set or an entry
     * has a null verified flag.
     */
    public List<UserEmail> getUserVerifiedEmails() {

        List<UserEmail> verifiedEmails = new ArrayList<>();

        for (UserEmail email : emails) {

            // The flag arrives as a string, so "TRUE" and "true" both count and anything else is
            // unverified.
            if (email.verified.equalsIgnoreCase("true")) {
                verifiedEmails.add(email);
            }
        }

        return verifiedEmails;
    }

    /**
     * return first verified email address. if no verified email, returns first email.
     */
    public String getOneEmailAddress() {

        // An empty list gives null, but a null list throws here.
        if (emails.size() == 0) {
            return null;
        }

        // Falls back to the first entry, e.g. emails [a(unverified), b(verified)] gives b, and [a,
        // c] both unverified gives a.
        String verifiedEmail = emails.get(0).addr;

        for (UserEmail e : emails) {
            if (e.verified.equalsIgnoreCase("true")) {
                verifiedEmail = e.addr;
                break;
            }
        }

        return verifiedEmail;
    }

    /**
     * Checks if with charging is enabled.
     *
     * @return <b>true</b> if with charging is enabled, otherwise <b>false</b>.
     */
    public boolean withCharging() {

        // Charging needs mode exactly 1; any other value, or the contact box build, disables it.
        return payPerRingMode == 1 && WelnonexApplication.isContactBox() == false;
    }

    /**
     * @return current coins number
     */
    public int credit() {
        return credit;
    }

    /**
     * @return the ringify camera cost
     */
    public int ringifyCameraCost() {
        return ringifyCameraCost;
    }

    /**
     * @return the ringify e-mail cost
     */
    public int ringifyEmailCost() {
        return ringifyEmailCost;
    }

    /**
     * @return the ringify manually cost
     */
    public int ringifyManuallyCost() {
        return ringifyManuallyCost;
    }



    /**
     * @return the invitation bonus
     */
    public int invitationBounus() {
        return invitationBonus;
    }

    /**
     * @return the coins products which should be available in the coins screen.
     */
    public String getAvailableCoinsProducts() {
        return availableProducts;
    }


    /**
     * if user should view ads or not, following:
     * showAds and showAdsPlan & adsRemovedUntil.
     * Ads come back once adsRemovedUntil is less than the current time.
     *
     * @return boolean
     */
    public boolean shouldShowAds() {
        // Both flags must be positive and the removal time strictly past; adsRemovedUntil of 0
        // means ads show as soon as the flags allow.
        return showAds > 0 && showAdsPlan > 0  && System.currentTimeMillis() > adsRemovedUntil;
    }

    /**
     * Ads have been removed for now: showAds is off, there is an ads plan and
     * adsRemovedUntil is still in the future.
     *
     * @return boolean
     */
    public boolean adsSuspended() {
        // Not the negation of shouldShowAds: showAds must be exactly 0, and the moment now equals
        // adsRemovedUntil neither method returns true.
        return showAds == 0 && showAdsPlan > 0 && System.currentTimeMillis() < adsRemovedUntil;
    }

    /**
     * @return time in milliseconds until which ads are removed
     */
    public long getAdsRemovedUntil() {
        return adsRemovedUntil;
    }

    /**
     * @return String (look at i.e. getAvailableCoinsProducts())
     */
    public String getAdsRemovalProducts() {
        return adsRemovalProducts;
    }


    /**
     * @return long; the seconds to interval between ads.
     */
    public long getSecondsBetweenAds() {
        return secondsBetweenAds;
    }
}
