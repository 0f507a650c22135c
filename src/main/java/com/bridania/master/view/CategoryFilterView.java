package com.bridania.master.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.model.FilterableType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoryFilterView extends LinearLayout {

	private static final String TAG = "CategoryFilterView";
	public static final int ALL_CATEGORIES = -1;
	
	private Context context;
	private FestTextView filterTextView;
	private long selectedCategoryId;
	private String selectedCategoryName;
	
	
	public CategoryFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_filter_view, this, true);
		
		filterTextView = (FestTextView) findViewById(R.id.filter_category);
		
		// Until a result arrives, the filter shows all categories.
		selectedCategoryId = ALL_CATEGORIES;
		selectedCategoryName = context.getResources().getString(R.string.all_categories);
	}



	/**
	 * Create an array of CategoryFilters, sorted by their sort order, and adding the 'ALL CATEGORIES' option at the top
	 */
	public ArrayList<CategoryFilter> createCategoryFilterList(List<FilterableType> categories) {
		
		ArrayList<CategoryFilter> categoryFilterList = new ArrayList<CategoryFilter>();
		
		// Create an "ALL CATEGORIES" category filter to go at the top of the sorted category list
		CategoryFilter allCategoriesFilter = new CategoryFilter();
		// ALL_CATEGORIES (-1) doubles as the id and the sort order of the synthetic entry.
		allCategoriesFilter.setId(ALL_CATEGORIES);
		allCategoriesFilter.setName(context.getResources().getString(R.string.all_categories));
		allCategoriesFilter.setSortOrder(ALL_CATEGORIES);
		
		
		// Convert our FilterableTypes into CategoryFilters
		for(FilterableType category : categories) {
			CategoryFilter categoryFilter = new CategoryFilter();
			categoryFilter.setId(category.getId());
			categoryFilter.setName(category.getName());
			categoryFilter.setSortOrder(category.getSortOrder());
			categoryFilterList.add(categoryFilter);
		}
		
		// Sort by sort order
		Collections.sort(categoryFilterList, new Comparator<CategoryFilter>() {
			@Override
			public int compare(CategoryFilter lhs, CategoryFilter rhs) {
				return Integer.valueOf(lhs.getSortOrder()).compareTo(Integer.valueOf(rhs.getSortOrder()));
			}
		});
		
		// Add the ALL CATEGORIES filter
		categoryFilterList.add(0, allCategoriesFilter);
		
		return categoryFilterList;
	}
	
	
	/**
	 * Handles the filter category data returned in a result intent.
	 */
	
	public void onActivityResult(Intent data) {
		// A missing id falls back to ALL_CATEGORIES; a missing name sets the text to null.
		selectedCategoryId = data.getLongExtra("CATEGORY_ID", ALL_CATEGORIES);
		selectedCategoryName = data.getStringExtra("CATEGORY_NAME");
		filterTextView.setText(selectedCategoryName);
	}
	
	public long getSelectedCategoryId() {
		return selectedCategoryId;
	}
}
