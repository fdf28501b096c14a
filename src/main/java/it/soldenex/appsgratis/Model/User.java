package it.soldenex.appsgratis.Model;

/**
 * A user the current user has banned: id, name and picture URL, set only by the constructor.
 */
public class User {

    String user_id;
    String user_name;
    String user_image;

    public User(String id, String name, String image) {
        this.user_id = id;
        this.user_name = name;
        this.user_image = image;
    }

    public String getUserId() {
        return user_id;
    }

    public String getUserName() {
        return user_name;
    }

    public String getUserImage() {
        return user_image;
    }
}
