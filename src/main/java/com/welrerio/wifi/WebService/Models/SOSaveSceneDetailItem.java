/*
 * Body of saveSceneItems: a scene id and its command list.
 */
package com.welrerio.wifi.WebService.Models;

import java.util.List;

public class SOSaveSceneDetailItem {
    public String sceneUniId;
    public List<SODataCommandItem> dataCommandItems;
}
