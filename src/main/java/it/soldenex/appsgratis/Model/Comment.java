/*
 * Holds one comment as strings: its author, text, full and short dates, like state, reply flags,
 * and owner and level markers. Every value is fixed by the constructor except the like status and
 * the like count, which are the only fields with setters.
 */
package it.soldenex.appsgratis.Model;

public class Comment {
    String user;
    String id;
    String image;
    String text;
    String date;
    String user_id;
    String like_status;
    String like_number;
    String is_risposta;
    String count_risp;
    String is_owner;
    String autore_level;
    String data_short;

    /**
     * The parameters start with id and then user, the reverse of the field order, and userId fills
     * user_id; callers must pass the arguments in this order.
     */
    public Comment(String id, String user, String image, String text, String date, String userId, String like_status, String like_number, String is_risposta, String count_risp, String is_owner, String autore_level, String data_short) {
        this.id = id;
        this.user = user;
        this.image = image;
        this.text = text;
        this.date = date;
        this.user_id = userId;
        this.like_status = like_status;
        this.like_number = like_number;
        this.is_risposta = is_risposta;
        this.count_risp = count_risp;
        this.is_owner = is_owner;
        this.autore_level = autore_level;
        this.data_short = data_short;
    }

    public String getDataShort() {
        return data_short;
    }

    public String getUser() {
        return user;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getUserId() {
        return user_id;
    }

    public String getLikeStatus() {
        return like_status;
    }

    public String getLikeNumber() {
        return like_number;
    }

    public String getIsRisposta() {
        return is_risposta;
    }

    public String getCountRisp() {
        return count_risp;
    }

    public String getIsOwner() {
        return is_owner;
    }

    public String getAutoreLevel() {
        return autore_level;
    }

    public void setLikeStatus(String like_status) {
        this.like_status = like_status;
    }

    /**
     * The count is stored as a string exactly as given; no counting is done here.
     */
    public void setLikeNumber(String like_number) {
        this.like_number = like_number;
    }

}
