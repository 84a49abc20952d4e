// The views of activity_home that HomeActivity names directly, looked up by id.
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.appbar.AppBarLayout
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.wang.avi.AVLoadingIndicatorView

/**
 * Each getter runs findViewById on every access, so nothing is cached. A view is found only while
 * the activity's current content holds it, and the declared property type sets the type requested.
 */
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.app_bar: AppBarLayout get() = findViewById(R.id.app_bar)
val Activity.swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
/**
 * The lookup is cast to RecyclerView on access, so a view of another class under this id fails
 * with ClassCastException.
 */
val Activity.recyclerView_home: RecyclerView get() = findViewById(R.id.recyclerView_home)
val Activity.imageView4: ImageView get() = findViewById(R.id.imageView4)
val Activity.iv_pro_home: ImageView get() = findViewById(R.id.iv_pro_home)
/**
 * arcMenu and arcMenuIntro are looked up by separate ids and are distinct views, both typed as the
 * clans FloatingActionMenu.
 */
val Activity.arcMenu: FloatingActionMenu get() = findViewById(R.id.arcMenu)
val Activity.arcMenuIntro: FloatingActionMenu get() = findViewById(R.id.arcMenuIntro)
/**
 * These buttons are typed as the clans FloatingActionButton, not the Material one, and a view of
 * another class under the id fails the cast.
 */
val Activity.iv_create: FloatingActionButton get() = findViewById(R.id.iv_create)
val Activity.iv_join_circle: FloatingActionButton get() = findViewById(R.id.iv_join_circle)
val Activity.shadow_view_menu: View get() = findViewById(R.id.shadow_view_menu)
val Activity.shadowView: View get() = findViewById(R.id.shadowView)
/**
 * constraintLayout_avi and avi are separate lookups: one is typed ConstraintLayout and the other
 * AVLoadingIndicatorView.
 */
val Activity.constraintLayout_avi: ConstraintLayout get() = findViewById(R.id.constraintLayout_avi)
val Activity.avi: AVLoadingIndicatorView get() = findViewById(R.id.avi)
/**
 * The nav_item_ entries are plain TextViews. They are looked up on the activity like the rest, not
 * through the drawer view.
 */
val Activity.nav_item_sign_in: TextView get() = findViewById(R.id.nav_item_sign_in)
val Activity.nav_item_privacy: TextView get() = findViewById(R.id.nav_item_privacy)
val Activity.nav_item_rate: TextView get() = findViewById(R.id.nav_item_rate)
val Activity.nav_item_share: TextView get() = findViewById(R.id.nav_item_share)
val Activity.nav_item_settings: TextView get() = findViewById(R.id.nav_item_settings)
val Activity.nav_item_pro: TextView get() = findViewById(R.id.nav_item_pro)
