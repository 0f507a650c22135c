package com.bridania.master.trivia.model;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    private static JSONObject question(String text, int solution, String... answers) throws Exception {
        JSONObject json = new JSONObject().put("Question", text).put("Solution", solution);
        org.json.JSONArray array = new org.json.JSONArray();
        for (String answer : answers) {
            array.put(new JSONObject().put("Answer", answer));
        }
        return json.put("Answers", array);
    }

    @Test
    public void readsTheQuestionItsAnswersAndTheRightOne() throws Exception {
        Question q = Question.parseQuestion(question("Who headlines?", 1, "The Band", "The Other Band", "Nobody"));
        assertEquals("Who headlines?", q.question);
        assertEquals(3, q.answers.size());
        assertEquals("The Other Band", q.answers.get((int) q.solution).answer);
    }

    @Test
    public void rejectsQuestionsTheTriviaScreenCannotShow() throws Exception {
        assertNull(Question.parseQuestion(question("One answer only", 0, "A")));
        assertNull(Question.parseQuestion(question("Six answers", 0, "A", "B", "C", "D", "E", "F")));
        assertNull(Question.parseQuestion(question("Solution out of range", 2, "A", "B")));
        assertNull(Question.parseQuestion(question(" ", 0, "A", "B")));
        assertNull(Question.parseQuestion(new JSONObject().put("Question", "No answers").put("Solution", 0)));
    }
}
