/*
 * Plain caller display holder; unlike its siblings it does not extend Pojo.
 */
package com.welnonex.communication.pojos;

public class CallerIDdata {
    public String title, subtitle, role, ringName;
    public int entityID, ringID;
}
