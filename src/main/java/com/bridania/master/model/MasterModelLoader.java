/*
 * Dispatches loading across the app's per-model loaders. The constructor indexes a fixed list of
 * them by model type and by every subpackage name each one supports. getSpecificLoader turns a
 * subpackage name into its loader, and loadModel(type, id) queries that type's table by its id
 * column and hands the first row to the type's own loader. Every other ModelLoader method here
 * throws UnsupportedOperationException, except getTableHashMap.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.Model.ModelType;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MasterModelLoader extends ModelLoader {


	private static final String TAG3 = "MasterModelLoader";

	/**
	 * Keyed by each loader's getModelType(); loadModel(type, id) uses it to find the table to
	 * query.
	 */
	private final Map<ModelType, ModelLoader> modelTypeLoaders;
	/**
	 * Keyed by every name in each loader's getSupportedSubpackages(), so one loader may appear
	 * under several names.
	 */
	private final Map<String, ModelLoader> subpackageLoaders;

	public MasterModelLoader() {
		// A model type can be looked up by type or subpackage only if its loader appears in this
		// array.
		final ModelLoader[] modelLoaders = {
			Artist.LOADER,
			Event.LOADER,
			EventArtist.LOADER,
			EventType.LOADER,
			Faq.LOADER,
			FaqCategory.LOADER,
			FeaturedEvent.LOADER,
			FeaturedNews.LOADER,
			Feed.LOADER,
			Filter.LOADER,
			FilterImageOverlays.LOADER,
			FoodType.LOADER,
			MapPinCategories.LOADER,
			MapPinItems.LOADER,
			MapPinSubTypes.LOADER,
			MapPinItemTypes.LOADER,
			MapPinTypes.LOADER,
			MenuItem.LOADER,
			News.LOADER,
			Parking.LOADER,
			ParkingTypes.LOADER,
			Partners.LOADER,
			POI.LOADER,
			RadioHistory.LOADER,
			ScheduleDay.LOADER,
			Sponsors.LOADER,
			Stage.LOADER,
			StageAddress.LOADER,
			SubTypes.LOADER,
			VendorFoodType.LOADER,
			VendorReview.LOADER,
			MapPinAddress.LOADER,
			Weathers.LOADER,
			MapConfiguration.LOADER,
			PushTag.LOADER,
			EventAlert.LOADER
		};


		modelTypeLoaders = new HashMap<>();
		subpackageLoaders = new HashMap<>();
		for (final ModelLoader modelLoader : modelLoaders) {
			{
				// HashMap.put replaces any earlier entry, so if two loaders report the same type
				// or subpackage, the one later in the array wins.
				modelTypeLoaders.put(modelLoader.getModelType(), modelLoader);
			}

			{
				for (final String subpackage : modelLoader.getSupportedSubpackages()) {
					subpackageLoaders.put(subpackage, modelLoader);
				}
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HashMap<String, HashMap<String, String>> getTableHashMap(){
		return null;
	}

	@Override
	public String getIdColumnName() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ModelType getModelType() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ModelLoader getSpecificLoader(final String targetTable) {
		// Returns null for a name that no loader listed.
		return subpackageLoaders.get(targetTable);
	}

	@Override
	public Collection<String> getSupportedSubpackages() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getSqlCreateString() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getTableName() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Model loadModel(final ModelType type, final long id) {
		// type must be a key registered in the constructor; both the table and the id column come
		// from that loader.
		final ModelLoader modelLoader = modelTypeLoaders.get(type);
		// The id is bound through the ? placeholder, and only loader-supplied table and column
		// names go into the text. For example, the MenuItem loader yields SELECT * FROM MenuItems
		// WHERE MenuItemId= ?.
		final String sql = "SELECT * FROM " + modelLoader.getTableName() + " WHERE " + modelLoader.getIdColumnName() + "= ?";
		final Cursor cursor;

		// news and feed come from the global database when a promoter app uses the master app's news
		if ((type == ModelType.NEWS || type == ModelType.FEED)
				&& PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
				&& PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
			cursor = DatabaseFactory.getGlobalDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
		} else {
			cursor = DatabaseFactory.getAppDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
		}

		try {
			if (cursor.getCount() != 1) {
				new StringBuilder("ModelType: ").append(type);
			}

			// An empty result returns null; if there is more than one row, only the first is
			// handed to the type's loader.
			if (cursor.moveToFirst()) {
				return modelLoader.loadModel(cursor);
			} else {
				return null;
			}
		} finally {
			// The cursor is closed on every path, including when the type's loader throws.
			cursor.close();
		}
	}

	@Override
	public Model loadModel(final Cursor cursor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ContentValues parseModel(final JsonReader reader, final ModelLoader modelLoader, final Database database) throws IOException {
		throw new UnsupportedOperationException();
	}
}
