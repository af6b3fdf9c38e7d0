/*
 * Shows one person. onCreate reads the person from the JSON string extra "person", and populate
 * builds the action bar and the HomeFragment. The share and edit buttons use ActionListener, and
 * the delete button asks for confirmation and then sends a DELETE request. onResume swaps in the
 * copy stored by AccountManager, when one exists for the same id, and runs populate again.
 */
package ir.prividex.android.controller.family.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransaction
import app.model.Family
import app.model.Person
import app.account.api.AccountManager
import app.family.listeners.HomeFragment
import ir.prividex.android.R
import app.util2.ActivityUtils
import app.util2.DialogUtils
import app.util2.EmptyRunnable
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.network.JsonModel
import app.ui.activity.FontScaleActivity
import org.json.JSONObject

class PersonPage : FontScaleActivity() {

    /**
     * Starts from the intent extra and is replaced in onResume by AccountManager's stored person
     * with the same id.
     */
    var person = Person()

    /**
     * Runs from onCreate and again from onResume, so all of its steps, including adding the action
     * bar items and replacing the fragment, run on each of those calls.
     */
    fun populate() {
        setTitle(person.name)

        // ActionListener mode 0 opens the share screen and mode 1 the edit screen.
        addActionBarItem(R.drawable.icon_share_white, ActionListener(0, this))
        addActionBarItem(R.drawable.icon_edit_white, ActionListener(1, this))

        // The account's primary person cannot be deleted
        if (person.id != AccountManager.shared.getPrimaryPerson()?.id) {
            addActionBarItem(R.drawable.icon_delete_white, object: View.OnClickListener {
                override fun onClick(view: View?) {
                    DialogUtils.buildConfirmDialog(
                        this@PersonPage,
                        getString(R.string.delete_person_title),
                        getString(R.string.delete_person_description),
                        Runnable {
                            // The ":id" placeholder in personUrl is replaced by the person's id,
                            // matched case-sensitively; a URL ending "/:id" with id "42" becomes
                            // one ending "/42".
                            HttpClient.instance.enqueue(
                                AccountManager.personUrl.replace(":id", person.id, false),
                                HttpClient.DELETE_METHOD,
                                null,
                                HttpClient.token,
                                object: ApiHost {
                                    override fun handleResponse(response: ApiResponse) {
                                        // On success the response body, parsed as a Family,
                                        // replaces the saved user and the page closes; an
                                        // unsuccessful response takes no action here.
                                        if (response.isSuccessful) {
                                            val family = response.parseBody(Family::class.java)!!
                                            AccountManager.shared.saveUser(family)
                                            finish()
                                        }
                                    }

                                    override fun isOnline(): Boolean
                                        = true

                                    override fun getActivity(): Activity?
                                        = this@PersonPage

                                    override fun isLoading(): Boolean {
                                        return ActivityUtils.isActivityLoading(this);
                                    }
                                }
                            )
                        },
                        EmptyRunnable
                    )
                }
            })
        }

        val transaction: FragmentTransaction = getSupportFragmentManager().beginTransaction()

        val homeFragment = HomeFragment()
        val bundle = Bundle()
        bundle.putString("person", person.toJson().toString())
        homeFragment.arguments = bundle

        // replace swaps out the fragment that an earlier populate call put in mainFrameLayout.
        transaction.replace(R.id.mainFrameLayout, homeFragment)
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person)

        val intentObj: Intent? = intent
        if (intentObj == null) {
            finish(); return
        }

        val bundle = intentObj.extras
        if (bundle == null) {
            finish(); return
        }

        try {
            val personJsonStr = bundle.getString("person")
            // An extra that is not valid JSON is read as an empty object
            val personJson = try { JSONObject(personJsonStr) } catch (ex: Exception) { JSONObject() }
            person = JsonModel.fromJson(personJson, Person::class.java)
        } catch (ex: Exception) {
            finish(); return
        }

        // Runs only after a person has been parsed; each failure above returns before this line.
        populate()
    }

    override fun onResume() {
        // onResume also follows onCreate, so on first display populate can run twice. If no stored
        // person matches the id, the current one is kept without a rebuild.
        AccountManager.shared.findPersonById(person.id)?.let {
            person = it
            populate()
        }
        super.onResume()
    }

}
