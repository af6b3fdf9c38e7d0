/*
 * Turns a click into navigation for a PersonPage. The person is serialized to JSON, put in a
 * Bundle under "person", and used to start either SharePersonPage or EditPersonPage, depending on
 * mode. The page argument is typed Any and cast at click time, so only a PersonPage works for
 * modes 0 and 1.
 */
package ir.prividex.android.controller.family.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

class ActionListener(val mode: Int, val page: Any): View.OnClickListener {

    override fun onClick(view: View?) {
        // Mode 0 opens the share screen and mode 1 the edit screen; any other mode throws
        // NullPointerException when clicked.
        when (mode) {
            0 -> {
                // The cast throws ClassCastException if page is not a PersonPage.
                val self = page as PersonPage
                val bundle = Bundle()
                bundle.putString("person", self.person.toJson().toString())

                val intent = Intent(self, SharePersonPage::class.java)

                intent.putExtras(bundle)
                self.startActivity(intent)
            }
            1 -> {
                val self = page as PersonPage
                val bundle = Bundle()
                bundle.putString("person", self.person.toJson().toString())

                val intent = Intent(self, EditPersonPage::class.java)

                intent.putExtras(bundle)
                self.startActivity(intent)
            }
            else -> throw NullPointerException()
        }
    }

}
