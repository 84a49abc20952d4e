/*
 * Robolectric tests of the instructions pager. open stores the started screen in screen, tap
 * clicks a view, page reads the ViewPager position, and tabActive counts a tab as selected when
 * its text color is white. One test walks the pages with next, jumps between them with the tabs,
 * and checks finish and skip. The other picks a language on the language screen and checks that
 * the pager is mirrored.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.language.LanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class InstructionsActivityTest {
    @Before
    fun setUp() = Fixtures.reset()

    /**
     * Set only by open; using any helper before open throws because the property is still
     * uninitialized.
     */
    private lateinit var screen: InstructionsActivity
    private fun open() { screen = Fixtures.start(InstructionsActivity::class.java).get() }
    private fun tap(id: Int) = screen.findViewById<View>(id).performClick()
    private val page get() = screen.findViewById<ViewPager>(R.id.vpInstructions).currentItem
    private fun tabActive(id: Int) = screen.findViewById<TextView>(id).currentTextColor == screen.getColor(R.color.white)

    @Test
    fun nextWalksTheSevenPagesTheTabsJumpAndTheLastFinishes() {
        open()
        // Seven pages in total. Four taps on next land on index 4, where the first tab is active
        // and the step-4 indicator is hidden.
        assertEquals(7, screen.findViewById<ViewPager>(R.id.vpInstructions).adapter!!.count)
        repeat(4) { tap(R.id.tvNextInstruction) }
        assertEquals(4, page)
        assertTrue(tabActive(R.id.tvFirstTab)) // "Be located" group: pages 4 to 6
        assertFalse(tabActive(R.id.tvSecondTab))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.vIndicatorStep4).visibility)
        // The second tab jumps to page 0 and shows the step-4 indicator; the first tab then
        // returns to page 4.
        tap(R.id.tvSecondTab)
        assertEquals(0, page)
        assertTrue(tabActive(R.id.tvSecondTab))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.vIndicatorStep4).visibility)
        tap(R.id.tvFirstTab)
        assertEquals(4, page)
        // Two more taps reach the last page, index 6. There, next is relabeled
        // instructions_finish, but the screen keeps running until next is tapped once more.
        repeat(2) { tap(R.id.tvNextInstruction) }
        assertEquals(screen.getString(R.string.instructions_finish), screen.findViewById<TextView>(R.id.tvNextInstruction).text)
        assertFalse(screen.isFinishing)
        tap(R.id.tvNextInstruction)
        assertTrue(screen.isFinishing)

        // A freshly opened screen finishes at once through skip.
        open()
        tap(R.id.tvSkip)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun arabicPickedOnTheLanguageScreenMirrorsThePages() {
        val language = Fixtures.start(LanguageActivity::class.java).get()
        // Adapter position 4 is chosen and ivFilter confirms it; the choice must carry over to the
        // instructions screen opened next.
        language.findViewById<RecyclerView>(R.id.languageRecylerView).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        language.findViewById<View>(R.id.ivFilter).performClick() // Arabic (العربية), Done
        open()
        // rotationY of 180 shows the pager is flipped for a right-to-left language.
        assertEquals(180f, screen.findViewById<View>(R.id.vpInstructions).rotationY)
    }
}
