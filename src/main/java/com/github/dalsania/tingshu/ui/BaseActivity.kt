/*
 * Common open base class for the app's activities; adds nothing to AppCompatActivity.
 */
package com.github.dalsania.tingshu.ui

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
