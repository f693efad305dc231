package com.box.androidsdk.content.models;

/**
 * Stand-in for the Box Android Content SDK: the signed-in user.
 */
public class BoxUser extends BoxEntity {
    private final String login;

    public BoxUser(String id, String login) {
        super(id);
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    @Override
    public String getType() {
        return "user";
    }
}
