package com.soltador.skf_imx_8

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import org.androidannotations.annotations.EBean

/**
 * One page per intro slide. The slide's ImageView is itself the page object, so a page is added
 * to the pager when it is instantiated and removed again when the pager destroys it.
 */
@EBean
open class IntroViewPagerAdapter : PagerAdapter() {

    private var screens: Array<ImageView> = arrayOf()

    fun setItems(items: Array<ImageView>) {
        screens = items
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return screens.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val screen = screens[position]
        container.addView(screen)
        return screen
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
