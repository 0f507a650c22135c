package com.bridania.master.profile;

import com.bridania.master.model.ReviewModel;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;

/**
 * The reviews a review list shows.
 */
public class ReviewsDataSet implements DataSet {
    public List<ReviewModel> reviewList;
}
