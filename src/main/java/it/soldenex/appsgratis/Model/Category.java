/*
 * Holds one category's id, title and image as strings, set once in the constructor and read
 * through getters.
 */
package it.soldenex.appsgratis.Model;

public class Category {

    String category_id;
    String category_title;
    String category_image;

    public Category(String id, String title, String image) {
        this.category_id = id;
        this.category_title = title;
        this.category_image = image;
    }

    public String getCategoryImage() {
        return category_image;
    }

    public String getCategoryId() {
        return category_id;
    }

    public String getCategoryTitle() {
        return category_title;
    }
}
