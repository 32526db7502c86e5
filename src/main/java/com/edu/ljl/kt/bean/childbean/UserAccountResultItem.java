/*
 * Holds a user's account values; balance, coins, points, profit and version are all strings, so
 * parse them before any arithmetic.
 */
package com.edu.ljl.kt.bean.childbean;

public class UserAccountResultItem {
    public String id;
    public String user_id;
    public String balance;
    public String k_coin;
    public String love_coin;
    public String points;
    public String profit;
    public String fronzen;
    public String version;

}
