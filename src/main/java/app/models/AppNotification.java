package app.models;

/**
 * One entry of the user's notification list (ResponseParser.parseNotifications: data[]{title,
 * image, message_content, type, action_date}).
 */
public class AppNotification {
    private String title;
    /** Image file name; callers prepend the uploads base URL. */
    private String image;
    /** message_content */
    private String message;
    private String type;
    /** action_date, formatted as a date by the parser */
    private String date;
    /** action_date, formatted as a clock time by the parser */
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
