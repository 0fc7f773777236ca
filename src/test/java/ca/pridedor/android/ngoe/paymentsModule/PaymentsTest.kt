/*
 * Drives the payment screens under Robolectric against the backend replacement, signed in as the
 * seeded member, and checks them through their views, started intents, dialogs and posted
 * requests. The item list leads to a detail screen whose result fills CheckoutCart. The cart tab
 * totals and prunes the cart, and the pay screen checks the card and fields before posting a
 * charge. CheckoutCart and the Stripe token setting are reached statically, so both are reset
 * before and after every test. Screens that load over HTTP are polled with TestSupport.waitUntil,
 * which runs the main looper while the answer comes in.
 */
package ca.pridedor.android.ngoe.paymentsModule

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputEditText
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.TestSupport

import com.stripe.android.Stripe
import com.stripe.android.view.CardMultilineWidget

import java.util.concurrent.TimeUnit

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

import template.paymentsModule.CheckoutCart
import template.paymentsModule.model.PaymentItem

@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Resets the backend replacement and registers Picasso's content provider before any
        // screen is built.
        TestSupport.setUp()
        // Exact sizes and totals are asserted below, so the cart must start empty.
        CheckoutCart.emptyCart()
        // Null is the setting under which a pay attempt only shows the "Payment not made" toast
        // and posts nothing, as the charge test checks.
        Stripe.issueTokensForTests(null)
        // Signs in with user id 1, the value the item list request is expected to send.
        TestSupport.storeMember()
    }

    @After
    fun tearDown() {
        Stripe.issueTokensForTests(null)
        CheckoutCart.emptyCart()
    }

    /**
     * Sets only id, title and price; price is in cents, so 2500 shows as $25.00.
     */
    private fun item(id: String, title: String, price: Int) =
            PaymentItem().apply { this.id = id; this.title = title; this.price = price }

    /**
     * Null until an AlertDialog is showing, and null again once it is dismissed, which lets
     * waitUntil poll it.
     */
    private fun latestDialogMessage(): String? =
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
                    ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Null while the adapter is missing or empty, so callers can chain on it while the list is
     * still loading.
     */
    private fun Activity.itemRows(): RecyclerView? =
            findViewById<RecyclerView>(R.id.payment_item_recycler_view)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }

    @Test
    fun itemsListedInCadAndAnItemAddedToCartLandsOnTheCheckoutTab() {
        val controller = Robolectric.buildActivity(TabbedPaymentActivity::class.java,
                Intent(context, TabbedPaymentActivity::class.java)).setup()
        val tabs = controller.get()
        // childCount counts laid-out rows, so 2 means both seeded items have arrived and been
        // bound.
        TestSupport.waitUntil { tabs.itemRows()?.childCount == 2 }
        assertEquals("1", TestSupport.backend.lastQuery("paymentlist.php")["userid"])
        val rows = tabs.itemRows()!!
        val first = rows.getChildAt(0)
        assertEquals("Annual Membership Dues", first.findViewById<TextView>(R.id.paymentTableTitleTextView).text.toString())
        assertEquals("$25.00", first.findViewById<TextView>(R.id.paymentTablePriceTextView).text.toString())
        assertEquals("$15.00", rows.getChildAt(1).findViewById<TextView>(R.id.paymentTablePriceTextView).text.toString())

        // The row click starts the detail screen for a result, which is read from the tabs
        // screen's shadow.
        first.performClick()
        val started = shadowOf(tabs).nextStartedActivityForResult
        // Stopping the tabs screen while the detail screen is up matches one activity covering
        // another; it is restarted once the result is delivered.
        controller.pause().stop()
        val detail = Robolectric.buildActivity(PaymentItemDetailActivity::class.java, started.intent).setup().get()
        assertEquals("Annual Membership Dues", detail.findViewById<TextView>(R.id.payment_item_title_textview).text.toString())
        val qty = detail.findViewById<TextView>(R.id.quantity_text_view)
        assertEquals("1", qty.text.toString())
        detail.findViewById<TextView>(R.id.payment_item_decrement_button).performClick()
        // Decrementing 1 wraps round to 10, and incrementing 10 wraps back to 1.
        assertEquals("10", qty.text.toString())
        detail.findViewById<TextView>(R.id.payment_item_increment_button).performClick()
        assertEquals("1", qty.text.toString())
        detail.findViewById<TextView>(R.id.payment_item_increment_button).performClick()
        detail.findViewById<TextView>(R.id.payment_item_add_to_cart_button).performClick()
        assertTrue(detail.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // The cart keeps one entry per unit, so a quantity of 2 adds two entries of the same item.
        assertEquals(2, CheckoutCart.cart.size)

        // The detail screen was built on its own, so its result is handed to the tabs screen by
        // hand before the restart.
        shadowOf(tabs).receiveResult(started.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        controller.restart().resume()
        ShadowLooper.idleMainLooper()
        // Page 1 is the checkout tab, and the delivered result makes the tabs screen switch to it.
        assertEquals(1, tabs.findViewById<ViewPager>(R.id.viewpager_main).currentItem)
        // Two entries at $25.00 each give $50.00.
        assertEquals("$50.00", tabs.findViewById<TextView>(R.id.cart_total_textview).text.toString())
    }

    @Test
    fun notificationIdOpensThatItemOrTheContentRemovedDialog() {
        // as StartActivity builds it for location PaymentDetailMainView
        val known = Robolectric.buildActivity(TabbedPaymentActivity::class.java,
                Intent(context, TabbedPaymentActivity::class.java).putExtra("NotificationId", "302")).setup().get()
        // The detail screen is started only after the list has loaded, so the test waits for it
        // instead of checking right after setup.
        TestSupport.waitUntil { shadowOf(known).peekNextStartedActivity() != null }
        val opened = shadowOf(known).nextStartedActivity
        assertEquals(PaymentItemDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("302", (opened.getSerializableExtra("paymentitemkey") as PaymentItem).id)

        val unknown = Robolectric.buildActivity(TabbedPaymentActivity::class.java,
                Intent(context, TabbedPaymentActivity::class.java).putExtra("NotificationId", "999")).setup().get()
        // An id with no matching item shows the content removed dialog and starts no screen.
        TestSupport.waitUntil { latestDialogMessage() != null }
        assertEquals(context.getString(R.string.content_removed_message), latestDialogMessage())
        assertNull(shadowOf(unknown).nextStartedActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming the dialog closes the tabs screen.
        assertTrue(unknown.isFinishing)
    }

    private fun cartTab(): TabbedPaymentActivity {
        val tabs = Robolectric.buildActivity(TabbedPaymentActivity::class.java,
                Intent(context, TabbedPaymentActivity::class.java)).setup().get()
        // Selecting tab 1 and idling lets the pager settle on the cart page before its views are
        // read.
        tabs.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        assertEquals(1, tabs.findViewById<ViewPager>(R.id.viewpager_main).currentItem)
        return tabs
    }

    @Test
    fun cartShowsTheTotalLosesASwipedRowAndProceedsOnlyWithItems() {
        val empty = cartTab()
        assertEquals("$0.00", empty.findViewById<TextView>(R.id.cart_total_textview).text.toString())
        empty.findViewById<TextView>(R.id.proceed_to_payment_button).performClick()
        assertNull(shadowOf(empty).nextStartedActivity)

        CheckoutCart.addItemToCart(item("301", "Annual Membership Dues", 2500), 1)
        CheckoutCart.addItemToCart(item("302", "Assembly Dinner Ticket", 1500), 2)
        val tabs = cartTab()
        val cart = tabs.findViewById<RecyclerView>(R.id.cart_Recycler_View)
        // Three rows: one for item 301 and two for the two units of 302.
        assertEquals(3, cart.childCount)
        // 2500 + 2 × 1500 = 5500 cents, shown as $55.00.
        assertEquals("$55.00", tabs.findViewById<TextView>(R.id.cart_total_textview).text.toString())
        assertEquals("$25.00", cart.getChildAt(0).findViewById<TextView>(R.id.cart_item_price).text.toString())

        // a finger drags the first row across to the right
        val row = cart.getChildAt(0)
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        var x = 5f
        cart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) {
            // Ten steps of a tenth of the width take x from 5 to width + 5, a full-width drag to
            // the right and far more than a swipe needs.
            x += cart.width / 10f
            cart.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        // Moves are 16 ms apart, so the last is at 160 ms and the lift at 176 ms.
        cart.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y, 0))
        // Two seconds of looper time let the swipe-away animation end and the removal run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(2, CheckoutCart.cart.size)
        // Removing the $25.00 row leaves 5500 − 2500 = 3000 cents, or $30.00.
        assertEquals("$30.00", tabs.findViewById<TextView>(R.id.cart_total_textview).text.toString())

        tabs.findViewById<TextView>(R.id.proceed_to_payment_button).performClick()
        assertEquals(PaymentDetailsActivity::class.java.name, shadowOf(tabs).nextStartedActivity.component!!.className)
    }

    private fun payScreen(): PaymentDetailsActivity {
        // Two units at 1500 cents make a 3000-cent cart, the $30.00 the pay screen shows.
        CheckoutCart.addItemToCart(item("302", "Assembly Dinner Ticket", 1500), 2)
        return Robolectric.buildActivity(PaymentDetailsActivity::class.java,
                Intent(context, PaymentDetailsActivity::class.java)).setup().get()
    }

    private fun PaymentDetailsActivity.typeCard(number: String, expiry: String, cvc: String) {
        val widget = findViewById<CardMultilineWidget>(R.id.card_multiline_widget)
        // Writes number, expiry and CVC into the widget's first three children in that order, so
        // the test depends on that child order.
        listOf(number, expiry, cvc).forEachIndexed { i, s -> (widget.getChildAt(i) as EditText).setText(s) }
    }

    /**
     * Kept in the same order as the values in fillFields and the error strings in the validation
     * test, which are matched by index.
     */
    private val fieldIds = listOf(R.id.payment_detail_email, R.id.payment_detail_name, R.id.payment_detail_affiliation,
            R.id.payment_detail_address, R.id.payment_detail_city, R.id.payment_detail_province, R.id.payment_detail_postalcode)

    private fun PaymentDetailsActivity.fillFields() {
        listOf("alice@example.org", "Alice Martin", "Assembly", "12 Maple Street", "Winnipeg", "MB", "R3C 1A1")
                .forEachIndexed { i, s -> findViewById<TextInputEditText>(fieldIds[i]).setText(s) }
    }

    private fun PaymentDetailsActivity.pay() {
        // Idling after the click lets any dialog or toast the pay action raises show before the
        // next assertion.
        shadowOf(this).clickMenuItem(R.id.payment_detail_pay_button)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun payFlagsEveryEmptyFieldAndRefusesABadCard() {
        val pay = payScreen()
        assertEquals("Pay $30.00", pay.title.toString())
        // With no card typed, the card check fails first, before any field is checked.
        pay.pay()
        assertEquals(pay.getString(R.string.invalid_card_data), latestDialogMessage())

        // A well-formed card moves the failure on to the empty fields.
        pay.typeCard("4242 4242 4242 4242", "12/99", "123")
        pay.pay()
        assertEquals(pay.getString(R.string.fill_out_all_the_fields), latestDialogMessage())
        val errors = listOf(R.string.email_address_is_empty, R.string.name_is_empty, R.string.affiliation_is_empty,
                R.string.address_is_empty, R.string.city_is_empty, R.string.province_is_empty, R.string.postal_code_is_empty)
        fieldIds.forEachIndexed { i, id ->
            assertEquals(pay.getString(errors[i]), pay.findViewById<TextInputEditText>(id).error?.toString())
        }
        // The apartment field is optional and gets no error.
        assertNull(pay.findViewById<TextInputEditText>(R.id.payment_detail_apt).error)

        pay.fillFields()
        // The card number differs only in its last digit and is refused before any charge is
        // posted.
        pay.typeCard("4242 4242 4242 4241", "12/99", "123")
        pay.pay()
        assertEquals(pay.getString(R.string.invalid_card), latestDialogMessage())
        assertTrue(TestSupport.backend.posted("charge.php").isEmpty())
    }

    @Test
    fun payUnpaidByTheStandInRefusedByTheServerThenChargedWithATestToken() {
        val pay = payScreen()
        pay.fillFields()
        pay.typeCard("4242 4242 4242 4242", "12/99", "123")
        pay.pay()
        // With no token issued, the pay screen gives up with a toast and sends nothing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment not made"))
        assertTrue(TestSupport.backend.posted("charge.php").isEmpty())

        // the server refuses a charge without a token and its message is shown
        Stripe.issueTokensForTests("")
        pay.pay()
        TestSupport.waitUntil { latestDialogMessage() == "The payment was refused: no card token was given." }

        Stripe.issueTokensForTests("tok_test_1")
        pay.pay()
        TestSupport.waitUntil { latestDialogMessage() == pay.getString(R.string.payment_received_successful) }
        val charge = TestSupport.backend.posted("charge.php").last()
        // The charge carries the issued token, the total in cents and the email field as the
        // receipt address.
        assertEquals("tok_test_1", charge.get("token").asString)
        assertEquals(3000, charge.get("amount").asInt)
        assertEquals("alice@example.org", charge.get("receipt_email").asString)
        // The description is "Aff: <affiliation> E: <email> Items: " followed by "1 x <title>, "
        // for each cart entry, so two units give two entries and a trailing comma and space.
        assertEquals("Aff: Assembly E: alice@example.org Items: 1 x Assembly Dinner Ticket, 1 x Assembly Dinner Ticket, ",
                charge.get("description").asString)
        // The cart is kept until the success dialog is confirmed.
        assertEquals(2, CheckoutCart.cart.size)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming empties the cart and closes the pay screen.
        assertTrue(CheckoutCart.cart.isEmpty())
        assertTrue(pay.isFinishing)
    }

    @Test
    fun leavingBeforeTheItemsArriveDoesNotCrash() {
        // the server answers only once the screen is gone
        synchronized(TestSupport.backend) {
            Robolectric.buildActivity(TabbedPaymentActivity::class.java, Intent(context, TabbedPaymentActivity::class.java))
                    .setup().pause().stop().destroy()
        }
        // Once the lock is released, the request completes and its callback runs against a
        // destroyed activity; the test passes if nothing is thrown.
        TestSupport.waitForAnswers()
        // Shows that the list request was really sent while the screen was alive.
        assertEquals("1", TestSupport.backend.lastQuery("paymentlist.php")["userid"])
    }
}
