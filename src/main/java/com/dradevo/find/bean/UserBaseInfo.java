package com.dradevo.find.bean;

/** Basic user data; used only as a type at present. */
public class UserBaseInfo {
}
