package com.github.dalsania.tingshu.widget

/** An error whose message is shown to the user as it is. */
class MyException(override val message: String) : Exception(message)
