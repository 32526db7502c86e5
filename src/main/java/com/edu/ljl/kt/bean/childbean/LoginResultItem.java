/*
 * Public-field holder for the user record returned inside a successful login response.
 */
package com.edu.ljl.kt.bean.childbean;

/**
 * 登录成功后的用户信息；token 随后作为每个请求的 token 参数发送。
 */
public class LoginResultItem {

    public String id;
    public String token;
    public String type;
    public String telephone;
    public String nickname;
}
