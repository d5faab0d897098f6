// Stand-in for MaterialShowcaseView's ShowcaseConfig (com.github.deano2390:MaterialShowcaseView, not served here): the delay and navigation-bar setting a sequence hands to each of its steps.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long delay;
    boolean renderOverNavigationBar;

    public void setDelay(long delayInMillis) {
        delay = delayInMillis;
    }

    public void setRenderOverNavigationBar(boolean renderOverNav) {
        renderOverNavigationBar = renderOverNav;
    }
}
