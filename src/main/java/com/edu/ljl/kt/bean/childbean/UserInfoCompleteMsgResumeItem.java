/*
 * Holds one resume entry inside the complete profile, and is Serializable so the enclosing profile
 * can be serialized.
 */
package com.edu.ljl.kt.bean.childbean;

import java.io.Serializable;

public class UserInfoCompleteMsgResumeItem implements Serializable{
    public String id;
    public String start_time;
    public String end_time;
    public String content;

}
