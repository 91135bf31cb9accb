/*
 * Group change: MAC lists to add and remove for groupUniID.
 */
package com.welrerio.wifi.WebService.Models;

import java.util.List;

public class SOGroupAddDelete {
    public String groupUniID;
    public List<String> addMacAddresses;
    public List<String> deleteMacAddresses;
}
