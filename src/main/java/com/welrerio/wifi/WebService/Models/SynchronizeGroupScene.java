/*
 * Body of batchGroupScene; Gson leaves an unset list out entirely.
 */
package com.welrerio.wifi.WebService.Models;

import java.util.List;

public class SynchronizeGroupScene {
    public List<SOGroupInfo> groups;
    public List<SOSceneItem> scenes;
}
