/*
 * Keeps a list of targets as JSON text in a private app file rather than in the targets table,
 * whose column names it only declares for the shared helper. addJsonTargets serialises a JSONArray
 * and replaces the whole file; getJsonTargets reads the file back through readFromFile and turns
 * each array element into a Target. Read and write failures are logged and never thrown, so
 * callers get an empty or partial list instead of an error.
 */
package com.bridevel.android.DBHandlers;

import android.content.Context;
import android.util.Log;

import com.bridevel.android.Models.Target;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetDBHandler extends DBAdapter
{
    /**
     * Kept because the file methods need a Context to open the app's private files.
     */
    private Context context;
    private static final String JSON_FILE = "personalTargets.json";
    public static final String KEY_ID = "_id";
    public static final String KEY_TARGET_THUMBNAIL = "thumbnail";
    public static final String KEY_TARGET_ID = "id";
    public static final String KEY_TARGET_NAME = "name";
    public static final String KEY_CAMPAIGN_ID = "campaign_id";
    public static final String KEY_CAMPAIGN_NOTE = "campaign_note";
    public static final String KEY_CAMPAIGN_SOURCE = "campaign_source";
    public static final String KEY_TARGET_TYPE = "target_type";
    public static final String KEY_TARGETABLE_ID = "targetable_id";

    public TargetDBHandler(Context context)
    {
        super(context);
        this.context = context;
    }

    public void addJsonTargets(JSONArray targets){
        // The array is written as one line, replacing any file already stored.
        writeToFile(targets.toString());
    }

    public List<Target> getJsonTargets()
    {
        List<Target> listTargets = new ArrayList<Target>();
        String jsonTargets = readFromFile();
        try {
            // An empty string from readFromFile, after a missing or unreadable file, makes this
            // constructor throw, and the outer catch then returns an empty list.
            JSONArray targets = new JSONArray(jsonTargets);

            for(int i=0; i<targets.length(); i++){
                Target curTarget = new Target();
                // Both nested objects are required: if either is missing, the JSONException
                // reaches the outer catch, which stops the loop and returns only the targets built
                // before this element.
                JSONObject curCampaignTarget = targets.getJSONObject(i).getJSONObject("campaign_target");
                JSONObject curJsonTarget = targets.getJSONObject(i).getJSONObject("target");

                try {
                    // Only thumbnail is read from the element itself; the other fields come from
                    // its target or campaign_target object, each falling back to an empty string
                    // when its key is absent. For
                    // {"thumbnail":"a","target":{"id":"7"},"campaign_target":{"id":"3"}} this
                    // gives thumbnail a, id 7, campaign_id 3 and empty name, note, source, type
                    // and targetable id.
                    curTarget.thumbnail = targets.getJSONObject(i).getString("thumbnail");
                } catch (JSONException e){
                    curTarget.thumbnail = "";
                }

                try {
                    curTarget.id = curJsonTarget.getString("id");
                } catch (JSONException e){
                    curTarget.id = "";
                }

                try {
                    curTarget.name = curJsonTarget.getString("name");
                } catch (JSONException e){
                    curTarget.name = "";
                }

                try {
                    curTarget.campaign_id = curCampaignTarget.getString("id");
                } catch (JSONException e){
                    curTarget.campaign_id = "";
                }

                try {
                    curTarget.note = curCampaignTarget.getString("note");
                } catch (JSONException e){
                    curTarget.note = "";
                }

                try {
                    curTarget.source = curCampaignTarget.getString("source");
                } catch (JSONException e){
                    curTarget.source = "";
                }

                try {
                    // target_type is filled from the targetable_type key.
                    curTarget.target_type = curCampaignTarget.getString("targetable_type");
                } catch (JSONException e){
                    curTarget.target_type = "";
                }

                try {
                    curTarget.targetable_id = curCampaignTarget.getString("targetable_id");
                } catch (JSONException e){
                    curTarget.targetable_id = "";
                }

                listTargets.add(curTarget);
            }
        } catch (JSONException e){}
        return listTargets;
    }

    private void writeToFile(String data) {
        try {
            // MODE_PRIVATE truncates an existing file, so each write replaces the stored list
            // instead of appending to it.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(JSON_FILE, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    private String readFromFile() {

        String ret = "";
        try {
            try { System.gc(); } catch(Exception e){ Log.d("TargetDBHandler","Exception collecting garbage"); }
            InputStream inputStream = context.openFileInput(JSON_FILE);
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line breaks and the lines are joined with no separator, which
                // keeps the single-line output of JSONArray.toString intact.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("TargetDBHandler", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("TargetDBHandler", "Can not read file: " + e.toString());
        } catch(OutOfMemoryError oe){
            // OutOfMemoryError is caught as well, so a file too large to hold gives an empty
            // string instead of a crash.
            Log.e("TargetDBHandler", "Out of memory error: " + oe.toString());
        }
        return ret;
    }
}
