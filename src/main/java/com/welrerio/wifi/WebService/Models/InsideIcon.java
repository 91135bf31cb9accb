/*
 * One entry of the getSceneIcons list, naming an icon by iconMd5.
 */
package com.welrerio.wifi.WebService.Models;

public class InsideIcon {
    public String iconMd5;
}
