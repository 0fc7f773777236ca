package kotlinx.android.synthetic.main.activity_notification_event

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import ca.pridedor.android.ngoe.R

/**
 * The view properties that the Kotlin Android Extensions plugin generated for the
 * activity_notification_event layout. That plugin is not part of a Maven build, so they are
 * written here: each looks up its id in the activity's content view.
 */
val Activity.notiEventDetailImageView: ImageView
    get() = findViewById(R.id.notiEventDetailImageView)

val Activity.notiEventDetailTitleTextView: TextView
    get() = findViewById(R.id.notiEventDetailTitleTextView)

val Activity.notiEventDetailDateTextView: TextView
    get() = findViewById(R.id.notiEventDetailDateTextView)

val Activity.notiEventDetailLocationTextView: TextView
    get() = findViewById(R.id.notiEventDetailLocationTextView)

val Activity.notiEventDetailBodyTextView: TextView
    get() = findViewById(R.id.notiEventDetailBodyTextView)
