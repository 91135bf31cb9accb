/*
 * Account shape pairing uniID with userID, mapped field for field.
 */
package com.welrerio.wifi.WebService.Models;

public class SOUserAccount {
    public String uniID;
    public String userID;
}
