/*
 * Opens the health events page for the fragment's person, passing the person as JSON under the key
 * "person". If the fragment has no activity, nothing is started.
 */
package app.family.listeners

import android.content.Intent
import android.os.Bundle
import android.view.View
import ir.prividex.android.controller.family.person.PersonHealthEventsPage

class HealthEventsButtonListener(val fragment:HomeFragment) : View.OnClickListener
{
	override fun onClick(view:View)
	{
		val bundle = Bundle().apply()
		{
			putString("person", fragment.person.toJson().toString())
		}
		
		fragment.activity?.let{
			fragment.startActivity(Intent(it, PersonHealthEventsPage::class.java).putExtras(bundle))
		}
	}
}
