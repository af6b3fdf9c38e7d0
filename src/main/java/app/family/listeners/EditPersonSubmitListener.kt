/*
 * Checks the edit-person form and, if it passes, sends the changed person with a PUT to the people
 * endpoint under that person's id. The checks match the add form, and a health-only page also
 * needs a height and a weight. Each check stops at the first failure with its own toast. On
 * success the returned family is saved. A health-only edit then opens the health event page for
 * the same person, and this page finishes with RESULT_OK.
 */
package app.family.listeners

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.account.api.AccountManager
import app.model.Family
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.util.EditTextHelper
import app.util2.ActivityUtils
import app.util2.TextNormalizer
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.event.AddHealthEventPage
import ir.prividex.android.controller.family.person.EditPersonPage
import org.json.JSONObject

class EditPersonSubmitListener(val page:EditPersonPage) : View.OnClickListener
{
	override fun onClick(view:View)
	{
		var riskGroup = EditPersonPage.DEFAULT_VALUE
		var height = EditPersonPage.DEFAULT_VALUE
		var weight = EditPersonPage.DEFAULT_VALUE
		val nameLength = EditTextHelper.getTextLength(page.findViewById<EditText>(R.id.nameEditText), "nameEditText")
		
		// The first check that fails shows its toast and makes the when true, so onClick returns
		// before any request is sent.
		if(when
			{
				nameLength < 3                                                                                                    ->
				{
					ToastUtils.showToastRes(page, R.string.esm_error)
					true
				}
				page.riskGroup == -1                                                                                              ->
				{
					ToastUtils.showToastRes(page, R.string.risk_group_error)
					true
				}
				// A typed national id must normalize to 10 characters whose last digit matches a
				// weighted checksum of the first nine. The weights run from 10 to 2 and the sum is
				// taken mod 11; a remainder of at least 2 becomes 11 minus it. For example,
				// 0012345679 sums to 112, leaves 2, and gives 9.
				EditTextHelper.getText(page.findViewById<EditText>(R.id.nationalIdEditText), "nationalIdEditText").length > 0 &&
					(TextNormalizer.instance.normalize(EditTextHelper.getText(page.findViewById<EditText>(R.id.nationalIdEditText), "nationalIdEditText")).length != 10 ||
						TextNormalizer.instance.normalize(EditTextHelper.getText(page.findViewById<EditText>(R.id.nationalIdEditText), "nationalIdEditText"))
							.let{ code ->
								var sum = 0
								
								if(code.length == 10)
								{
									val weights = intArrayOf(10, 9, 8, 7, 6, 5, 4, 3, 2)
									
									for(i in 0..8) sum += Character.getNumericValue(code[i]) * weights[i]
									
									sum %= 11
									
									if(sum>=2) sum = 11 - sum
								}
								else sum = -1
								
								sum
							} != Character.getNumericValue(
							TextNormalizer.instance.normalize(EditTextHelper.getText(page.findViewById<EditText>(R.id.nationalIdEditText), "nationalIdEditText"))[9]))            ->
				{
					ToastUtils.showToastRes(page, R.string.national_code_error)
					true
				}
				EditTextHelper.getText(page.findViewById<EditText>(R.id.phoneNumberEditText), "phoneNumberEditText").length > 0 &&
					EditTextHelper.getText(page.findViewById<EditText>(R.id.phoneNumberEditText), "phoneNumberEditText").length < 11 ->
				{
					ToastUtils.showToastRes(page, R.string.mobile_number_error)
					true
				}
				// Height and weight are only required when healthInfoOnly is set; a value of 0
				// from parseHeight or getWeight counts as missing. Height is checked before
				// weight.
				page.healthInfoOnly                                                                                               ->
					if(page.parseHeight() == 0)
					{
						ToastUtils.showToastRes(page, R.string.height_error)
						true
					}
					else if(page.getWeight() == 0)
					{
						ToastUtils.showToastRes(page, R.string.weight_error)
						true
					}
					else false
				else                                                                                                              -> false
			}) return
		
		val name:String = EditTextHelper.getText(page.findViewById<EditText>(R.id.nameEditText), "nameEditText")
		val nationalId = EditTextHelper.getNormalizedText(page.findViewById<EditText>(R.id.nationalIdEditText), "nationalIdEditText", TextNormalizer.instance)
		val phoneNumber = EditTextHelper.getNormalizedText(page.findViewById<EditText>(R.id.phoneNumberEditText), "phoneNumberEditText", TextNormalizer.instance)
		// The id of the person being edited forms the last path segment of the PUT URL.
		var personId:String = page.person.id
		
		riskGroup = page.riskGroup
		height = page.parseHeight()
		weight = page.getWeight()
		
		HttpClient.instance.putAsyncWithToken(AccountManager.peopleUrl + "/" + personId, JSONObject().apply()
		{
			put("name", name)
			put("risk_group", riskGroup)
			if(nationalId.length > 0) put("national_id", nationalId)
			if(phoneNumber.length > 0) put("phone_number", phoneNumber)
			// A height or weight of 0 is left out of the body, so a page that is not health-only
			// can send neither.
			if(height != 0) put("height", height)
			if(weight != 0) put("weight", weight)
		}, object:ApiHost
		{
			override fun getActivity() = page
			override fun isLoading() = ActivityUtils.isActivityAlive(this)
			override fun isOnline() = true
			
			override fun handleResponse(response:ApiResponse)
			{
				if(response.isSuccessful)
				{
					AccountManager.instance.saveUser(response.parseBody(Family::class.java)!!)
					
					// For a health-only edit, the updated person is passed as JSON under the key
					// "person" to the health event page, started with request code 0.
					if(page.healthInfoOnly)
					{
						page.startActivityForResult(Intent(page, AddHealthEventPage::class.java).putExtras(Bundle().apply()
						                                                                                          {
							                                                                                          putString("person", page.person.toJson().toString())
						                                                                                          }), 0)
					}
					
					// The page reports RESULT_OK and finishes right after any health event page is
					// started.
					page.setResult(Activity.RESULT_OK)
					page.finish()
				}
			}
		})
	}
}
