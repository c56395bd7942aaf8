package com.lenovo.diagnostics.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a system record from a JSON object into a machine type model, a model name and the latest
 * warranty end time in epoch milliseconds. The ID string is split on slashes, and the warranty
 * array is scanned for the greatest end time. success reports whether parsing reached the end. A
 * null object leaves every field at its default, with success false.
 */
public class SystemInfo
{
    private String mtm;
    private String model;
    private long warrantyEnd = 0;
    private boolean success = false;

    public SystemInfo(JSONObject info)
    {
        Warranty lastWarranty = null;
        if(info != null)
        {
            try
            {
                // getString throws when ID is absent. That jumps to the outer catch and skips the
                // warranty scan, yet success is still set to true.
                String id = info.getString("ID");
                if(id != null)
                {
                    String[] idArray = id.split("/");
                    // Needs at least five parts: for a/b/c/d/e, model takes c and mtm takes e.
                    // With fewer parts both stay null.
                    if (idArray.length >= 5)
                    {
                        this.mtm = idArray[4];
                        this.model = idArray[2];
                    }
                }

                JSONArray warrantyArray = info.getJSONArray("Warranty");
                if(warrantyArray != null)
                {
                    for (int i = 0; i < warrantyArray.length(); i++)
                    {
                        try
                        {
                            Warranty warranty = new Warranty(warrantyArray.getJSONObject(i));
                            // Keeps the entry with the largest end. A date that cannot be parsed
                            // gives 0, so that entry wins only when no other entry has a later
                            // end.
                            if ((lastWarranty == null) || (warranty.end > lastWarranty.end))
                                lastWarranty = warranty;
                        } catch (Exception e)
                        {
                            // A warranty entry without End throws inside the Warranty constructor.
                            // The constructor then returns at once with success false and
                            // warrantyEnd still 0.
                            success = false;
                            return;
                        }
                    }
                    // An empty array gives -1, the value for an unknown end.
                    if(lastWarranty != null)
                        this.warrantyEnd = lastWarranty.end;
                    else
                        this.warrantyEnd = -1;
                }
            } catch (JSONException e) {
                this.warrantyEnd = -1;
                // not important. Set warranty end to unknown state
            }
            this.success = true;
        }
    }

    public void setMTM(String mtm) {
        this.mtm = mtm;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public long getWarrantyEnd() {
        return warrantyEnd;
    }

    public String getMTM() {
        return mtm;
    }

    public String getModel() {
        return model;
    }

    public boolean getSuccess() {
        return success;
    }

    private static class Warranty
    {
        private long end;

        Warranty(JSONObject warranty) throws JSONException{
            this.end = parseDateString(warranty.getString("End"));
        }

        public long getEnd() {
            return end;
        }

        private long parseDateString(String dateStr)
        {
            // The pattern has no zone, so the time is read in the default time zone. parse reads
            // from the start of the string, so text after the seconds is ignored.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date;
            try
            {
                date = dateFormat.parse(dateStr);
            }
            catch (ParseException e)
            {
                // Text that cannot be parsed becomes 0 instead of failing the whole record.
                return 0;
            }

            return date.getTime();
        }
    }
}
