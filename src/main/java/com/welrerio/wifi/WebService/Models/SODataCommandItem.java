/*
 * One device command: a macAddress and its hexData payload string.
 */
package com.welrerio.wifi.WebService.Models;

public class SODataCommandItem {
    public String macAddress;
    public String hexData;
}
