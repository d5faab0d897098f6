/*
 * A mutable holder for one onboarding slide, with a getter and setter per field and no checks. The
 * int fields hold resource ids of the picture and the animation, and read 0 until set. The strings
 * read null until set.
 */
package onboarding;

/**
 * One onboarding slide: its texts, its picture and the animated background behind the picture.
 */
public class OnboardingItem {

    private String title;
    private String description;
    private int animRes;
    private int imageRes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAnimRes() {
        return animRes;
    }

    public void setAnimRes(int animRes) {
        this.animRes = animRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }
}
