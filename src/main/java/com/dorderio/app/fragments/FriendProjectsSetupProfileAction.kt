/*
 * Runs the profile action of a FriendProjects screen by branching on the fragment's followStatus.
 * A status of 1 follows the user and 3 unfollows. A status of 2 shows an alert whose yes button
 * calls revokeFollowRequest.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import com.solrelix.dorderio.R
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.alert
import com.dorderio.core.util.show

class FriendProjectsSetupProfileAction(
    val fragment: FriendProjects,
)  {

        suspend fun invoke() {

            // Any other status value falls through with no action.
            when (fragment.followStatus) {
                1 -> fragment.followThisUser()
                2 -> fragment.alert(R.string.you_have_requested_to_follow_this_user_revoke_request_q, R.string.revoke_follow_request_q) { setConfirmButtons(this, fragment) }.show()
                3 -> fragment.unfollowThisUser()
            }

        }

    companion object {


        private fun setConfirmButtons(
            builder: AlertBuilder,
            fragment: FriendProjects
        ) {
            builder.positiveButton(R.string.yes) {
                onRevokeConfirmed(fragment, it)
            }
            builder.negativeButton(R.string.no) {
                dismissDialog(it)
            }
        }


       private fun onRevokeConfirmed(fragment: FriendProjects, dialog: DialogInterface) = fragment.run {
                revokeFollowRequest()
            }

        /**
         * The no button's handler has an empty body, so it adds no work.
         */
        private fun dismissDialog(dialog: DialogInterface) {

        }

    }

}
