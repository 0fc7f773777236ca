/*
 * Robolectric tests for three information screens: the FAQ activity's expandable list, the contact
 * screen's formatted text, and the page the dashboard's privacy row opens. Each test builds its
 * activity through the full lifecycle with setup() and then reads views directly. Most expected
 * values are string resources, so changing a resource text changes what the test expects rather
 * than breaking it. The privacy test logs a member in through MainFlows, opens the dashboard and
 * catches the intent the row starts. It then builds WebPage from that same intent, so its extras
 * arrive as they would in the app.
 */
package ca.pridedor.android.ngoe.viewControllers

import android.view.View
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.TestSupport

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.setUp()

    @Test
    fun faqListsSixQuestionsEachOpeningItsAnswer() {
        val faq = Robolectric.buildActivity(FAQActivity::class.java).setup().get()
        assertEquals(context.getString(R.string.dash_faqs), faq.title)
        val list = faq.findViewById<ExpandableListView>(R.id.faq_expandable_list)
        val adapter = list.expandableListAdapter
        // Answers in the order the groups should hold them: position 0 pairs with the
        // forgotten-password answer and position 5 with the support answer.
        val answers = listOf(R.string.faq_forgot_password_answer, R.string.faq_what_is_this_for_answer,
                R.string.faq_will_this_app_work_without_internet_connection_answer, R.string.faq_why_do_I_need_account_answer,
                R.string.faq_why_accept_push_notifications_answer, R.string.faq_how_to_contact_support_answer)
        // The count is checked first because the loop below walks only the six listed answers, so
        // together they cover every group.
        assertEquals(6, adapter.groupCount)
        for ((group, answer) in answers.withIndex()) {
            assertEquals(1, adapter.getChildrenCount(group))
            // The row is inflated directly, with no recycled view, and its answer text is read
            // from the platform text1 view.
            val row = adapter.getChildView(group, 0, true, null, list).findViewById<TextView>(android.R.id.text1)
            assertEquals(context.getString(answer), row.text.toString())
        }
        // Checking the last group against its question text confirms that the groups follow the
        // same order as the answer list.
        val question = adapter.getGroupView(5, false, null, list).findViewById<TextView>(android.R.id.text1)
        assertEquals(context.getString(R.string.faq_how_to_contact_support_question), question.text.toString())
        // expandGroup returns true only when the group changes state, which shows that the last
        // group starts collapsed and can open.
        assertTrue(list.expandGroup(5))
    }

    @Test
    fun contactPageShowsTheAssetAsFormattedText() {
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        assertEquals(context.getString(R.string.contactActivityTitle), contact.title)
        // The page must contain the support mail address but no raw paragraph tag, which shows the
        // asset's markup was rendered rather than shown as source.
        val page = contact.findViewById<TextView>(R.id.contact_us_field).text.toString()
        assertTrue(page.contains("support@example.org"))
        assertFalse(page.contains("<p>"))
        assertFalse(contact.isFinishing)
    }

    @Test
    fun privacyRowOpensWebPageWithPrivacyAddressUnderItsTitle() {
        MainFlows.logInMember()
        val dash = MainFlows.dashboard()
        dash.findViewById<View>(R.id.privacyTableItem).performClick()
        // nextStartedActivity takes the intent off the shadow's queue of started activities.
        val intent = shadowOf(dash).nextStartedActivity
        assertEquals(WebPage::class.java.name, intent.component!!.className)

        // Building WebPage from the caught intent passes on the dashboard's extras, which are what
        // the title and address checks below depend on.
        val page = Robolectric.buildActivity(WebPage::class.java, intent).setup().get()
        assertEquals(context.getString(R.string.privacyPolicyActivityTitle), page.supportActionBar!!.title)
        // lastLoadedUrl records the last loadUrl call on the shadowed WebView, so no page has to
        // be fetched.
        assertEquals("https://www.vendor.example/privacy/", shadowOf(page.findViewById<WebView>(R.id.webPageView)).lastLoadedUrl)
    }
}
