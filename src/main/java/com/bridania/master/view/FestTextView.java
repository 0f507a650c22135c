/*
 * A TextView that, when inflated, reads FestTextView attributes. They can color its text,
 * background and compound drawables with a parsed color or the accent color, upper-case its text
 * and choose a CustomTypeface. It also overrides setText so that each URLSpan in new text becomes
 * a bold, non-underlined ClickableSpan. http and https links open WebActivity; other URLs go to an
 * ACTION_VIEW intent. Since the override handles every setText, text from XML, from
 * applyAttributes and from callers is converted alike.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.web.WebActivity;

public class FestTextView extends TextView {

	/**
	 * Always MULTIPLY, since no attribute sets it; it is used only for the compound drawables.
	 */
	private PorterDuff.Mode tintMode 		= PorterDuff.Mode.MULTIPLY;

	public FestTextView(Context context) {
		super(context);
	}

	public FestTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()){
			applyAttributes(context, attrs);
		}
	}

	public FestTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()){
			applyAttributes(context, attrs);
		}
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		String tintColor 					= null;
		boolean applyColorToText 			= false;
		boolean applyColorToBackground 		= false;
		// Without a typeface attribute, index 8 is passed to CustomTypeface.getTypeface; a null
		// result leaves the current typeface.
		int typefaceIndex 					= 8;
		boolean applyColorToImage 			= false;
		boolean allCaps 					= false;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FestTextView);

		int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);

			if (attr == R.styleable.FestTextView_tintColor){
				tintColor = a.getString(R.styleable.FestTextView_tintColor);
			} else if (attr == R.styleable.FestTextView_applyColorToText){
				applyColorToText = a.getBoolean(R.styleable.FestTextView_applyColorToText, false);
			} else if (attr == R.styleable.FestTextView_applyColorToBackground){
				applyColorToBackground = a.getBoolean(R.styleable.FestTextView_applyColorToBackground, false);
			} else if (attr == R.styleable.FestTextView_typeface){
				typefaceIndex = a.getInt(R.styleable.FestTextView_typeface, 8);
			} else if (attr == R.styleable.FestTextView_applyColorToImage){
				applyColorToImage = a.getBoolean(R.styleable.FestTextView_applyColorToImage, false);
			} else if (attr == R.styleable.FestTextView_allCaps){
				allCaps = a.getBoolean(R.styleable.FestTextView_allCaps, false);
			}
		}

		a.recycle();

		int color;
		if (tintColor != null){
			color = Color.parseColor(tintColor);
		} else {
			color = PreferencesFactory.getActiveAppPreferences().getAccentColor();
		}


		CharSequence text = this.getText();

		if (allCaps){
			// toString keeps only the characters, so spans from the XML text, links included, are
			// dropped when allCaps is set. toUpperCase uses the default locale.
			text = text.toString().toUpperCase();
		}

		if(text != null) {
            // Setting the text again sends it through the setText override below, which converts
            // the URL spans of text that came from XML.
            setText(text);
		}

		if (applyColorToText){
			this.setTextColor(color);
		}

		if (applyColorToBackground){
			this.setBackgroundColor(color);
		}

		CustomTypeface typeface = CustomTypeface.getTypeface(typefaceIndex);
		if (typeface != null){
			setTypeface(typeface.obtain(context));
		}

		if (applyColorToImage){
			// getCompoundDrawables returns four slots (left, top, right, bottom); empty slots are
			// null and are skipped.
			for (Drawable d : this.getCompoundDrawables()){
				if (d != null){
					d.setColorFilter(color, tintMode);
				}
			}
		}
	}

    @Override
    public void setText(CharSequence text, BufferType type) {

        // Replace URL spans with clickable spans; web links open in WebActivity
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        // This collects the URLSpans over the whole text; their order in the array is not relied
        // on.
        URLSpan[] urlspans = ssb.getSpans(0, ssb.length(), URLSpan.class);

        if (urlspans.length > 0) {
            for (final URLSpan span : urlspans) {
                int spanStart = ssb.getSpanStart(span);
                int spanEnd   = ssb.getSpanEnd(span);

                // The URLSpan is removed before the clickable span is added on the same range, so
                // the nested setText call does not convert it again.
                ssb.removeSpan(span);

                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (span.getURL().startsWith("http://") || span.getURL().startsWith("https://")) {
                            Context context = view.getContext();
                            Intent intent = WebActivity.createIntent(getContext(), span.getURL(), null);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                            view.getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                };

                ssb.setSpan(clickSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Without LinkMovementMethod, taps never reach a ClickableSpan's onClick.
                this.setMovementMethod(LinkMovementMethod.getInstance());
                // This recurses: the nested call copies the builder and converts the URLSpans
                // still left, and the call that finds none hands the text to super.setText. The
                // loop then continues with the next span and sets the text again, so with several
                // links the text is set several times. The last set holds every link converted.
                setText(ssb);
            }
        } else {
            // The caller's BufferType is passed on only here; converted text goes through the
            // one-argument setText.
            super.setText(text, type);
        }
    }

	public void setCustomTypeface(CustomTypeface tf){
		// tf must not be null; the typeface is obtained with this view's context.
		setTypeface(tf.obtain(getContext()));
	}
}
