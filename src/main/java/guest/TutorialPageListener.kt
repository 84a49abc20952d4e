package guest

import androidx.viewpager.widget.ViewPager
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.PermissionTutorialActivity

/**
 * Page listener of the auto-start tutorial's pager. The dots indicator follows the pages itself
 * and the action button reads the current page when tapped, so a page change asks for nothing more.
 */
class TutorialPageListener(val activity: PermissionTutorialActivity) : ViewPager.SimpleOnPageChangeListener()
