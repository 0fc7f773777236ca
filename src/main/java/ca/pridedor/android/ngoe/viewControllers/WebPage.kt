package ca.pridedor.android.ngoe.viewControllers

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView

import ca.pridedor.android.ngoe.R

/**
 * Shows the address in the "url" extra in a WebView, under the "toolbarTitle" extra as title. It
 * has no template.
 */
class WebPage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)
        title = intent.getStringExtra("toolbarTitle")
        setSupportActionBar(findViewById<View>(R.id.webPageToolbar).findViewById<Toolbar>(R.id.toolbar))
        findViewById<WebView>(R.id.webPageView).loadUrl(intent.getStringExtra("url"))
    }
}
