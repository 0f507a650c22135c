package com.bridania.master.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.form.models.Form;
import com.bridania.master.form.models.Header;
import com.bridania.master.form.models.Section;
import com.bridania.master.form.models.TermsAndConditions;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.views.EditLineTextView;
import com.bridania.master.form.views.FormView;
import com.bridania.master.form.views.SingleLineNumericView;
import com.bridania.master.form.views.SingleSelectionView;
import com.bridania.master.form.views.TermsAndConditionsView;
import com.bridania.master.form.views.ToggleView;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A native form read from the form file named by the "file_name" argument: header, one row per
 * section, terms and a submit button. Submitting checks every field, then posts the answers;
 * RegistrationSuccessConsumer marks the form completed, and a completed form shows only the
 * finished text.
 */
public class FormFragment extends BaseFragment implements FormUtils.FormLoadTask.FormLoadCallback {

    public static final String ARG_FILE_NAME = "file_name";
    static final String FORMS_FOLDER = "forms";
    static final String POST_FORM_PATH = "Fest.svc/PostForm";

    private final List<FormView> fields = new ArrayList<>();
    private LinearLayout formContainer;
    private View progress;
    private View finishedLayout;
    private Form form;
    private Disposable postDisposable;

    public static FormFragment newInstance(String fileName) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_NAME, fileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.form_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        formContainer = (LinearLayout) view.findViewById(R.id.form_container);
        progress = view.findViewById(R.id.form_progress);
        finishedLayout = view.findViewById(R.id.form_finished_layout);

        String fileName = getArguments() != null ? getArguments().getString(ARG_FILE_NAME) : null;
        if (fileName == null) {
            fileName = "signup_form.json";
        }
        new FormUtils.FormLoadTask(getContext(), FORMS_FOLDER, fileName, FormUtils.getActiveAppId(), this).execute();
    }

    @Override
    public void onDestroyView() {
        if (postDisposable != null) {
            postDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onFormLoaded(Form loadedForm) {
        if (getActivity() == null) {
            return;
        }
        hideProgress();
        form = loadedForm;
        if (form == null) {
            Toast.makeText(getContext(), R.string.form_load_failed, Toast.LENGTH_LONG).show();
            return;
        }
        if (form.getViewTitle() != null) {
            getActivity().setTitle(form.getViewTitle());
        }
        if (FormUtils.hasCompletedForm(form.getAppFormId())) {
            showFinishedLayout();
            return;
        }
        buildForm();
    }

    private void buildForm() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        formContainer.removeAllViews();
        fields.clear();

        Header header = form.getHeader();
        if (header != null) {
            View headerView = inflater.inflate(R.layout.form_header_layout, formContainer, false);
            ((TextView) headerView.findViewById(R.id.form_header_title)).setText(header.getTitle());
            ((TextView) headerView.findViewById(R.id.form_header_description)).setText(header.getDescription());
            ImageView headerImage = (ImageView) headerView.findViewById(R.id.form_header_image);
            if (header.getHeaderImage() != null) {
                ImageLoader.loadImage(getContext(), header.getHeaderImage(), headerImage);
            } else {
                headerImage.setVisibility(View.GONE);
            }
            formContainer.addView(headerView);
        }

        if (form.getSectionList() != null) {
            for (Section section : form.getSectionList()) {
                // The items of a section share one row, each taking its Width as weight
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (FormItem item : section.getFormItemList()) {
                    FormView formView = createFormView(item);
                    if (formView != null) {
                        row.addView(formView.getView());
                        fields.add(formView);
                    }
                }
                formContainer.addView(row);
            }
        }

        if (form.getTermsAndConditions() != null) {
            for (TermsAndConditions terms : form.getTermsAndConditions()) {
                formContainer.addView(new TermsAndConditionsView(getContext(), terms).getView());
            }
        }

        Button submit = (Button) inflater.inflate(R.layout.form_submit_layout, formContainer, false);
        if (form.getSubmitButton() != null && form.getSubmitButton().getText() != null) {
            submit.setText(form.getSubmitButton().getText());
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        formContainer.addView(submit);
    }

    private FormView createFormView(FormItem item) {
        if (item.getType() == null) {
            return null;
        }
        switch (item.getType()) {
            case EDIT_LINE_TEXT:
                return new EditLineTextView(getContext(), item);
            case SINGLE_LINE_NUMERIC:
                return new SingleLineNumericView(getContext(), item);
            case SINGLE_SELECTION:
                return new SingleSelectionView(getContext(), item);
            case TOGGLE:
                return new ToggleView(getContext(), item);
            default:
                return null;
        }
    }

    /**
     * Every invalid field shows its error; the form is posted only when all are valid.
     */
    void submitForm() {
        boolean valid = true;
        for (FormView field : fields) {
            if (!field.isValid()) {
                field.showError();
                valid = false;
            }
        }
        if (!valid) {
            Toast.makeText(getContext(), R.string.form_fields_missing, Toast.LENGTH_LONG).show();
            return;
        }

        showProgress();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        String token = PreferencesFactory.getGlobalPreferences().getTokenForAppId(FormUtils.getActiveAppId());
        if (token != null) {
            headers.put("Authorization", token);
        }
        postDisposable = FestApiClient.getInstance().getService()
                .postForm(POST_FORM_PATH, FormUtils.buildFormJson(fields).toString(), headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RegistrationSuccessConsumer(this, form.getAppFormId()), new RegistrationErrorConsumer(this));
    }

    void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    void showFinishedLayout() {
        formContainer.setVisibility(View.GONE);
        finishedLayout.setVisibility(View.VISIBLE);
    }
}
