/*
 * Supplies the pages of a tutorial ViewPager in two modes chosen by kind. With kind 1, init picks
 * a brand-specific array of drawable IDs and each page is one banner image. With kind 0, a
 * seven-entry list sets the page count, and each page is item_tutorial filled with a title, a
 * highlighted description and a Lottie animation. instantiateItem inflates a page, adds it to the
 * ViewPager and returns the view itself. That view is what isViewFromObject matches and
 * destroyItem removes.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import app.profile.PrefsHelper
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import theme.ThemeUtils
import util.ViewUtils

/**
 * kind sets the mode for the adapter's lifetime, and init and every override branch on it.
 */
class TutorialPagerAdapter(
    val context: Context,
    val kind: Int
) : PagerAdapter() {

    /**
     * Typed Any because it holds an Array<Int> of drawable IDs for kind 1 and an ArrayList of Int
     * for other kinds; readers cast it back by kind.
     */
    val items: Any

    /**
     * items is assigned only here, once per adapter.
     */
    init {
        items = when (kind) {
            1 -> {
                val manufacturer = Build.BRAND
                // Normalize manufacturer names
                val normalizedManufacturer = when {
                    // Sub-brands are renamed before the lookup below. For example, "Realme C21"
                    // becomes "oppo" and "Redmi Note" becomes "xiaomi", while other brands pass
                    // through unchanged.
                    manufacturer.contains("realme", ignoreCase = true) -> "oppo"
                    manufacturer.contains("redmi", ignoreCase = true) -> "xiaomi"
                    else -> manufacturer
                }
                Log.e("Brand", normalizedManufacturer)

                // The first matching branch wins. "tecno" must match exactly and gives one page,
                // and "oppo" gives three pages. Huawei or honor (matched by contains) and every
                // other brand, xiaomi included, get perm_1 to perm_3.
                when {
                    normalizedManufacturer.equals("tecno", ignoreCase = true) -> {
                        arrayOf(
                            R.drawable.tecno_perm
                        )
                    }
                    // Both a brand equal to "oppo" and a Realme device renamed above reach this
                    // set.
                    normalizedManufacturer.equals("oppo", ignoreCase = true) -> {
                        arrayOf(
                            R.drawable.oppo_perm,
                            R.drawable.real_oppo_perm,
                            R.drawable.oppo_perm_ar
                        )
                    }
                    normalizedManufacturer.contains("huawei", ignoreCase = true) ||
                            normalizedManufacturer.contains("honor", ignoreCase = true) -> {
                        // For Huawei and Honor devices
                        arrayOf(R.drawable.perm_1, R.drawable.perm_2, R.drawable.perm_3)
                    }
                    else -> arrayOf(
                        R.drawable.perm_1,
                        R.drawable.perm_2,
                        R.drawable.perm_3
                    )
                }
            }
            else -> {
                // Default items for other cases
                arrayListOf(
                    1,
                    2,
                    3,
                    4,
                    5,
                    6,
                    7
                )
            }
        }
    }

    override fun getCount(): Int {
        return when (kind) {
            // Kind 0 reports the list size, so that tutorial always has seven pages. Kind 1
            // reports the brand array's length, which is one or three pages.
            0 -> (items as ArrayList<*>).size
            else -> (items as Array<Int>).size
        }
    }

    /**
     * A page matches only when it is the very view returned from instantiateItem, in both modes.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return when (kind) {
            0 -> view == `object`
            else -> view == `object`
        }
    }

    /**
     * Builds the page for position, adds it to the ViewPager and returns that view, which is also
     * the object later checked in isViewFromObject and removed in destroyItem.
     */
    @SuppressLint("SetTextI18n")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        when (kind) {
            0 -> {
                val inflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflated without a parent; the page is added to the ViewPager by hand further
                // down.
                val view: View = inflater.inflate(R.layout.item_tutorial, null, false)
                // Look up the layout's views in order; the first missing one is reported
                var missingId = R.id.guideline_top
                // The do/while(false) runs once. Each ?: break skips past the return to the throw
                // after the loop, with missingId still holding the ID that failed. For example, if
                // tv_title is absent, the first six lookups pass and the exception names
                // R.id.tv_title.
                do {
                    // The three guidelines are looked up only to confirm they exist; their results
                    // are not kept.
                    ViewUtils.findChildViewById<Guideline>(missingId, view) ?: break
                    missingId = R.id.iv_action
                    val ivAction =
                        ViewUtils.findChildViewById<AppCompatImageView>(missingId, view) ?: break
                    missingId = R.id.guideline_middle
                    ViewUtils.findChildViewById<Guideline>(missingId, view) ?: break
                    missingId = R.id.iv_inst
                    val ivInst =
                        ViewUtils.findChildViewById<LottieAnimationView>(missingId, view) ?: break
                    missingId = R.id.guideline_bottom
                    ViewUtils.findChildViewById<Guideline>(missingId, view) ?: break
                    missingId = R.id.tv_title
                    val tvTitle = ViewUtils.findChildViewById<TextView>(missingId, view) ?: break
                    missingId = R.id.tv_desc
                    val tvDesc = ViewUtils.findChildViewById<TextView>(missingId, view) ?: break
                    // The missing-view check does not cover this cast, so the layout's root must
                    // be a ConstraintLayout.
                    val root = view as ConstraintLayout

                    // The action button image depends only on the theme, not on the position.
                    if (ThemeUtils.isDarkMode(context)) {
                        ivAction.setImageResource(R.drawable.ic_btn_dark)
                    } else {
                        ivAction.setImageResource(R.drawable.ic_btn_light)
                    }
                    // Positions 0 to 6 match the seven pages of kind 0. Each sets a title, a
                    // description and a light or _dark Lottie asset chosen by the same theme
                    // check.
                    when (position) {
                        0 -> {
                            // Setting text for the first item
                            tvTitle.text = context.getString(R.string.tv_need_add_member)
                            val descrip = context.getString(R.string.tv_share_default_link)
                            val linkTXT = context.getString(R.string.highlight_locator)
                            val color = R.color.color_highlight
                            // highlightSubstring gets the full text, the substring to mark and a
                            // colour resource ID rather than a resolved colour. Pages 1, 2, 4 and
                            // 5 call it the same way.
                            tvDesc.text = UserUtils.highlightSubstring(context, descrip, linkTXT, color)
                            if (ThemeUtils.isDarkMode(context)) {
                                ivInst.setAnimation("add_member_dark.json")
                            } else {
                                ivInst.setAnimation("add_member.json")
                            }
                            ivInst.playAnimation()

                        }
                        1 -> {
                            // Setting text for the second item
                            tvTitle.text = context.getString(R.string.tv_locate_your_mummy)
                            val descrip =
                                context.getString(R.string.tv_default_link_explained_2)
                            val linkTXT = context.getString(R.string.highlight_location_sharing)
                            val color = R.color.color_highlight
                            tvDesc.text = UserUtils.highlightSubstring(context, descrip, linkTXT, color)
                            if (ThemeUtils.isDarkMode(context)) {
                                ivInst.setAnimation("invite_code_dark.json")
                            } else {
                                ivInst.setAnimation("invite_code.json")
                            }
                            ivInst.playAnimation()

                        }
                        2 -> {
                            // Setting text for the third item
                            tvTitle.text = context.getString(R.string.tv_share_link)
                            val descrip = context.getString(R.string.tv_connect_default_link)
                            val linkTXT = context.getString(R.string.highlight_be_located)
                            val color = R.color.color_highlight
                            tvDesc.text = UserUtils.highlightSubstring(context, descrip, linkTXT, color)
                            if (ThemeUtils.isDarkMode(context)) {
                                ivInst.setAnimation("paste_code_dark.json")
                            } else {
                                ivInst.setAnimation("paste_code.json")
                            }
                            ivInst.playAnimation()

                        }
                        3 -> {
                            // Setting text for the fourth item
                            tvTitle.text = context.getString(R.string.tv_select_member)
                            // Pages 3 and 6 clear the description instead of highlighting text,
                            // and both use the locate_member animation.
                            tvDesc.text = ""
                            if (ThemeUtils.isDarkMode(context)) {
                                ivInst.setAnimation("locate_member_dark.json")
                            } else {
                                ivInst.setAnimation("locate_member.json")
                            }
                            ivInst.playAnimation()

                        }
                        // Pages 4, 5 and 6 reuse the animations of pages 1, 2 and 3, with
                        // different titles and texts.
                        4 -> {
                            // Setting text for the fifth item
                            tvTitle.text = context.getString(R.string.tv_need_code)
                            val descrip = context.getString(R.string.tv_default_link_explained)
                            val linkTXT = context.getString(R.string.highlight_locator)
                            val color = R.color.color_highlight
                            tvDesc.text = UserUtils.highlightSubstring(context, descrip, linkTXT, color)
                            if (ThemeUtils.isDarkMode(context)) {
                                ivInst.setAnimation("invite_code_dark.json")
                            } else {
                                ivInst.setAnimation("invite_code.json")
                            }
                            ivInst.playAnimation()

                        }
                        5 -> {
                            // Setting text for the sixth item
                            tvTitle.text = context.getString(R.string.tv_connect_your_mum)
                            val descrip = context.getString(R.string.into_your_be_located_page)
                            val linkTXT = context.getString(R.string.highlight_be_located)
                            val color = R.color.color_highlight
                            tvDesc.text = UserUtils.highlightSubstring(context, descrip, linkTXT, color)
                            if (ThemeUtils.isDarkMode(context)) {
                                ivInst.setAnimation("paste_code_dark.json")
                            } else {
                                ivInst.setAnimation("paste_code.json")
                            }
                            ivInst.playAnimation()

                        }
                        6 -> {
                            // Setting text for the seventh item
                            tvTitle.text = context.getString(R.string.tv_locate_member)
                            tvDesc.text = ""
                            if (ThemeUtils.isDarkMode(context)) {
                                ivInst.setAnimation("locate_member_dark.json")
                            } else {
                                ivInst.setAnimation("locate_member.json")
                            }
                            ivInst.playAnimation()

                        }
                    }
                    val vp = container as ViewPager
                    // When the saved dl_language preference is "ar", the page is mirrored by a
                    // 180-degree Y rotation; otherwise rotation stays as inflated.
                    if (PrefsHelper.getInstance(context).getString("dl_language") == "ar") {
                        root.rotationY = 180f
                    }
                    // Adding at index 0 and returning this same root lets isViewFromObject match
                    // the page and destroyItem remove it.
                    vp.addView(root, 0)
                    return root
                } while (false)
                // Reached only through a break. getResourceName gives the ID's full
                // package:type/name for the message.
                val resourceName = view.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
            else -> {
                val inflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // A kind 1 page is a single banner image, inflated without a parent and added to
                // the ViewPager below.
                val view = inflater.inflate(R.layout.item_tutorial_2, null)
                // No null check here, so item_tutorial_2 must contain fdu_banner_image.
                val imageView = view.findViewById<ImageView>(R.id.fdu_banner_image)
                // For kind 1, position indexes the brand array chosen in init, and getCount reports that
                // array's length, so it stays in range.
                imageView.setImageResource((items as Array<Int>)[position])
                val vp = container as ViewPager
                vp.addView(view, 0)
                return view
            }
        }
    }

    /**
     * Removes the view that instantiateItem returned for this position; both modes remove it the
     * same way.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        when (kind) {
            0 -> (container as ViewPager).removeView(`object` as View)
            else -> (container as ViewPager).removeView(`object` as View)
        }
    }
}
