package com.welrerio.wifi.WebService.Models;

/**
 * Nullable Boolean manipulation, so a missing key stays null, not false.
 */
public class WidgetResponse {
    public Boolean manipulation;
}
