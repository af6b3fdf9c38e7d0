package app.family.listeners

import android.view.View
import app.util2.ToastUtils
import ir.prividex.android.R

/**
 * Only shows the sync message toast, and only while the fragment has an activity.
 */
class SyncButtonListener(val fragment:HomeFragment) : View.OnClickListener
{
	override fun onClick(view:View)
	{
		fragment.activity?.let{ ToastUtils.showToastRes(it, R.string.sync_message) }
	}
}
