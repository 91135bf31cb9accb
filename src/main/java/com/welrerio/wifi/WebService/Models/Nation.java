/*
 * One entry of getNations; its serverCode is what changeServer sends.
 */
package com.welrerio.wifi.WebService.Models;

public class Nation {
    public String name;
    public String serverCode;
}
