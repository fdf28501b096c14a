package it.soldenex.appsgratis.Model;

/**
 * One image of a gallery or slideshow, with its note, both set only by the constructor.
 */
public class SlideShowImage {

    String image;
    String note;

    public SlideShowImage(String image, String note) {
        this.image = image;
        this.note = note;
    }

    public String getImage() {
        return image;
    }
}
