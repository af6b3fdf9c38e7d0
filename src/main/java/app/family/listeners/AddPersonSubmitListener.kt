/*
 * Checks the add-person form and, if every check passes, posts the new person to the people
 * endpoint with the stored token. Checks run in a fixed order and stop at the first failure, which
 * shows its own toast and sends nothing. The risk group is read from page.riskGroup, which stays
 * -1 until the risk group dialog sets it. On a successful reply the returned family is saved and
 * the page closes.
 */
package app.family.listeners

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
import ir.prividex.android.controller.family.person.AddPersonPage
import org.json.JSONObject

class AddPersonSubmitListener(val page:AddPersonPage) : View.OnClickListener
{
	override fun onClick(view:View)
	{
		var riskGroup:Int = AddPersonPage.DEFAULT_VALUE
		
		// The when yields true for the first check that fails, so only that check's toast is
		// shown. A name shorter than 3 characters is rejected.
		if(when
			{
				EditTextHelper.getTextLength(page.findViewById<EditText>(R.id.nameEditText), "nameEditText") < 3 ->
				{
					ToastUtils.showToastRes(page, R.string.esm_error)
					true
				}
				page.riskGroup == -1                                                             ->
				{
					ToastUtils.showToastRes(page, R.string.risk_group_error)
					true
				}
				// A non-empty national id must normalize to exactly 10 characters whose last digit
				// equals a checksum of the first nine. The weights 10 down to 2 are applied and
				// the sum is taken mod 11; a remainder of 2 or more becomes 11 minus it, while 0
				// or 1 stays. Example: 0012345679 gives 112, 112 mod 11 = 2, and 11 - 2 = 9, which
				// matches the last digit.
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
				// The phone number is optional, but a typed one must have at least 11 characters.
				EditTextHelper.getText(page.findViewById<EditText>(R.id.phoneNumberEditText), "phoneNumberEditText").length > 0 &&
					EditTextHelper.getText(page.findViewById<EditText>(R.id.phoneNumberEditText), "phoneNumberEditText").length < 11 ->
				{
					ToastUtils.showToastRes(page, R.string.mobile_number_error)
					true
				}
				else                                                                                                              -> false
			}) return
		
		val name = EditTextHelper.getText(page.findViewById<EditText>(R.id.nameEditText), "nameEditText")
		val nationalId = EditTextHelper.getNormalizedText(page.findViewById<EditText>(R.id.nationalIdEditText), "nationalIdEditText", TextNormalizer.instance)
		val phoneNumber = EditTextHelper.getNormalizedText(page.findViewById<EditText>(R.id.phoneNumberEditText), "phoneNumberEditText", TextNormalizer.instance)
		
		riskGroup = page.riskGroup
		
		HttpClient.instance.postAsyncWithToken(AccountManager.peopleUrl, JSONObject().apply()
		                                       {
			                                       put("name", name)
			                                       put("risk_group", riskGroup)
			                                       
			                                       // Empty optional fields are left out of the JSON
			                                       // rather than sent as empty strings.
			                                       if(nationalId.length > 0) put("national_id", nationalId)
			                                       if(phoneNumber.length > 0) put("phone_number", phoneNumber)
		                                       }, object:ApiHost
		{
			override fun getActivity() = page
			override fun isLoading() = ActivityUtils.isActivityAlive(this)
			override fun isOnline():Boolean = true
			
			override fun handleResponse(response:ApiResponse)
			{
				// Only a successful reply is handled here. The parsed body is asserted non-null,
				// so an empty body throws.
				if(response.isSuccessful)
				{
					ToastUtils.showToastRes(page, R.string.add_person_success)
					AccountManager.instance.saveUser(response.parseBody(Family::class.java)!!)
					page.finish()
				}
			}
		})
	}
}
