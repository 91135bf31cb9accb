/*
 * Answer shape with a single version string, filled by Gson.
 */
package com.welrerio.wifi.WebService.Models;

public class SoAppUpdateInfo {
    public String version;
}
