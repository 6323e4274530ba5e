package quabelia.city.passenger.models;

/**
 * One onboarding page: a picture and the line shown under it.
 */
public class IntroSlider {

    private int imgResId;
    private String title;

    public IntroSlider(int imgResId, String title) {
        this.imgResId = imgResId;
        this.title = title;
    }

    public int getImgResId() {
        return imgResId;
    }

    public String getTitle() {
        return title;
    }
}
