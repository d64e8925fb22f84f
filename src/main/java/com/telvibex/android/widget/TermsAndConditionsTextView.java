/*
 * Text view that builds its text from a format string, with the terms-of-service and privacy
 * titles filled in. Whichever constructor runs, setSpans finds where each title starts and ends in
 * the formatted text and greys the plain text before and between them. It also makes each title
 * bold, underlined and clickable. A tap opens WebInfoActivity with a title extra and a url extra
 * whose lang parameter is the device's language.
 */
package com.telvibex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.telvibex.R;
import com.telvibex.android.activity.WebInfoActivity;

import java.util.Locale;

public class TermsAndConditionsTextView extends TextView {

    /**
     * This override draws no underline or link color of its own; the underline on each title comes
     * from the UnderlineSpan set over the same range.
     */
    public class NonUnderlindeClickableSpan extends ClickableSpan {

        private Context context;
        private Intent intent;

        public NonUnderlindeClickableSpan(Context context, Intent intent) {
            this.context = context;
            this.intent  = intent;
        }

        @Override
        public void onClick(View widget) {
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

    }

    public TermsAndConditionsTextView(Context context) {
        super(context);

        setSpans(context);
    }

    public TermsAndConditionsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setSpans(context);
    }

    public TermsAndConditionsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setSpans(context);
    }

    private void setSpans(Context context) {
        // The format string takes the service title and the privacy title, in that order, as its
        // two arguments.
        String termsAndConditions = context.getString(R.string.terms_conditions_privacy_policy_formated);

        String termsOfService = context.getString(R.string.web_info_terms_title);
        int[] termsOfServiceBounds = new int[2];

        String termsOfPrivacy = context.getString(R.string.web_info_privacy_policy);
        int[] termsOfPrivacyBounds = new int[2];

        String termsAndConditionsFormated = String.format(termsAndConditions,
                termsOfService, termsOfPrivacy);

        // indexOf gives the first match. For example, in "By continuing you accept Terms and
        // Privacy", "Terms" starts at 25, so its bounds are 25 and 30.
        termsOfServiceBounds[0] = termsAndConditionsFormated.indexOf(termsOfService);
        termsOfServiceBounds[1] = termsOfServiceBounds[0] + termsOfService.length();
        termsOfPrivacyBounds[0] = termsAndConditionsFormated.indexOf(termsOfPrivacy);
        termsOfPrivacyBounds[1] = termsOfPrivacyBounds[0] + termsOfPrivacy.length();

        SpannableString spannableString = SpannableString.valueOf(termsAndConditionsFormated);

        int color_gray = getResources().getColor(R.color.actionbar_text_gray_disabled);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color_gray);
        // Grey covers only the lead-in text up to the first title; text after the privacy title
        // keeps the view's own color.
        spannableString.setSpan(fcs, 0, termsOfServiceBounds[0], 0);

        // Each title gets its own intent, so a tap on one title opens only its page. The lang
        // value is the default locale's language code, such as "en".
        Intent termsIntent = new Intent(context, WebInfoActivity.class);
        termsIntent.putExtra("title", termsOfService);
        termsIntent.putExtra ("url", "https://app.example/tos?app=android&lang="
                + Locale.getDefault().getLanguage());
        spannableString.setSpan(new NonUnderlindeClickableSpan(context, termsIntent),
                termsOfServiceBounds[0], termsOfServiceBounds[1],
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), termsOfServiceBounds[0],
                termsOfServiceBounds[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), termsOfServiceBounds[0],
                termsOfServiceBounds[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This range runs from the end of the service title to the start of the privacy title, so
        // it greys the joining words between them.
        spannableString.setSpan(new ForegroundColorSpan(color_gray), termsOfServiceBounds[1], termsOfPrivacyBounds[0], 0);

        Intent privacyIntent = new Intent(context, WebInfoActivity.class);
        privacyIntent.putExtra("title", termsOfPrivacy);
        privacyIntent.putExtra ("url", "https://app.example/privacy?app=android&lang="
                + Locale.getDefault().getLanguage());
        spannableString.setSpan(new NonUnderlindeClickableSpan(context, privacyIntent),
                termsOfPrivacyBounds[0], termsOfPrivacyBounds[1],
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), termsOfPrivacyBounds[0],
                termsOfPrivacyBounds[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), termsOfPrivacyBounds[0],
                termsOfPrivacyBounds[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The SPANNABLE buffer type keeps the spans on the view's text. The movement method then
        // sends taps inside a title's range to its ClickableSpan.
        setText(spannableString, BufferType.SPANNABLE);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

}
