/*
 * Shows a terms-and-conditions notice with a tappable link. Unlike the form item views, it does
 * not implement FormView and holds no response. Tapping the link opens WebActivity, passing the
 * link text as the title and the terms URL as the page to load.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.form.models.TermsAndConditions;
import com.bridania.master.web.WebActivity;

public class TermsAndConditionsView {
    private Context context;
    private TermsAndConditions terms;

    public TermsAndConditionsView(Context context, TermsAndConditions terms) {
        this.context = context;
        this.terms = terms;
    }

    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.form_terms_and_conditions_layout, null);
        TextView label = (TextView) view.findViewById(R.id.terms_and_conditions_label);
        TextView link = (TextView) view.findViewById(R.id.link_text);

        label.setText(terms.getText());
        link.setText(terms.getLinkText());
        // Each tap starts a new WebActivity from the context given to the constructor.
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title_string", terms.getLinkText());
                intent.putExtra("webview_url", terms.getUrl());
                context.startActivity(intent);
            }
        });

        return view;
    }
}
