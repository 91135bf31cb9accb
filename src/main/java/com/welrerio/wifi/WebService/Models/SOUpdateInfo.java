/*
 * Answer shape holding one version string, read by Gson.
 */
package com.welrerio.wifi.WebService.Models;

public class SOUpdateInfo {
    public String version;
}
