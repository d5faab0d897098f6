package com.solmevio.saraku.buyer;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the host, not of the app. Robolectric's own ViewAnimator shadow keeps the shown child in a field of its
 * own, while the framework's ViewSwitcher.getNextView reads ViewAnimator's: so every second TextSwitcher.setText
 * wrote into the child on show and then showed the empty one (the cart's and the shop list's counts went blank).
 * Registered in robolectric.properties in its place, this shadow implements nothing: ViewAnimator runs as on a device.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewGroup {
}
