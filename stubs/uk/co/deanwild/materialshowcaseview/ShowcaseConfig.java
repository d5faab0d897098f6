// Stand-in for MaterialShowcaseView's ShowcaseConfig (com.github.deano2390:MaterialShowcaseView, not served here): the delay a sequence hands to each of its steps; the navigation-bar setting is taken and not used.
package uk.co.deanwild.materialshowcaseview;

/**
 * There are no colour, shape or fade settings, unlike the library's ShowcaseConfig.
 */
public class ShowcaseConfig {
    long delay;

    public void setDelay(long delayInMillis) {
        delay = delayInMillis;
    }

    public void setRenderOverNavigationBar(boolean renderOverNav) {
    }
}
