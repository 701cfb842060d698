package model;

/**
 * One slice of the shake-and-win wheel: its colour, an icon (drawable id, or -1) or an image
 * URL, and a label.
 */
public class WheelItem {
    public int backgroundColor;
    public int iconRes;
    public String imageUrl;
    public String text;
}
