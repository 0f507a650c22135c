/*
 * Reads and writes strings, JSON objects and PNG bitmaps as private files in the app's internal
 * storage, and adds helpers that close streams quietly and delete files or directory trees. The
 * JSON methods sit on top of the string methods: writeJsonToFile serialises the object and calls
 * writeStringToFile, while the JSON readers read the text and parse it. Methods that take only a
 * path use ContextHelper's application context, so it must be set first. Most failures come back
 * as false or null rather than as exceptions.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static boolean writeJsonToFile(final JSONObject pJsonObject, final String pPath) {

        boolean success = false;

        // A null object returns false and leaves the file untouched.
        if (pJsonObject != null) {

            success = writeStringToFile(pJsonObject.toString(), pPath);

        }

        return success;

    }

    public static JSONObject readJsonFromFile(final String pPath) {

        JSONObject jsonObject = null;
        final String jsonString = readStringFromFile(pPath);

        if (jsonString != null) {

            try {

                jsonObject = new JSONObject(jsonString);

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

        return jsonObject;

    }
    
    public static JSONObject getJsonObjectFromInputStream(final InputStream pInputStream) {
    	
    	JSONObject jsonObject;
    	
    	// Reading before the null check does no harm, because readStringFromInputStream returns
    	// null for a null stream.
    	String jsonString  = readStringFromInputStream(pInputStream);
    	
    	if(pInputStream == null){
    		
    		jsonObject = null;
    		
    	}else{
	    	
	    	try{
	    		
	    		jsonObject = new JSONObject(jsonString);
	    		
	    	}catch(JSONException e){
	    		
	    		// Text that is not valid JSON yields null.
	    		jsonObject = null;
	    		
	    	}
    	
    	}
    	
    	return jsonObject;
    	
    }

    public static boolean writeStringToFile(final String pString, final String pPath) {

        boolean success = true;

        try {

            final Context context = ContextHelper.getApplicationContext();
            // pPath is a plain file name inside the app's private files directory; openFileOutput
            // rejects names that contain a path separator, and MODE_PRIVATE replaces any existing
            // contents.
            final FileOutputStream fos = context.openFileOutput(pPath, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(pString.getBytes());
            closeOutputStream(fos);

        } catch (Exception e) {

            // Any exception, including one caused by a missing application context, becomes false.
            success = false;

        }

        return success;

    }

    public static String readStringFromFile(final String pPath) {

        String string = null;

        try {

            final Context context = ContextHelper.getApplicationContext();
            // Only a missing file is caught here; after a normal read, readStringFromInputStream
            // closes the stream itself.
            string = readStringFromInputStream(context.openFileInput(pPath));

        } catch (FileNotFoundException e) {
            new StringBuilder("File not found: ").append(e.toString());
        }

        return string;

    }
    
    public static String readStringFromInputStream(final InputStream pInputStream){
    	
    	String jsonString = null;
    	
    	if(pInputStream == null){
    		
    		return null;
    		
    	}
    	
    	try {
			
			String line;
			
			InputStreamReader inputStreamReader = new InputStreamReader(pInputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder jsonBuilder = new StringBuilder(); 
			
			// readLine drops line terminators, so the lines are joined with nothing between them,
			// e.g. "a\nb" reads back as "ab".
			while ((line = bufferedReader.readLine()) != null) { 
				jsonBuilder.append(line); 
			}
			
			pInputStream.close();
			jsonString = jsonBuilder.toString();
			
		} catch (IOException e) {
			
			// A read error yields null.
			jsonString = null;
		}
    	
    	return jsonString;
    	
    }

    public static boolean writeBitmapToFile(final Context pContext, final String pPath, final Bitmap pImage) {

        boolean success = true;
        FileOutputStream fos = null;

        try {

            fos = pContext.openFileOutput(pPath, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect.
            pImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {

            success = false;

        } finally {
            // Runs whether or not compression worked; closeOutputStream also accepts the null left
            // when the file could not be opened.
            closeOutputStream(fos);
        }

        return success;

    }

    public static Bitmap readBitmapFromFile(final Context pContext, final String pPath) {

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = pContext.openFileInput(pPath);
            // Data that cannot be decoded also yields null.
            bitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (FileNotFoundException e) {
            // Missing file yields null
        } finally {
            closeInputStream(fileInputStream);
        }

        return bitmap;
    }

    public static JSONObject readJSONFromFile(final Context pContext, final String pPath) {

        JSONObject jsonObject = null;
        FileInputStream fileInputStream = null;

        try {

            fileInputStream = pContext.openFileInput(pPath);

            // Parsing goes through getJsonObjectFromInputStream, so invalid JSON also yields null.
            jsonObject = getJsonObjectFromInputStream(fileInputStream);

        } catch (FileNotFoundException e) {

        } finally {
            closeInputStream(fileInputStream);
        }

        return jsonObject;
    }

    /**
     * Closes a stream and logs any IOException instead of throwing it, so it can sit in a finally
     * block; null is ignored.
     */
    public static void closeInputStream(final InputStream pInputStream) {

        if (pInputStream != null) {
            try {

                pInputStream.close();

            } catch (IOException e) {

                e.printStackTrace();

            }
        }
    }

    public static void closeOutputStream(final OutputStream pOutputStream) {

        if (pOutputStream != null) {
            try {

                pOutputStream.close();

            } catch (IOException e) {

                e.printStackTrace();

            }
        }
    }

    public static void deleteFile(final String pPath) {

        try {

            // File.delete reports failure by returning false, which is not checked; the catch
            // covers exceptions such as one thrown for a null path.
            new File(pPath).delete();

        } catch (Exception e) {

            e.printStackTrace();

        }
    }
    

    /**
     * Recurses depth-first, so each directory is emptied before its own delete, which fails on a
     * non-empty directory; for a/b/c.txt the order is c.txt, then b, then a.
     */
    public static void deleteDirectory(final File pPath) {

        if (pPath.isDirectory()) {
            for (File file : pPath.listFiles()) {
                deleteDirectory(file);
            }
        }
        pPath.delete();
    }

}
