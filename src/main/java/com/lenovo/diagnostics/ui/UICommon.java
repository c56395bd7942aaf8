/*
 * Static helpers that turn stored severity and category keys into a drawable resource id and a
 * localized label.
 */
package com.lenovo.diagnostics.ui;

import android.content.Context;
import android.content.res.Resources;

import com.lenovo.diagnostics.R;

public class UICommon {
  /**
   * Returns the drawable for one of four severity keys; any other key keeps the unknown drawable.
   * A switch on a String requires sev to be non-null.
   */
  static public int getSeverityImageId(String sev) {
    int retVal = R.drawable.unknown;
    switch (sev) {
      case "type_cat": {
        retVal = R.drawable.catastrophic;
        break;
      }
      case "type_warn": {
        retVal = R.drawable.warning;
        break;
      }
      case "type_err": {
        retVal = R.drawable.error;
        break;
      }
      case "type_info": {
        retVal = R.drawable.information;
        break;
      }
    }

    return retVal;
  }

  /**
   * Each known category key resolves to its string resource, and any other key resolves to the na
   * string. cat must be non-null for the switch.
   */
  static public String getCategoryText(Context context, String cat) {
    Resources r = context.getResources();
    String catText;

    switch(cat) {
      case "cat_bio":
      {
        catText = r.getString(R.string.bios); break;
      }

      case "cat_sys":
      {
        catText = r.getString(R.string.system); break;
      }

      case "cat_thm":
      {
        catText = r.getString(R.string.thermals); break;
      }

      case "cat_fan":
      {
        catText = r.getString(R.string.fans); break;
      }

      case "cat_svp":
      {
        catText = r.getString(R.string.sys_voltages); break;
      }

      case "cat_psu":
      {
        catText = r.getString(R.string.power_supply); break;
      }

      case "cat_sto":
      {
        catText = r.getString(R.string.ssd); break;
      }

      case "cat_usb":
      {
        catText = r.getString(R.string.fpio); break;
      }

      case "cat_thinkpad":
      {
        catText = r.getString(R.string.thinkpad); break;
      }

      default:
      {
        catText = r.getString(R.string.na); break;
      }
    }

    return catText;
  }
}
