package common;

/**
 * A spinner item with a name and an image (a drawable resource id), as the colour spinner of the
 * robbery report shows it.
 */
public class ColorItem {

    private CharSequence name;
    private int imageResource;

    public ColorItem(CharSequence name, int imageResource) {
        this.name = name;
        this.imageResource = imageResource;
    }

    public CharSequence getName() {
        return name;
    }

    public int getImageResource() {
        return imageResource;
    }
}
