/*
 * Shows a three-image introduction carousel in a ViewPager, with a row of dot indicators and
 * skip/next buttons, then hands off to the machine list. After view injection, afterViewInjected
 * builds the images, draws the dots for page 0, gives the images to the adapter and registers a
 * page-change listener that redraws the dots on every selection. Both buttons end in
 * launchMachineListActivity, which records the intro as shown and replaces this screen. screens
 * and context must be set before addBottomDots runs, because it reads both.
 */
package com.soltador.skf_imx_8

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.securepreferences.SecurePreferences

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById

@SuppressLint("Registered")
@EActivity(R.layout.activity_intro_slides)
open class IntroSlidesActivity : BaseActivity() {

    @ViewById
    lateinit var viewPager: ViewPager

    @ViewById
    lateinit var dotsLayout: LinearLayout

    @ViewById
    lateinit var skipButton: Button

    @ViewById
    lateinit var nextButton: Button

    @Bean
    lateinit var viewPagerAdapter: IntroViewPagerAdapter

    private lateinit var screens: Array<ImageView>
    private lateinit var context: Context
    private lateinit var preferences: SecurePreferences

    @AfterViews
    fun afterViewInjected() {
        // createScreens and addBottomDots build their views from this context, so it is assigned
        // first.
        context = applicationContext
        preferences = SecurePreferences(context)
        setTransparentStatusBar()

        screens = createScreens()
        // The listener only fires on later page selections, so the dots and buttons for the first
        // page are drawn here by hand.
        addBottomDots(0)
        viewPagerAdapter.setItems(screens)
        viewPager.adapter = viewPagerAdapter
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener)
    }

    /**
     * A property initializer, so it already exists when afterViewInjected registers it, even
     * though it is declared below.
     */
    private val viewPagerPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageSelected(position: Int) {
            addBottomDots(position)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private fun createScreens(): Array<ImageView> {
        val doNotMissProblems = ImageView(context)
        doNotMissProblems.setImageResource(R.drawable.intro_screen_migration)
        // setPadding takes raw pixels (top 250, bottom 300), so the visible gap changes with
        // screen density.
        doNotMissProblems.setPadding(0, 250, 0, 300)

        val networkTemplates = ImageView(context)
        networkTemplates.setImageResource(R.drawable.intro_screen_network_templates)
        networkTemplates.setPadding(0, 250, 0, 300)

        val derivedSensors = ImageView(context)
        derivedSensors.setImageResource(R.drawable.intro_screen_imx8plus_imx16)
        derivedSensors.setPadding(0, 250, 0, 300)
        return arrayOf(doNotMissProblems, networkTemplates, derivedSensors)
    }

    @Click
    fun skipButtonClicked() {
        launchMachineListActivity()
    }

    @Click
    fun nextButtonClicked() {
        // With three screens on index 2, newIndex is 3, which is not below 3, so it leaves the
        // intro instead of paging.
        val newIndex = viewPager.currentItem + 1
        if (newIndex < screens.size) {
            viewPager.currentItem = newIndex
        } else {
            launchMachineListActivity()
        }
    }

    private fun launchMachineListActivity() {
        // The intro is marked as shown before the next screen starts, and finish removes this
        // activity so back does not return to the slides.
        dataHolder.setHasShownIntroSlides()

        MachineListActivity_.intent(this).start()
        finish()
    }

    private fun addBottomDots(currentPage: Int) {
        val colorsActive = ContextCompat.getColor(context, R.color.white)
        val colorsInactive = ContextCompat.getColor(context, R.color.white_half_trans)

        // On the last page (index 2 of 3), skip is relabelled as done and next is hidden, so that
        // button becomes the only way forward.
        if (currentPage == screens.size - 1) {
            skipButton.text = getString(R.string.intro_slides_done)
            nextButton.visibility = View.INVISIBLE
        } else {
            skipButton.text = getString(R.string.intro_slides_skip)
            nextButton.visibility = View.VISIBLE
        }

        // Every call rebuilds the row from scratch, so old dots must be cleared or they would pile
        // up on each page change.
        dotsLayout.removeAllViews()
        if (screens.size == 1) {
            return
        }

        // One dot per screen; only the dot whose index equals currentPage gets the opaque colour.
        for (screen in screens.indices) {
            val dot = TextView(this)
            dot.text = "•"
            dot.textSize = 36f
            dot.setTextColor(if (currentPage == screen) colorsActive else colorsInactive)
            val margin = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Margins are also in raw pixels.
            margin.setMargins(6, 0, 6, 0)
            dot.layoutParams = margin
            dotsLayout.addView(dot)
        }
    }

    private fun setTransparentStatusBar() {
        val window = this.window
        val decorView = window.decorView

        // Lay the content out behind the status bar
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // statusBarColor exists only from API 21, so older devices just get the layout flags
        // above.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }
}
