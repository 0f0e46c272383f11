package base.shared.app.model

import com.dorderio.app.model.Company
import com.dorderio.app.utilities.storedCompanies

/** The companies that the signed-in user is a member of, as sign-in stored them. */
object CompanyCache {
    /** A company that the user can sign in as a member of: its id, and its name as listed. */
    class Entry(val id: Long, val name: String) {
        constructor(company: Company) : this(company.id, company.name.orEmpty())
    }

    /** The stored companies; null when none is stored. */
    @JvmStatic
    fun companies(): List<Entry>? = storedCompanies().map(::Entry).takeIf { it.isNotEmpty() }
}
