/*
 * Starts pulsing, bounce and background-clearing effects on any View. Each animation helper builds
 * or loads an Animation and starts it on the view itself, and the looping ones repeat without end.
 */
package br.com.quanono.fullarm.mobile.extension

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import br.com.quanono.fullarm.mobile.R

fun View.fadeInFadeOut(){

    val anim: Animation = AlphaAnimation(1.0f,0.3f)
    anim.duration = 1000
    // With REVERSE and INFINITE, alpha goes from 1.0 to 0.3 and back every second, with no jump.
    anim.repeatMode = Animation.REVERSE
    anim.repeatCount = Animation.INFINITE

    this.startAnimation(anim)
}

fun View.fastFadeInFadeOut(){

    val anim: Animation = AlphaAnimation(1.0f,0.2f)
    anim.duration = 500
    anim.repeatCount = Animation.INFINITE
    // RESTART snaps back to full opacity after each 500 ms fade to 0.2.
    anim.repeatMode = Animation.RESTART

    this.startAnimation(anim)
}

fun View.bounce(){
    val animation = AnimationUtils.loadAnimation(context, R.anim.bounce)
    this.startAnimation(animation)
}

fun View.setParentViewTransparent() {
    val parentView = parent as? View
    parentView?.backgroundTintMode = PorterDuff.Mode.CLEAR
    parentView?.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
    parentView?.setBackgroundColor(Color.TRANSPARENT)
}
