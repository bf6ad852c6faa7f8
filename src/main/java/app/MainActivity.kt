/*
 * The launcher activity: each launch is counted by RatingPrompt, which may ask for a rating.
 */
package app

import android.app.Activity
import android.os.Bundle
import app.common.RatingPrompt

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RatingPrompt().trackLaunch(true, this)
    }
}
