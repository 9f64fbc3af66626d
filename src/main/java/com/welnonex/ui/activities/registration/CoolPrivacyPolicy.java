/*
 * Builds the privacy-policy sentence in one TextView on the given activity from seven string
 * parts. Part two is struck through, and parts five and seven are coloured, underlined links that
 * open the privacy policy and the terms of service in WelnonexWebViewActivity. The activity's
 * layout must contain privacy_policy_link_part_four_text_view.
 */
package com.welnonex.ui.activities.registration;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.ui.activities.WelnonexWebViewActivity;
import com.welnonex.utils.ExternalURL;
import com.welnonex.utils.TextUtil;

public class CoolPrivacyPolicy {
	
	public static void initializeCoolPrivacy(final Activity context) {
		String linkStringPartOne = context.getString(R.string.privacy_policy_you_can_see_part_one);
		if (linkStringPartOne != null) {
			float sizeInPixels = context.getResources().getDimension(R.dimen.privacy_policy_text_size);
			
			TextView privacyPolicyLinkOne = (TextView) context.findViewById(R.id.privacy_policy_link_part_four_text_view);
			
			// Replaces the view's layout params with wrap-content LinearLayout params, so the view
			// must sit in a LinearLayout.
			privacyPolicyLinkOne.setLayoutParams(new LinearLayout.LayoutParams(
		               LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			privacyPolicyLinkOne.setTextColor(Color.BLACK);
			// getDimension returns pixels, so the size is passed in pixel units and is not
			// scaled again on dense screens.
			privacyPolicyLinkOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixels);
			
			// part 1
			privacyPolicyLinkOne.append(context.getText(R.string.privacy_policy_you_can_see_part_one));
			// part 2 - strike through
			SpannableString linkPartTwoStrikeThrough = new SpannableString(context.getText(R.string.privacy_policy_you_can_see_part_two) + " ");
			// The span stops at length - 1 so the trailing space is not struck through. For
			// example, "abc" plus a space has length 4 and the span covers characters 0 to 3, that
			// is "abc".
			linkPartTwoStrikeThrough.setSpan(new StrikethroughSpan(), 0, linkPartTwoStrikeThrough.length() - 1, 0);
			privacyPolicyLinkOne.append(linkPartTwoStrikeThrough);
			// part 3
			privacyPolicyLinkOne.append(context.getText(R.string.privacy_policy_you_can_see_part_three) + " ");
			// part 4
			privacyPolicyLinkOne.append(context.getText(R.string.privacy_policy_you_can_see_part_four) + " ");
			// part 5 - link color and underline
			SpannableString linkPartFiveUnderline = TextUtil.makeLinkSpan(TextUtil.getUnderlineText(context.getString(R.string.privacy_policy_you_can_see_part_five)),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Marks the tapped view as selected before opening the policy page;
							// the last string is the label passed to the web view activity.
							v.setSelected(true);
							WelnonexWebViewActivity.start(context, 
									ExternalURL.PRIVACY_POLICY.getUrl(), 
									context.getResources().getString(R.string.privacy_policy_title),
									"View privacy policy");			
						}
					});
			// The link colour covers the whole span, over the underline and click handling added
			// by TextUtil.
			linkPartFiveUnderline.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.welnonex_link)),
					0, linkPartFiveUnderline.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			privacyPolicyLinkOne.append(linkPartFiveUnderline);
			// part 6
			privacyPolicyLinkOne.append(" " + context.getText(R.string.privacy_policy_you_can_see_part_six) + " ");
			// part 7 - link color and underline
			SpannableString eulaLinkPart = TextUtil.makeLinkSpan(TextUtil.getUnderlineText(context.getString(R.string.privacy_policy_you_can_see_part_seven)), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setSelected(true);
					WelnonexWebViewActivity.start(context, 
							ExternalURL.TOS.getUrl(), 
							context.getResources().getString(R.string.terms_of_service_title),
							"EULA");
				}
			});
			eulaLinkPart.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.welnonex_link)),
					0, eulaLinkPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			privacyPolicyLinkOne.append(eulaLinkPart);

			// LinkMovementMethod is what delivers taps to the clickable spans; without it, the two
			// links would not respond.
			privacyPolicyLinkOne.setMovementMethod(LinkMovementMethod.getInstance());
			privacyPolicyLinkOne.setFocusable(true);
			privacyPolicyLinkOne.setFocusableInTouchMode(true);
		
		}
	}

}
