package com.dorderio.app.utilities

/** Why the user is signed out, which decides what the sign-out tells him. */
enum class LogOutFlow {
    /** The session ended on its own (an expired or refused sign-in): no question asked. */
    SILENT,

    /** The account was banned by the server. */
    BAN,

    /** The user cancelled a sign-in before it was complete. */
    LOGIN_CANCEL
}
