/*
 * Read-only message from the server, except result, which has a setter so a new result can be
 * recorded on the shown item without refetching.
 */
package com.dradevo.find.bean;

/**
 * A message from /message/list; field names are the JSON keys.
 */
public class Message {
    private long id;
    private String created;
    private String content;
    private int type;
    private int result;

    public long getId() {
        return id;
    }

    public String getCreated() {
        return created;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
