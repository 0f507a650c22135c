/*
 * Represents one vendor menu item, with server counts (likes, tries, reviews, rating total) and
 * the user's own tried and on-menu flags, and supplies the loader for the MenuItems table. Rows
 * become instances through the loader's loadModel. toggleUserTried, toggleUserMenu and clearDirty
 * change a field and then write it straight to that row in the app database, while setIsUserTried
 * and setIsUserMenu change memory only. The dirty flag marks a user-menu change that is still
 * pending, and added() folds that pending change into the tried count until clearDirty resets it.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class MenuItem extends Model {

	public static final ModelLoader LOADER = new MenuItemLoader();
	private long menuItemId;
	private long vendorId;
	private boolean userTried;
	private boolean userMenu;
	private String menuItemUrlId;
	private String menuItemImage;
	private double menuItemPrice;
	private long menuItemSort;
	private String menuItemName;
	private String menuItemDescription;
	private long likes;
	private long tried;
	private long reviewCount;
	private long ratingTotal;
	private long triedTime;

	// set when the user menu state changed locally and is not yet synced
	private boolean dirty;

	private MenuItem() {}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		String description = "";
		description += "MenuItemId: " + menuItemId + " ; ";
		description += "VendorId: " + vendorId + " ; ";
		description += "IsUserTried: " + userTried + " ; ";
		description += "IsUserMenu: " + userMenu + " ; ";
		description += "MenuItemUrlId: " + menuItemUrlId + " ; ";
		description += "MenuItemImage: " + menuItemImage + " ; ";
		description += "MenuItemPrice: " + menuItemPrice + " ; ";
		description += "MenuItemSort: " + menuItemSort + " ; ";
		description += "MenuItemName: " + menuItemName + " ; ";
		description += "MenuItemDescription: " + menuItemDescription + " ; ";
		description += "Likes: " + likes + " ; ";
		description += "Tried: " + tried + " ; ";
		description += "TriedTime: " + triedTime + " ; ";
		description += "ReviewCount: " + reviewCount + " ; ";
		description += "RatingTotal: " + ratingTotal + " ; ";
		description += "IsDirty: " + dirty + " ; ";
		return description;
	}

	/** {@inheritDoc} */
	@Override
	public long getId() {
		return menuItemId;
	}  //menu item id

	/** {@inheritDoc} */
	@Override
	public ModelType getModelType() {
		return ModelType.MENU_ITEM;
	}

	public long getVendorId() {
		return vendorId;
	}

	public boolean isUserTried() {
		return userTried;
	}

	public boolean isUserMenu() {
		return userMenu;
	}

	/**
	 * The String getters return an empty string instead of null when the field is null.
	 */
	public String getMenuItemUrlId() {
		return menuItemUrlId != null ? menuItemUrlId : "";
	}

	public String getMenuItemImage() {
		return menuItemImage != null ? menuItemImage : "";
	}

	public double getMenuItemPrice() {
		return menuItemPrice;
	}

	public long getMenuItemSort() {
		return menuItemSort;
	}

	public String getMenuItemName() {
		return menuItemName != null ? menuItemName : "";
	}

	public String getMenuItemDescription() {
		return menuItemDescription != null ? menuItemDescription : "";
	}

	public long getLikes() {
		return likes;
	}

	public long getTried() {
		return tried;
	}
	
	public long getTriedTime() {
		return triedTime;
	}

	public long getReviewCount() {
		return reviewCount;
	}

	public long getRatingTotal() {
		return ratingTotal;
	}

	/**
	 * Returns 0 when there are no reviews, which also keeps the division below from dividing by
	 * zero.
	 */
	public int getAverageRating() {
		if (reviewCount == 0) {
			return 0;
		}
		double avg = Math.round((ratingTotal / reviewCount) * 100d) / 100d;
		return (int) avg;
	}
	
	public boolean isDirty(){
		return dirty;
	}

	/**
	 * Flips the flag and writes 1 or 0 to IsUserTried for this row; the dirty flag is left as it
	 * is.
	 */
	public void toggleUserTried() {
		userTried = !userTried;

		final ContentValues cv = new ContentValues();
		cv.put("IsUserTried", userTried ? 1 : 0);

		// The WHERE clause is built from the numeric id, so it matches only this item's primary
		// key.
		DatabaseFactory.getAppDatabase().update("MenuItems", cv, "MenuItemId=" + menuItemId);
	}

	public void toggleUserMenu(){
		userMenu = !userMenu;
		// dirty is toggled, not set. Toggling twice returns both userMenu and dirty to their
		// starting values, so a change followed by its undo leaves nothing pending.
		dirty = !dirty;
		// tried time is stored in seconds
		final long now = System.currentTimeMillis() / 1000L;
		// triedTime is updated on every toggle, whether the item goes on or off the menu.
		triedTime = now;
		
		final ContentValues cv = new ContentValues();
		cv.put("IsUserMenu", userMenu ? 1 : 0);
		cv.put("IsDirty", dirty ? 1 : 0);
		cv.put("TriedTime", triedTime);

		DatabaseFactory.getAppDatabase().update("MenuItems", cv, "MenuItemId=" + menuItemId);
	}

	public long added() {
		// Example: with tried at 10 and a pending change, the result is 11 if the item is now on
		// the user's menu and 9 if it was taken off. With no pending change it is 10.
		long add = 0;
		if (dirty) {
			if (this.userMenu) {
				add = 1;
			} else {
				add = -1;
			}
		}
		return add + this.tried;
	}

	/**
	 * Changes memory only; unlike the toggles, nothing is written to the database.
	 */
	public void setIsUserTried(final boolean isUserTried) {
		this.userTried = isUserTried;
	}

	public void setIsUserMenu(final boolean isUserMenu) {
		this.userMenu = isUserMenu;
	}

	public void clearDirty() {
		// Resets both the field and the IsDirty column, so added() returns the plain tried count
		// from then on.
		this.dirty = false;
		final ContentValues cv = new ContentValues();
		cv.put("IsDirty", 0);
		DatabaseFactory.getAppDatabase().update("MenuItems", cv, "MenuItemId=" + menuItemId);
	}

	private static final class MenuItemLoader extends ModelLoader {
		private MenuItemLoader() {
			// Each JSON key is paired with a parser; the Tries key uses a parser named Tried,
			// which is the column loadModel reads. Columns such as IsUserTried, IsUserMenu,
			// TriedTime and IsDirty are not paired with any JSON key here.
			putParserHelper("MenuItemId", new JsonLongParser("MenuItemId"));
			putParserHelper("VendorId", new JsonLongParser("VendorId"));
			putParserHelper("MenuItemImage", new JsonStringParser("MenuItemImage"));
			putParserHelper("MenuItemPrice", new JsonDoubleParser("MenuItemPrice"));
			putParserHelper("MenuItemSort", new JsonLongParser("MenuItemSort"));
			putParserHelper("MenuItemName", new JsonStringParser("MenuItemName"));
			putParserHelper("MenuItemDescription", new JsonStringParser("MenuItemDescription"));
			putParserHelper("Likes", new JsonLongParser("Likes"));
			putParserHelper("Tries", new JsonLongParser("Tried"));
		}

		/** {@inheritDoc} */
		@Override
		public final ModelType getModelType() {
			return ModelType.MENU_ITEM;
		}

		/** {@inheritDoc} */
		@Override
		public final Collection<String> getSupportedSubpackages() {
			return Arrays.asList("MenuItems");
		}

		/** {@inheritDoc} */
		@Override
		public final Model loadModel(final Cursor cursor) {
			// Every column is read by name; the boolean flags are INTEGER columns holding 1 or 0,
			// as the toggle methods write them.
			MenuItem menuItem = new MenuItem();

			menuItem.menuItemId = readLong(cursor, "MenuItemId");
			menuItem.vendorId = readLong(cursor, "VendorId");
			menuItem.userTried = readBoolean(cursor, "IsUserTried");
			menuItem.userMenu = readBoolean(cursor, "IsUserMenu");
			menuItem.menuItemUrlId = readString(cursor, "MenuItemUrlId");
			menuItem.menuItemImage = readString(cursor, "MenuItemImage");
			menuItem.menuItemPrice = readDouble(cursor, "MenuItemPrice");
			menuItem.menuItemSort = readLong(cursor, "MenuItemSort");
			menuItem.menuItemName = readString(cursor, "MenuItemName");
			menuItem.menuItemDescription = readString(cursor, "MenuItemDescription");
			menuItem.likes = readLong(cursor, "Likes");
			menuItem.tried = readLong(cursor, "Tried");
			menuItem.ratingTotal = readLong(cursor, "RatingTotal");
			menuItem.reviewCount = readLong(cursor, "ReviewCount");
			menuItem.triedTime = readLong(cursor, "TriedTime");

			menuItem.dirty = readBoolean(cursor, "IsDirty");

			return menuItem;
		}


		/** {@inheritDoc} */
		@Override
		public final String getIdColumnName() {
			return "MenuItemId";
		}

		/** {@inheritDoc} */
		@Override
		public final String getSqlCreateString() {
			// IF NOT EXISTS keeps an existing table and its rows, including the user flags, when
			// this runs again.
			return "CREATE TABLE IF NOT EXISTS MenuItems("
					+ "MenuItemId INTEGER PRIMARY KEY,"
					+ "VendorId INTEGER,"
					+ "IsUserTried INTEGER,"
					+ "IsUserMenu INTEGER,"
					+ "MenuItemUrlId TEXT,"
					+ "MenuItemImage TEXT,"
					+ "MenuItemPrice REAL,"
					+ "MenuItemSort INTEGER,"
					+ "MenuItemName TEXT,"
					+ "MenuItemDescription TEXT,"
					+ "Likes INTEGER,"
					+ "Tried INTEGER,"
					+ "TriedTime INTEGER,"
					+ "ReviewCount INTEGER,"
					+ "RatingTotal INTEGER,"
					+ "IsRemoved INTEGER,"
					+ "IsDirty INTEGER"
					+ ")";
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public final String getTableName() {
			// Must stay equal to the table name in the CREATE TABLE text and in the update calls
			// above, which hard-code MenuItems.
			return "MenuItems";
		}
	}

}
