// Stand-in for the Razorpay Checkout library's R class (a billing service, not served here): its light dialog theme, which four of the app's dialogs borrow, is the app's own style RazorpayDialogTheme (res/values/styles_stubs.xml).
package com.razorpay;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int Theme_AppCompat_Light_Dialog = com.solmevio.saraku.buyer.R.style.RazorpayDialogTheme;

        private style() {
        }
    }
}
