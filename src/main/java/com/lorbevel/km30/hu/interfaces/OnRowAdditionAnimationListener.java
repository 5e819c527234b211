package com.lorbevel.km30.hu.interfaces;

/**
 * Implementations get a paired start and end call around each row addition animation.
 */
public interface OnRowAdditionAnimationListener {


        /** Fired before row addition animation starts. */
        public void onRowAdditionAnimationStart();

        /** Fired after row addition animation ends. */
        public void onRowAdditionAnimationEnd();

}
