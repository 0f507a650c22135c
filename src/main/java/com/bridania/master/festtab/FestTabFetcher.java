/*
 * Reads a whole text file from the app's assets into one string, returning null when the file
 * cannot be opened or read.
 */
package com.bridania.master.festtab;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FestTabFetcher {

    public String getTabFileFromAssets(Context applicationContext, String fileName) {
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(applicationContext.getAssets().open(fileName)));

            StringBuilder builder = new StringBuilder();
            String line;

            // readLine drops line terminators, so lines are joined with no newline. For example,
            // lines "{", "\"a\":1" and "}" become "{\"a\":1}".
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }

            String json;
            try {
                json = builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Closing in finally releases the asset stream whether reading succeeded or failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
