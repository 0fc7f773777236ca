package template.viewControllers

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.View
import android.widget.TextView

import ca.pridedor.android.ngoe.R
import ca.pridedor.android.ngoe.viewControllers.WebPage

import java.io.IOException

abstract class ContactUsActivityTemplate : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        this.setTitle(getString(R.string.contactActivityTitle))
        val toolbar = findViewById<View>(R.id.contactUsToolbar)
        // The action bar toolbar sits inside the included contactUsToolbar view.
        setSupportActionBar(toolbar.findViewById(R.id.toolbar))

        //load the contact us file that sits in the assets folder
        //needed for when a customer modifies the contact us page content
        val inputStream = try {
            // The asset name comes from a string resource, so each build can ship its own page.
            resources.assets.open(getString(R.string.contact_us_file))
        } catch (e: IOException) {
            //file does not exist, open a weblink
            val i = Intent(this, WebPage::class.java)
            i.putExtra("url", "https://www.vendor.example/support/")
            i.putExtra("toolbarTitle", getString(R.string.contactActivityTitle))
            startActivity(i)
            // Finishing and returning keeps this activity from staying open, empty, behind the web
            // page.
            finish()
            return
        }

        // use closes the reader, and with it the asset stream, once the text is read.
        val htmlText = inputStream.bufferedReader().use{
            it.readText()
        }

        // Html.fromHtml with flags is only available from Android N
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.contact_us_field).text = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            // Only the older overload is available below N, and it is deprecated.
            @Suppress("DEPRECATION")
            findViewById<TextView>(R.id.contact_us_field).text = Html.fromHtml(htmlText)
        }
    }
}
