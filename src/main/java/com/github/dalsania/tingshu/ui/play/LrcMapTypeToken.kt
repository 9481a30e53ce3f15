/*
 * Gson type token for deserializing JSON into a HashMap from String to String.
 */
package com.github.dalsania.tingshu.ui.play

import com.google.gson.reflect.TypeToken

import java.util.HashMap

class LrcMapTypeToken : TypeToken<HashMap<String, String>>()
