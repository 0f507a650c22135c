/*
 * Shows one FAQ. newInstance stores the title and ID as arguments, and onViewCreated loads the FAQ
 * through ModelCore, renders its escaped description in a WebView, sets the title and reports a
 * screen view. Automatic tracking is turned off, so the manual report carries the FAQ title.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.Faq;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

public class FaqDetailsFragment extends BaseFragment {

    public static final String EXTRA_FAQ_TITLE = "FaqTitle";
    public static final String EXTRA_FAQ_ID = "FaqId";

    public static FaqDetailsFragment newInstance(String faqTitle, long faqId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_FAQ_TITLE, faqTitle);
        args.putLong(EXTRA_FAQ_ID, faqId);
        FaqDetailsFragment frag = new FaqDetailsFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_detail_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView title = (TextView)view.findViewById(R.id.faq_detail_title);
        final WebView content = (WebView)view.findViewById(R.id.faq_detail_webview);
        final String faqTitle = getArguments().getString(EXTRA_FAQ_TITLE);
        // A missing ID defaults to 0.
        final long faqId = getArguments().getLong(EXTRA_FAQ_ID, 0);

        // Any exception is printed and swallowed, and the steps after the failing one, such as
        // setting the title or tracking, are skipped.
        try {
            Faq faq = (Faq) ModelCore.getCore().requestModel(Model.ModelType.FAQ, faqId);
            // The description goes through Utils.escapeHtmlContent and is then loaded as UTF-8
            // HTML with no base URL and no history URL.
            content.loadDataWithBaseURL(null, Utils.escapeHtmlContent(faq.getDescription()), "text/html", "utf-8", null);

            title.setText(faqTitle);

            AnalyticsManagerVersion4.trackScreenView(getActivity(), "FAQ: " + faqTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

}
