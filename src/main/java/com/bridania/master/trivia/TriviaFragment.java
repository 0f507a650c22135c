/*
 * Runs a multiple-choice quiz over questions from TriviaClient. The questions are shuffled and
 * trimmed to ten when that resource flag is set, and they are fetched again when fewer than ten
 * remain. A ViewFlipper moves through the pages with showNext. Play resets the score and index,
 * then either flips to the first question or, while a fetch is running, shows a loading dialog and
 * lets the load callback flip instead. Submit grades the checked radio button against the
 * question's solution index and reuses one dialog, whose button either shows the next question or
 * flips to the score page. questionIndex, mTotalCorrect and mQuestions are shared by all these
 * steps.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.trivia.network.TriviaClient;
import com.bridania.master.util.DialogUtils;
import com.bridania.master.util.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TriviaFragment extends BaseFragment {

    /**
     * Count of correct submissions in the current round; Play resets it, and the score page and
     * share message read it.
     */
    protected int mTotalCorrect;
    protected List<Question> mQuestions;
    protected Question mQuestion;
    protected ViewFlipper mViewFlip;
    Dialog submitDialog;
    TextView correctAnswers;
    private LinearLayout submitDialogView;
    private TextView introTitle;
    private TextView introMessage;
    private TextView questionText;
    private RadioButton answerA;
    private RadioButton answerB;
    private RadioButton answerC;
    private RadioButton answerD;
    private RadioButton answerE;
    private RadioGroup answerGroup;
    private TextView questionNumber;
    /**
     * Index of the next question to show. showCurrentQuestion reads it and then increments it, so
     * while a question is being graded it is one past that question's position.
     */
    private int questionIndex;
    private TextView submitTitle;
    private TextView submitMessage;
    private TextView submitCorrectAnswer;
    private Button submitNextButton;
    private LoadingDialog loadingDialog;
    /**
     * True from the start of a fetch until its callback runs; Play then waits for the callback
     * instead of flipping.
     */
    private boolean awaitingQuestions = false;
    /**
     * Set when Play is tapped during a fetch, so onTriviaDataLoaded flips to the question page
     * itself.
     */
    private boolean playPending = false;

    private List<RadioButton> answerButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mQuestions = shuffleAndFilterQuestions(TriviaClient.getQuestions());


        // A cached list with fewer than ten questions, for example seven, starts a fetch. Success
        // and failure both hand their list to onTriviaDataLoaded.
        if(mQuestions == null || mQuestions.size() < 10) {
            TriviaClient.retrieveTrivia(getActivity(), new TriviaClient.RetrievalCallback() {

                @Override
                public void onSuccess(boolean changes, List<Question> questions) {
                    onTriviaDataLoaded(questions);
                }

                @Override
                public void onFailure(List<Question> questions) {
                    onTriviaDataLoaded(questions);
                }

            });
            awaitingQuestions = true;
        }
    }

    /**
     * Replaces the question list, clears the waiting flag and closes the loading dialog. If any
     * questions arrived, it fills in the question at questionIndex. The flip to the question page
     * happens only if Play was tapped while waiting.
     */
    protected void onTriviaDataLoaded(List<Question> questions) {
        mQuestions = shuffleAndFilterQuestions(questions);
        awaitingQuestions = false;
        loadingDialog.dismiss();
        // The check is made on the raw list passed in, not on the shuffled result.
        if(questions != null && questions.size() != 0) {
            showCurrentQuestion();
            if(playPending) {
                mViewFlip.showNext();
                playPending = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trivia_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewFlip = (ViewFlipper) view.findViewById(R.id.trivia_view_flip);

        // A missing intro resource is only logged.
        try {
            introTitle = (TextView) mViewFlip.findViewById(R.id.trivia_intro_title);
            introMessage = (TextView) mViewFlip.findViewById(R.id.trivia_intro_message);

            String festivalName = PreferencesFactory.getGlobalPreferences().getFestivalName();
            introTitle.setText(getString(R.string.trivia_intro, festivalName));
            introMessage.setText(getString(R.string.trivia_welcome, festivalName));
        } catch(NoSuchFieldError ignored){
            ignored.printStackTrace();
        }

        submitDialogView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.trivia_submit_dialog, null);
        // The submit dialog is created once and reused; each submit sets its texts and replaces
        // its button listener.
        submitDialog = DialogUtils.createDialog(submitDialogView, submitDialog, getActivity());
        submitTitle = (TextView)submitDialogView.findViewById(R.id.trivia_submit_title);
        submitMessage = (TextView)submitDialogView.findViewById(R.id.trivia_submit_message);
        submitCorrectAnswer = (TextView)submitDialogView.findViewById(R.id.trivia_submit_correct_answer);
        submitNextButton = (Button)submitDialogView.findViewById(R.id.trivia_submit_next_btn);

        loadingDialog = new LoadingDialog(getActivity());

        questionText = (TextView) mViewFlip.findViewById(R.id.trivia_question);
        questionNumber = (TextView) mViewFlip.findViewById(R.id.trivia_question_number);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 gives a grayscale filter, which tintAnswerButton applies to each answer's
        // drawable.
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

        answerButtons = new ArrayList<RadioButton>();
        answerGroup = (RadioGroup) mViewFlip.findViewById(R.id.trivia_answer_group);

        // A
        answerA = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_a);
        tintAnswerButton(answerA, getResources().getDrawable(R.drawable.trivia_answer_a), filter);
        answerButtons.add(answerA);

        // B
        answerB = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_b);
        tintAnswerButton(answerB, getResources().getDrawable(R.drawable.trivia_answer_b), filter);
        answerButtons.add(answerB);

        // C
        answerC = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_c);
        tintAnswerButton(answerC, getResources().getDrawable(R.drawable.trivia_answer_c), filter);
        answerButtons.add(answerC);

        // D
        answerD = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_d);
        tintAnswerButton(answerD, getResources().getDrawable(R.drawable.trivia_answer_d), filter);
        answerButtons.add(answerD);

        // E
        answerE = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_e);
        tintAnswerButton(answerE, getResources().getDrawable(R.drawable.trivia_answer_e), filter);
        answerButtons.add(answerE);

        correctAnswers = (TextView) mViewFlip.findViewById(R.id.trivia_correct_answers);

        registerForClickListener(
                R.id.trivia_play_btn,
                R.id.trivia_submit_btn,
                R.id.trivia_play_again_btn,
                R.id.trivia_share_btn
        );
    }

    /**
     * Sets the filter on the given drawable and uses that drawable as the radio button's
     * indicator.
     */
    private static void tintAnswerButton(RadioButton button, Drawable buttonDrawable, ColorMatrixColorFilter filter) {
        buttonDrawable.setColorFilter(filter);
        button.setButtonDrawable(buttonDrawable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.trivia_play_btn) {
            // Both counters reset before any question is shown, so a new round starts at question
            // 1 with a score of 0.
            mTotalCorrect = 0;
            questionIndex = 0;
            if(awaitingQuestions) {
                loadingDialog.show();
                playPending = true;
            } else {
                // With no questions loaded and no fetch running, Play does nothing.
                if(mQuestions != null && mQuestions.size() != 0) {
                    showCurrentQuestion();
                    mViewFlip.showNext();
                    AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_trivia_questions));
                }
            }
        } else if(id == R.id.trivia_submit_btn) {
            // solution is a zero-based index into answers: 0 means A, 1 means B, and so on up to 4
            // for E.
            long correctId = mQuestion.solution;
            int selectedId = answerGroup.getCheckedRadioButtonId();

            // RadioGroup returns -1 when nothing is checked. The dialog then only asks for an
            // answer, its button just closes it, and questionIndex is left as it was.
            if(selectedId == -1) {
                submitTitle.setText(R.string.trivia_please_select_answer);
                submitMessage.setVisibility(View.GONE);
                submitCorrectAnswer.setVisibility(View.GONE);
                submitNextButton.setText(R.string.general_ok);
                submitNextButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        submitDialog.dismiss();
                    }
                });
            } else {
                // Each solution index is matched to its button; for example, solution 2 with C
                // checked counts as correct.
                if (correctId == 0L && selectedId == answerA.getId() ||
                    correctId == 1L && selectedId == answerB.getId() ||
                    correctId == 2L && selectedId == answerC.getId() ||
                    correctId == 3L && selectedId == answerD.getId() ||
                    correctId == 4L && selectedId == answerE.getId()) {
                    submitTitle.setText(R.string.trivia_submit_correct_title);
                    submitMessage.setVisibility(View.GONE);
                    submitCorrectAnswer.setVisibility(View.GONE);
                    mTotalCorrect++;
                } else {
                    submitTitle.setText(R.string.trivia_submit_wrong_title);
                    submitMessage.setText(R.string.trivia_submit_wrong_message);
                    // The right answer's text comes from the same solution index used for grading.
                    submitCorrectAnswer.setText(mQuestion.answers.get((int)correctId).answer);
                    submitCorrectAnswer.setVisibility(View.VISIBLE);
                    submitMessage.setVisibility(View.VISIBLE);
                }

                // questionIndex already points past the question just graded. With ten questions,
                // grading question 3 leaves it at 3, which offers Next; grading question 10 leaves
                // it at 10, which offers Finish.
                if(questionIndex < mQuestions.size()) {
                    submitNextButton.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View view) {
                            showCurrentQuestion();
                            submitDialog.dismiss();
                        }
                    });
                    submitNextButton.setText(R.string.trivia_next_question);
                } else {
                    submitNextButton.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View view) {
                            // Flips to the page after the questions, logs the screen view and the
                            // final score, then writes the score text.
                            mViewFlip.showNext();
                            AnalyticsManagerVersion4.trackScreenView(
                                    getActivity(), getString(R.string.analytics_screen_trivia_completed));
                            AnalyticsManagerVersion4.trackEvent(
                                    getActivity(), getString(R.string.analytics_category_trivia),
                                    getString(R.string.analytics_action_trivia_complete),
                                    null, mTotalCorrect);
                            // The plural form is chosen by mTotalCorrect, and the format arguments
                            // are the correct count and the question total, for example 7 and 10.
                            correctAnswers.setText(
                                    getResources().getQuantityString(R.plurals.trivia_finished_score,
                                            mTotalCorrect, mTotalCorrect, mQuestions.size()));
                            submitDialog.dismiss();
                        }
                    });
                    submitNextButton.setText(R.string.trivia_finish);
                }
            }

            // Shown for all three outcomes: no answer, a right answer and a wrong answer.
            submitDialog.show();
        } else if(id == R.id.trivia_play_again_btn) {
            onClickPlayAgain();
        } else if(id == R.id.trivia_share_btn) {
            onClickShare();
        } else {
            super.onClick(v);
        }

    }

    /**
     * Reloads and reshuffles the cached questions, then advances the flipper; ViewFlipper wraps to
     * its first child after the last one. The score is reset only when Play is tapped.
     */
    public void onClickPlayAgain() {
        mQuestions = TriviaClient.getQuestions();
        mQuestions = shuffleAndFilterQuestions(mQuestions);
        mViewFlip.showNext();
    }

    public void onClickShare() {
        AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_trivia), getString(R.string.analytics_action_trivia_share_score));
        // The plural is chosen by the score; the arguments are the score, the total and the
        // festival name, and the store URL plus the package name is added on a new line.
        String message = getResources().getQuantityString(R.plurals.trivia_share_message, mTotalCorrect, mTotalCorrect, mQuestions.size(), PreferencesFactory.getGlobalPreferences().getFestivalName());
        message += "\n" + getString(R.string.base_playstore_url) + getActivity().getPackageName();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lets the user pick which app receives the plain-text score.
        startActivity(Intent.createChooser(sendIntent, "Share Trivia Score"));
    }

    /**
     * Fills in the question at questionIndex and then advances the index. Every question needs at
     * least two answers, because A and B are always set. The caller has to keep questionIndex
     * below the list size.
     */
    final void showCurrentQuestion() {
        if(mQuestions == null || mQuestions.size() == 0) {
            return;
        }
        mQuestion = mQuestions.get(questionIndex);

        String question = mQuestion.question;
        questionText.setText(question);
        // Shown 1-based, so index 0 of 10 reads "QUESTION 1 OF 10".
        questionNumber.setText("QUESTION " + (questionIndex+1) + " OF " + mQuestions.size());

        // Clears the previous question's selection, so it cannot be submitted again by mistake.
        answerGroup.clearCheck();

        answerA.setText(mQuestion.answers.get(0).answer);
        answerB.setText(mQuestion.answers.get(1).answer);

        // C to E are hidden first and shown again only as needed, so a question with fewer answers
        // does not keep the texts of an earlier one.
        answerC.setVisibility(View.GONE);
        answerD.setVisibility(View.GONE);
        answerE.setVisibility(View.GONE);

        // The cases fall through on purpose: five answers shows E, D and C; four shows D and C;
        // three shows C. Any other size leaves C to E hidden.
        switch(mQuestion.answers.size()) {
            case(5):
                answerE.setVisibility(View.VISIBLE);
                answerE.setText(mQuestion.answers.get(4).answer);
            case(4):
                answerD.setVisibility(View.VISIBLE);
                answerD.setText(mQuestion.answers.get(3).answer);
            case(3):
                answerC.setVisibility(View.VISIBLE);
                answerC.setText(mQuestion.answers.get(2).answer);
        }
        questionIndex++;
    }

    /**
     * A null list becomes a new empty list, so the result is never null. Any other list is
     * shuffled in place, so the caller's list is reordered too.
     */
    protected List<Question> shuffleAndFilterQuestions(List<Question> questions) {
        if(questions == null) {
            return new ArrayList<Question>();
        }
        Collections.shuffle(questions);
        // With the limit flag set, 25 questions return the first ten after shuffling, as a subList
        // view of the shuffled list; 8 questions return all eight.
        if(questions.size() >= 10 && getResources().getBoolean(R.bool.AP_LIMIT_TRIVIA)) {
            return questions.subList(0, 10);
        }
        return questions;
    }
}
