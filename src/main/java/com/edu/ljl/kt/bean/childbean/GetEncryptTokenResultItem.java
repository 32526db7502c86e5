/*
 * Holds three Strings, token, accid and transfer_token, with no checks.
 */
package com.edu.ljl.kt.bean.childbean;

public class GetEncryptTokenResultItem {
    public String token;
    public String accid;
    public String transfer_token;
}
