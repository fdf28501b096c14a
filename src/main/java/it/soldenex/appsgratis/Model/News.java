/*
 * Holds one news entry as strings, in the form they are received. The list adapter in this
 * document reads titolo as Base64 text, data as epoch seconds, cat_colore as a hex colour without
 * the '#', and video as "0" when there is no video.
 */
package it.soldenex.appsgratis.Model;

public class News {

    String image;
    String id;
    String titolo;
    String cat_titolo;
    String data;
    String cat_colore;
    String sponsor;
    String is_sondaggio;
    String video;
    String slideshow;

    /**
     * The constructor takes slideshow before video, the reverse of the field order, and assigns
     * each to its own field.
     */
    public News(String id, String image, String titolo, String cat_titolo, String data, String cat_colore, String sponsor, String is_sondaggio, String slideshow, String video) {
        this.image = image;
        this.id = id;
        this.titolo = titolo;
        this.cat_titolo = cat_titolo;
        this.data = data;
        this.cat_colore = cat_colore;
        this.sponsor = sponsor;
        this.is_sondaggio = is_sondaggio;
        this.video = video;
        this.slideshow = slideshow;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getCatTitolo() {
        return cat_titolo;
    }

    public String getData() {
        return data;
    }

    public String getCatColore() {
        return cat_colore;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getIsSondaggio() {
        return is_sondaggio;
    }

    public String getVideo() { return video; }

    public String getSlideshow() { return slideshow; }
}
