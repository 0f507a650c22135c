package com.bridania.master.trivia.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One trivia question of the trivia service's "Questions" list: the question text, its two to five
 * answers (shown as A to E) and the zero-based index of the right answer.
 */
public class Question {

    public static final int MIN_ANSWERS = 2;
    public static final int MAX_ANSWERS = 5;

    public String question;
    public List<Answer> answers;
    public long solution;

    public static class Answer {
        public String answer;

        public Answer(String answer) {
            this.answer = answer;
        }
    }

    /**
     * Reads {"Question": text, "Answers": [{"Answer": text}, ...], "Solution": index}. Returns null
     * for an entry the trivia screen can't show: a missing field, no question text, fewer than two
     * or more than five answers, or a solution that is not one of the answers.
     */
    public static Question parseQuestion(JSONObject json) {
        try {
            Question q = new Question();
            q.question = json.getString("Question");
            q.solution = json.getLong("Solution");
            JSONArray jsonAnswers = json.getJSONArray("Answers");
            q.answers = new ArrayList<>();
            for (int i = 0; i < jsonAnswers.length(); i++) {
                q.answers.add(new Answer(jsonAnswers.getJSONObject(i).getString("Answer")));
            }
            if (q.question.trim().isEmpty()
                    || q.answers.size() < MIN_ANSWERS || q.answers.size() > MAX_ANSWERS
                    || q.solution < 0 || q.solution >= q.answers.size()) {
                return null;
            }
            return q;
        } catch (JSONException e) {
            return null;
        }
    }
}
