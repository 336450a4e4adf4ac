package com.dradevo.find.bean;

/** Membership data; used only as a type at present. */
public class UserVipInfo {
}
