/*
 * Keeps stored map configurations and their map files in step with a remote map update JSON. Each
 * update path first fetches that JSON through fetchMapConfigJson and compares its version number
 * with the stored configuration. CheckUpdateTask only reports the result, SimpleMapUpdater
 * downloads and saves one map image, and ProMapUpdater copies new settings and downloads a zip of
 * map tiles. Downloaded or bundled zips go through moveAndUnzipMapTiles, copyFiles and unzip,
 * while loadSeededMapsIfNeeded seeds configurations and tiles from bundled assets.
 */
package com.bridania.master.map.updaters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Display;

import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.MapConfigurationDeserializer;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUpdater {
	private static final String TAG = "MapUpdater";

	public interface MapUpdateListener {
        /**
         * Called when the map update check is complete.
         * @param bool Whether or not a newer map version is available.
         */
        void onCompleted(boolean bool);
    }

	public interface ProMapListener {

		/**
		 * Called when iMaps Pro pin update has completed.
		 * @param success Whether or not update is completed.
		 */
		void onProComplete(boolean success);

		/**
		 * Called when progress of update changes.
		 * @param progress What percentage of update is done.
		 */
		void onUpdate(int progress);

	}

	public interface SimpleMapUpdateListener {
		/**
		 * Called when basic map update is complete.
		 * @param bitmap The Bitmap of map that was just downloaded.
		 */
		void onBasicComplete(Bitmap bitmap);
	}


	/**
	 * Runs checkVersion off the main thread and hands its result to the callback in onPostExecute,
	 * which AsyncTask runs on the main thread.
	 */
	private static final class CheckUpdateTask extends AsyncTask<Object, Void, Boolean> {

		private interface UpdateCallback {
            void onCompleted2(boolean bool);
        }


		private MapConfiguration configuration;
		private UpdateCallback callback;

		CheckUpdateTask(UpdateCallback callback, MapConfiguration configuration) {
			this.callback = callback;
			this.configuration = configuration;
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected final Boolean doInBackground(Object... params) {
			return checkVersion();
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			callback.onCompleted2(result);
		}

		/**
		 * True only when the JSON was fetched, a configuration was given and the fetched version
		 * is strictly greater: fetched 5 against stored 4 gives true, 4 against 4 gives false.
		 * Exceptions inside the try are logged and give false.
		 */
		private Boolean checkVersion() {
			MapConfigJson configJson = fetchMapConfigJson(configuration);
			boolean shouldUpdate = false;

			try {
				if (configJson != null) {
					if (configuration != null) {
						Long newConfigVersion = Long.valueOf(configJson.versionNumber);

						if (newConfigVersion > configuration.getUpdateVersionNumber()) {
							shouldUpdate = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return shouldUpdate;
		}
	}


	/**
	 * AsyncTask.execute must be called from the main thread, and the listener then receives the
	 * result on that thread.
	 */
	public static void checkUpdate(MapConfiguration configuration, final MapUpdateListener listener) {
		CheckUpdateTask update = new CheckUpdateTask(new CheckUpdateTask.UpdateCallback() {
            @Override
            public void onCompleted2(boolean bool) {
                listener.onCompleted(bool);
            }
        }, configuration);
		update.execute();
	}

	/**
	 * Parses the map configurations from the given JSON and persists each of them.
	 */
	public static void deserializeMapConfig(String json) {

		MapConfigurationDeserializer importer = new MapConfigurationDeserializer();
		List<MapConfiguration> mapConfigs = null;

		// A null json leaves everything unchanged; otherwise every parsed configuration is
		// persisted in turn.
		if (json != null) {
			mapConfigs = importer.parseMapConfigJson(json);

			for(MapConfiguration configuration : mapConfigs){
				configuration.persistMapConfigurationData();
			}
		}
	}


	/**
	 * True when at least one active configuration is stored.
	 */
	public static boolean hasMaps() {
		return MapConfiguration.LOADER.loadAllActive().size() != 0;
	}


    /**
     * Extracts the bundled tile zips for every stored configuration of every known app id, so the
     * configurations must already be persisted.
     */
    public static void unzipAllMapTiles(Context context){
        ArrayList<Integer> appIds = PreferencesFactory.getGlobalPreferences().getAppIdList();

        for (int i = 0; i < appIds.size(); i++) {
            List<MapConfiguration> mapConfigs = MapConfiguration.LOADER.loadMapConfigurationByAppId(appIds.get(i));

            for (MapConfiguration configuration: mapConfigs) {
                try {
                    // The asset folder is maps/appId/updateKey/localKey; each file in it is copied
                    // into the configuration folder under its own name and then unzipped.
                    String filepath = "maps" + File.separator + configuration.getAppId() + File.separator + configuration.getUpdateKey() + File.separator + configuration.getLocalKey();
                    // If the folder lists no files, reading the first name throws, and the catch
                    // moves on to the next configuration.
                    String[] tileFilename = context.getAssets().list(filepath);
                    new StringBuilder("filename:").append(tileFilename[0]);
                    for (int k = 0; k < tileFilename.length; k++) {
                        InputStream f = context.getAssets().open(filepath + File.separator + tileFilename[k]);
                        // No listener is passed, so no progress is reported for bundled tiles.
                        moveAndUnzipMapTiles(ContextHelper.getApplicationContext(), f, configuration, null, configuration.getFolder(ContextHelper.getApplicationContext()) + tileFilename[k]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The listener's onUpdate is called from the worker thread during unzipping, while
     * onProComplete arrives on the main thread.
     */
    public static void updateProMap(Context context, MapConfiguration configuration, final ProMapListener listener) {
		ProMapUpdater proUpdate = new ProMapUpdater(context, new ProMapListener() {
            @Override
            public void onProComplete(boolean bool) {
                listener.onProComplete(bool);
            }

            @Override
            public void onUpdate(int progress) {
                listener.onUpdate(progress);
            }
        }, configuration);

		proUpdate.execute();
	}


	public static void updateBasicMap(Context context, Display display, MapConfiguration configuration, final SimpleMapUpdateListener listener) {
		SimpleMapUpdater basicUpdater = new SimpleMapUpdater(context, display, new SimpleMapUpdateListener() {

			@Override
			public void onBasicComplete(Bitmap bitmap) {
				listener.onBasicComplete(bitmap);
			}

		}, configuration);

		basicUpdater.execute();
	}


	/**
	 * Fetches mapupdate.json from the map_configurations folder for the active app id and
	 * language, and returns null only when no JSON text comes back. Fields start at Java defaults,
	 * so when no entry matches, or parsing fails before the version is read, versionNumber stays
	 * 0.
	 */
	private static MapConfigJson fetchMapConfigJson(MapConfiguration configuration) {

		AssetFile assets = new AssetFile();
		assets.setAppId(PreferencesFactory.getGlobalPreferences().getActiveAppId());
		assets.setS3FolderName("map_configurations");
		assets.setAssetsFolder("maps");
		assets.setFileName("mapupdate.json");
		assets.setLanguageCode(LanguageUtils.getBestMatchLanguage());

		String json = FileFetcher.getJsonFile(ContextHelper.getApplicationContext(), assets);

		if (json == null) {
			return null;
		}

		MapConfigJson mapConfigJson = new MapConfigJson();

		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject mapsUpdateObject = jsonObject.getJSONObject("iOS");
			JSONArray maps = mapsUpdateObject.getJSONArray("maps");

			for (int i = 0; i < maps.length(); i++) {

				JSONObject map = maps.getJSONObject(i);
				String iOSId = map.getString("identifier");

				long mapId = configuration.getId();
				// The entry is chosen by its position in the array, not by its identifier: a
				// configuration id of 2 selects the third entry.
				if (i == mapId){
					mapConfigJson.displayName = map.getString("display_name");
					mapConfigJson.updateKey = map.getString("map_type");
					mapConfigJson.versionNumber = map.getInt("MapVersionNumber");
					mapConfigJson.assetUrl = map.getString("asset_url");
					mapConfigJson.initialZoom = map.getLong("initial_zoom");

					// Stored as bracket-free text, so [1,2,3] becomes 1,2,3; the pin subtype ids
					// below get the same treatment.
					if (!map.isNull("stage_ids")) {
						String stageIdsString = map.getString("stage_ids");
						stageIdsString = stageIdsString.replace("[", "");
						stageIdsString = stageIdsString.replace("]", "");
						mapConfigJson.stageIds = stageIdsString;
					}

					if (!map.isNull("pin_subtype_ids")) {
						String pinSubTypes = map.getString("pin_subtype_ids");
						pinSubTypes = pinSubTypes.replace("[", "");
						pinSubTypes = pinSubTypes.replace("]", "");
						mapConfigJson.pinSubTypeIds = pinSubTypes;
					}

					if (!map.isNull("SaveKey")) {
						mapConfigJson.saveKey = map.getString("SaveKey");
					}

					// Without coordinates the four bounds stay at 0.0.
					if (!map.isNull("coordinates")) {
						JSONObject coordinates = map.getJSONObject("coordinates");
						mapConfigJson.swLat = coordinates.getDouble("sw_lat");
						mapConfigJson.swLon = coordinates.getDouble("sw_lon");
						mapConfigJson.neLat = coordinates.getDouble("ne_lat");
						mapConfigJson.neLon = coordinates.getDouble("ne_lon");
					}

					if (!map.isNull("kml_url")) {
						mapConfigJson.kmlUrl = map.getString("kml_url");
					}
				}
			}
		} catch (JSONException e) {
			// A JSONException partway through keeps the fields set before it, and the object is
			// still returned.
			e.printStackTrace();
		}

		return mapConfigJson;
	}


	/**
	 * Copies the stream to the given zip path, unzips it into the configuration's folder
	 * and then unzips any nested .zip files found there.
	 * @return paths of the unzipped resource directories
	 */
	public static List<String> moveAndUnzipMapTiles(Context context, InputStream inputStream, MapConfiguration configuration, MapUpdater.ProMapListener listener, String filepath) {
		// Deletes the configuration folder, copies the stream to filepath, and unzips it into that
		// folder. It then unzips every .zip found in the directory returned by unzip. Errors are
		// printed and an empty list is returned.
		List<String> fileList = new ArrayList<>();
		try{
			File newFile = new File(filepath);
			File oldFile = new File(configuration.getFolder(context));
			if(oldFile.exists()){
				oldFile.delete();
			}
			copyFiles(inputStream, newFile);
			// unzip returns the path of the last directory entry; if there is none, source is null
			// and the File constructor below throws, which the catch turns into an empty list.
			String source = MapUpdater.unzip(newFile, oldFile);
			fileList.add(source);
			newFile.delete();
			File rootFolder = new File(source);
			// Only the direct children of that directory are scanned for nested zips.
			File[] zipFolder = rootFolder.listFiles();
			for(int i =0; i < zipFolder.length; i ++){
				File zip = zipFolder[i];
				if(zip.getName().endsWith(".zip") && !zip.isDirectory()){
					if(listener != null){
						if(zipFolder.length != 1){
							// The index counts every child, not only zips, so with four children
							// the zip at index 2 reports 50 and the last reports 75; only a
							// single-child folder reports 100.
							int progress = (int)(((float)i / (float)zipFolder.length) * 100f);
							listener.onUpdate(progress);
						} else {
							listener.onUpdate(100);
						}
					}

					// Nested zips are extracted beside themselves, into the folder that holds
					// them.
					File newDir = zip.getParentFile().getAbsoluteFile();
					String path = MapUpdater.unzip(zip, newDir);
					fileList.add(path);
					zip.delete();
				}

			}
		} catch(Exception e){
			e.printStackTrace();
			// Any failure, even after partial extraction, returns an empty list, which
			// downloadMapZip treats as a failed update.
			fileList.clear();
		}

		return fileList;
	}


	/**
	 * Writes all bytes from input stream to new created/replaced file.
	 * @param in input stream to copy
	 * @param file file to replace
	 */
	public static void copyFiles(InputStream in, File file) {
		try {

			// Missing parent folders are created first so the output stream can open.
			File parentFile = file.getParentFile();

			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}

			if(!file.exists()){
				file.createNewFile();
			}else{
				// createNewFile leaves an existing file as it is; FileOutputStream below truncates
				// it, so old content is replaced either way.
				file.createNewFile();
			}

			FileOutputStream fout = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int noOfBytes = 0;

			// Copying stops at the first read that returns 0 or -1.
			while ((noOfBytes = in.read(b)) > 0) {
				try {
					fout.write(b, 0, noOfBytes);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Closes the caller's input stream as well as the output.
			in.close();
			fout.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


    /**
	 * Unzip a .zip file into destination directory.
	 *
	 * @param zipname The name of the file to unzip.
	 * @param target The location to put the resulting files.
	 * 
	 * @return the path of the last directory entry whose path does not contain "MACOS", or null.
	 * @throws IOException
	 */
	public static String unzip(File zipname, File target) throws IOException {

		String addition = null;
		ZipFile zipfile = new ZipFile(zipname);

		Enumeration<?> entries = zipfile.entries();

		while (entries.hasMoreElements()) {

			ZipEntry entry = (ZipEntry) entries.nextElement();

			// Entry names are resolved relative to target before anything is written.
			File dest = new File(target, entry.getName());

			// An entry such as ../x that resolves outside target aborts the whole unzip with an
			// IOException; entries handled before it stay on disk.
			if (!isInsideDirectory(dest, target)) {
				throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
			}

			// entry is a directory.
			if (entry.isDirectory()) {
				dest.mkdirs();
				String directory = dest.getPath();

				
				// Directories whose path contains MACOS, such as __MACOSX, never become the
				// returned path.
				if(!directory.contains("MACOS"))
					addition = directory;
			}
			// entry is a file.
			else {
				// Parents are created for files whose directory entry is absent or comes later in
				// the archive.
				dest.getParentFile().mkdirs();
				InputStream in = zipfile.getInputStream(entry);

				try {
					OutputStream out = new FileOutputStream(dest);

					try {
						copyStream(in, out);
					} finally {
						// ensure that no matter what happens, close the
						// streams
						out.close();
					}

				} catch (Exception e) {
					// A file that fails to copy is logged, and extraction moves on to the next
					// entry.
					e.printStackTrace();
				} finally {
					in.close();
				}
			}
		}
		
		return addition;
	}


	/**
	 * Returns whether the given file resolves to the directory itself or to a path below it.
	 */
	private static boolean isInsideDirectory(File file, File directory) throws IOException {
		// Canonical paths resolve .. and symbolic links before comparing.
		String directoryPath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator keeps a sibling like /data/maps2 from matching /data/maps.
		String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
		return filePath.equals(directoryPath) || filePath.startsWith(prefix);
	}


	/**
	 * Copies the information from the input stream to the output stream.
	 * Only used internally, for map unzipping.
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int len;

		// Stops when read returns -1; the caller closes both streams.
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}
	}


	public static void loadSeededMapsIfNeeded() {
        // AsyncTask.execute(Runnable) runs this on AsyncTask's default executor, off the calling
        // thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Seeding runs while onboarding is incomplete or no active maps are stored, and
                // reads only the JSON bundled in assets.
                if(!PreferencesFactory.getGlobalPreferences().isOnboardingComplete() || !MapUpdater.hasMaps()){
                    ArrayList<Integer> appIds = PreferencesFactory.getGlobalPreferences().getAppIdList();

                    for (int i = 0; i < appIds.size(); i++) {
                        // Configurations are seeded only for app ids Utils does not flag as
                        // promoter master; the tile step below still walks every app id.
                        if (!Utils.isAppIdPromoterMaster(appIds.get(i))) {

                            AssetFile assets = new AssetFile();
                            assets.setAppId(appIds.get(i));
                            assets.setS3FolderName("map_configurations");
                            assets.setAssetsFolder("maps");
                            assets.setFileName("mapupdate.json");
                            assets.setLanguageCode(LanguageUtils.getBestMatchLanguage());

                            String jsonFile = FileFetcher.getJsonFileFromAssets(ContextHelper.getApplicationContext(), assets);

                            if (jsonFile != null) {
                                MapUpdater.deserializeMapConfig(jsonFile);
                            }
                        }
                    }

                    // Runs after every configuration is persisted, since it loads configurations
                    // by app id to find their tile assets.
                    MapUpdater.unzipAllMapTiles(ContextHelper.getApplicationContext());
                }


            }
        });
    }




	/**
	 * Fetches the update JSON and, for a newer version, downloads one map image, stores it and
	 * updates the configuration; the bitmap or null goes to the listener on the main thread.
	 */
	public static class SimpleMapUpdater extends AsyncTask<Object, Integer, Bitmap> {
		SimpleMapUpdateListener listener;
		int width;
		int height;

		MapConfiguration configuration;
		Context context;

		private SimpleMapUpdater(Context context, Display display, SimpleMapUpdateListener listener, MapConfiguration configuration) {
			this.listener = listener;
			this.context = context;
			height = display.getHeight();
			width = display.getWidth();
			this.configuration = configuration;
		}

		/**
		 * Downloads the map image if a newer version exists and saves it as a JPEG.
		 */
		@Override
		protected Bitmap doInBackground(Object... arg0) {
			MapConfigJson configJson = fetchMapConfigJson(configuration);

			Bitmap bitmap = null;

			if(configJson == null) {
				return null;

			} else {

				try {
					long configuration_version = configJson.versionNumber;

					long currentConfigVersionNumber = configuration.getUpdateVersionNumber();

					// Nothing is downloaded unless the fetched version is strictly greater than
					// the stored one; otherwise null is returned.
					if (configuration_version > currentConfigVersionNumber) {
						String assetUrl = configJson.assetUrl;

						String folder = configuration.getFolder(context);
						File folderFile = new File(folder + File.separator + configuration.getImageResourceFolder());

						BitmapFactory.Options options = new BitmapFactory.Options();
						// inSampleSize 2 halves each dimension: a 2000 by 1000 image decodes as
						// 1000 by 500, a quarter of the pixels.
						options.inSampleSize = 2;

						InputStream inputStream = Utils.download(assetUrl);

                        // Use a specialized InputStream that returns only after this skip call has skipped the exact number of bytes,
                        // since InputStreams can return at any point during this call--sometimes before skipping all the bytes.
                        final class FullySkippingInputStream extends FilterInputStream {
                            private FullySkippingInputStream(InputStream inputStream) {
                                super(inputStream);
                            }

                            @Override
                            public final long skip(long bytesToSkip) throws IOException {
                                long totalBytesSkipped = 0L;
                                // Keeps calling skip until the requested count is reached or a
                                // one-byte read finds the end of the stream.
                                while (totalBytesSkipped < bytesToSkip) {
                                    long bytesSkipped;
                                    long amountLeft = bytesToSkip - totalBytesSkipped;

                                    bytesSkipped = in.skip(amountLeft);
                                    if (bytesSkipped == 0L) {
                                        // Nothing was skipped, so read a single byte to make progress
                                        // or to detect the end of the stream.
                                        if (read() < 0) {
                                            break;
                                        }
                                        bytesSkipped++;
                                    }
                                    totalBytesSkipped += bytesSkipped;
                                }
                                return totalBytesSkipped;
                            }
                        }

                        inputStream = new FullySkippingInputStream(inputStream);
						bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                        FileOutputStream fileOutputStream = new FileOutputStream(folderFile);
                        BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);

                        // A failed decode returns before the version is updated, so the next run
                        // tries again.
                        if(bitmap == null) {
                            return null;
                        }

						// Saved as JPEG at quality 100 into the image resource path under the
						// configuration folder.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

						outputStream.flush();
						outputStream.close();

						// Version and display name are persisted only after the image is written.
						configuration.setUpdateVersionNumber(configuration_version);
						configuration.setDisplayName(configJson.displayName);

						configuration.persistConfigurationUpdateData();
						return bitmap;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}

		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			listener.onBasicComplete(bitmap);
			configuration.setDisplayName(configuration.getDisplayName());
		}
	}


	/**
	 * Fetches the update JSON, applies new settings to a Pro configuration when needed, then
	 * downloads and unzips its tile zip; true is reported only when all of that succeeds.
	 */
	public static class ProMapUpdater extends AsyncTask<Object, Void, Boolean> {
		MapConfiguration configuration;
		ProMapListener listener;
		Context context;

		public ProMapUpdater(Context context, ProMapListener listener, MapConfiguration configuration){
			this.context = context;
			this.listener = listener;
			this.configuration = configuration;
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			MapConfigJson configJson = fetchMapConfigJson(configuration);

			if(configJson == null) {
				return false;

			} else {
				try {
					long newConfigVersion = configJson.versionNumber;
					long proConfigVersion = configuration.getUpdateVersionNumber();

					// Settings are also refreshed before onboarding finishes, even without a newer
					// version.
					if (newConfigVersion > proConfigVersion || !PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
						String newPath = configuration.getFolder(context);

						// ProCategory configurations take stage, pin subtype and save key settings
						// and ProPath ones take the KML URL; all types then take zoom, bounds,
						// path, version and name.
						if(configuration.getConfigurationType() == MapConfiguration.ConfigurationType.ProCategory) {
							configuration.setStageIds(configJson.stageIds);
							configuration.setMapPinSubtypeIds(configJson.pinSubTypeIds);
							configuration.setSaveKey(configJson.saveKey);
						}

						if(configuration.getConfigurationType() == MapConfiguration.ConfigurationType.ProPath) {
							configuration.setUpdateKmlUrls(configJson.kmlUrl);
						}

						configuration.setUpdateZoom(configJson.initialZoom);

						configuration.setUpdateGroundOverlayLatLngBounds(configJson.swLat, configJson.swLon, configJson.neLat, configJson.neLon);
						configuration.setUpdatePath(newPath);
						configuration.setUpdateVersionNumber(newConfigVersion);
						configuration.setDisplayName(configJson.displayName);

						configuration.persistConfigurationUpdateData();
					}

                    // The zip is downloaded on every successful fetch, whether or not the settings
                    // were updated above.
                    downloadMapZip(context, configJson.assetUrl);

					return true;

				} catch (Exception e) {
					// The update failed; reported as false below.
				}
			}

			return false;
		}

		private String downloadMapZip(Context context, String mapUrl) throws Exception {

			// The zip path is the configuration folder followed by the image resource folder name
			// with .zip appended.
			String zipPath = configuration.getFolder(this.context) + configuration.getImageResourceFolder() + ".zip";

			if(listener != null){
				listener.onUpdate(0);
			}
			// A malformed URL throws out of here, so doInBackground returns false.
			URL url = new URL(mapUrl);

			new StringBuilder("URL(").append(mapUrl).append("): ").append(url.toString());

			InputStream inputStream = null;

			try {

                inputStream = url.openStream();

			} catch (FileNotFoundException e) {
				// The stream stays null, so the copy below fails and is logged there.
			}

			// An empty list means copying or unzipping failed; throwing makes doInBackground
			// return false.
			if (MapUpdater.moveAndUnzipMapTiles(context, inputStream, configuration, listener, zipPath).isEmpty()) {
				throw new IOException("Map tiles could not be unzipped");
			}

			return zipPath;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if(listener != null) {
				listener.onProComplete(success);
			}
		}
	}
}
