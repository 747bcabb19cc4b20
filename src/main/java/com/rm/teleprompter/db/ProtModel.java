/*
 * One stored script row with its database id, title and description, serializable as a whole.
 */
package com.rm.teleprompter.db;

import java.io.Serializable;

public class ProtModel implements Serializable {


    public long id;
    
    public String title;
    
    public String description;
}
